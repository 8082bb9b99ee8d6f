/*
 * A left-aligned row of buttons, one per addCommand call, under a titled border when a title is
 * given. Each click calls the owner given at construction with this bar and the button's own label
 * as the command.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.FlowLayout;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

// A row of command buttons; a click tells the owner the command's name.
public class CommandBar extends JPanel
	{
	public interface CommandListener
		{
		void commandPerformed(CommandBar bar, String command);
		}

	protected CommandListener owner;

	public CommandBar(Icon icon, String title, CommandListener owner)
		{
		super(new FlowLayout(FlowLayout.LEFT));
		this.owner = owner;
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
		}

	public void addCommand(String command)
		{
		JButton button = new JButton(command);
		button.addActionListener(e -> owner.commandPerformed(this, command));
		add(button);
		}
	}
