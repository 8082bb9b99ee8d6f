/*
 * Lays out one radio button per option in a single column or row, joined in a ButtonGroup so at
 * most one is selected. The first option starts selected. Each click broadcasts through listener,
 * even a click on the button that is already selected.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.GridLayout;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

// A titled group of radio buttons; tells its listener when the choice changes.
public class OptionGroupWidget extends JPanel
	{
	protected ArrayList<JRadioButton> buttons = new ArrayList<>();
	protected GenericObjectListener listener = new GenericObjectListener();

	public OptionGroupWidget(LinearLayoutWidget.Direction direction, String title, String... options)
		{
		boolean vertical = direction == LinearLayoutWidget.Direction.Vertical;
		setLayout(vertical ? new GridLayout(0, 1) : new GridLayout(1, 0));
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
		ButtonGroup group = new ButtonGroup();
		for (String option : options)
			{
			JRadioButton button = new JRadioButton(option);
			button.addActionListener(e -> listener.broadcast(this, null));
			group.add(button);
			buttons.add(button);
			add(button);
			}
		// setSelected fires no action event, so this preselection and later setSelectedIndex calls
		// send nothing.
		setSelectedIndex(0);
		}

	public int getSelectedIndex()
		{
		for (int i = 0; i < buttons.size(); i++)
			if (buttons.get(i).isSelected())
				return i;
		// No selection, as with no options, gives -1.
		return -1;
		}

	public void setSelectedIndex(int index)
		{
		// Out-of-range indices are ignored and keep the current choice.
		if (index >= 0 && index < buttons.size())
			buttons.get(index).setSelected(true);
		}

	public GenericObjectListener getListener()
		{
		return listener;
		}
	}
