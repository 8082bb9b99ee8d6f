/*
 * A grid of labelled text fields added row by row, each field looked up later by its key.
 */
package com.SoldeBex.Windows.Parameter;

import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTextField;

import com.SoldeBex.Windows.Shared.GridLayoutWidget;

/**
 * Titled grid of named number fields, one row each.
 */
public class Parameter_Grid extends GridLayoutWidget
{
	/**
	 * Package-visible so ParameterManager can read fields by key; a repeated key replaces the
	 * lookup entry while both rows stay shown.
	 */
	HashMap<String, JTextField> fields = new HashMap<String, JTextField>();
	private IParameterWidgetListener listener;
	private int rows = 0;

	public Parameter_Grid(String title, IParameterWidgetListener listener)
	{
		super(3, title);
		this.listener = listener;
	}

	public void addRow(String key, String label, String value)
	{
		JTextField field = new JTextField(value, 8);
		// Pressing Enter notifies the listener.
		if (listener != null)
			field.addActionListener(e -> listener.handleParameterWidgetChanged(this));
		addSimple(rows++, new JLabel(label), field);
		fields.put(key, field);
	}
}
