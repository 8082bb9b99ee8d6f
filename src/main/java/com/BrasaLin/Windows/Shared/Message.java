/*
 * Builds an HTML body from the text plus one bold heading and description for each option that has
 * a description. It then shows a blocking option dialog whose buttons are the option labels in the
 * order added, with the first as the default. MessageParts keeps its three lists in step, one
 * index per option.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Component;
import java.util.ArrayList;
import javax.swing.JOptionPane;

// A modal question: one button per option; selectedButton is the label of the button pressed (null when closed).
public class Message
	{
	public static class MessageParts
		{
		protected ArrayList<String> headings = new ArrayList<>();
		protected ArrayList<String> descriptions = new ArrayList<>();
		protected ArrayList<String> buttons = new ArrayList<>();

		public void addOption(String heading, String description, String button)
			{
			headings.add(heading);
			descriptions.add(description);
			buttons.add(button);
			}
		}

	public String selectedButton;

	public Message(String title, Component parent, String text, MessageParts parts)
		{
		StringBuilder body = new StringBuilder("<html>" + text);
		for (int i = 0; i < parts.buttons.size(); i++)
			if (parts.descriptions.get(i) != null)
				body.append("<br><b>").append(parts.headings.get(i)).append("</b> ").append(parts.descriptions.get(i));
		String[] options = parts.buttons.toArray(new String[0]);
		int choice = JOptionPane.showOptionDialog(parent, body + "</html>", title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options.length > 0 ? options[0] : null);
		// Closing the dialog gives -1, so selectedButton stays null.
		if (choice >= 0)
			selectedButton = options[choice];
		}
	}
