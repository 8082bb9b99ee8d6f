package com.BrasaLin.Windows.Shared;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// A modal dialog with one labelled number field per label; accepted tells whether OK closed it.
public class ParameterPanel extends JDialog
	{
	public boolean accepted;
	protected JTextField[] fields;
	protected JLabel message = new JLabel();

	public ParameterPanel(Component owner, String title, String... labels)
		{
		setTitle(title);
		setModal(true);
		JPanel grid = new JPanel(new GridLayout(0, 2, 4, 4));
		fields = new JTextField[labels.length];
		for (int i = 0; i < labels.length; i++)
			{
			fields[i] = new JTextField(10);
			grid.add(new JLabel(labels[i]));
			grid.add(fields[i]);
			}
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {accepted = true; setVisible(false);});
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(message, BorderLayout.NORTH);
		getContentPane().add(grid, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		}

	public void setValue(int index, String text)
		{
		fields[index].setText(text);
		}

	// shows the text above the fields and the dialog, modal; accepted tells how it closed
	public void setMessage(String text)
		{
		message.setText(text);
		pack();
		showDialog();
		}

	public boolean showDialog()
		{
		accepted = false;
		setVisible(true);
		return accepted;
		}

	public boolean showDialog(String message)
		{
		setMessage(message);
		return accepted;
		}

	// the number in field index, or def when it is no number; limited to min..max
	public double getValue(int index, double def, double min, double max)
		{
		double value;
		try
			{
			value = Double.parseDouble(fields[index].getText().trim());
			}
		catch (NumberFormatException e)
			{
			value = def;
			}
		return Math.max(min, Math.min(max, value));
		}
	}
