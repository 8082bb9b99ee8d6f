package com.SoldeBex.Windows.Parameter;

import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTextField;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * Holds parameter grids by key and the editor panel that shows them.
 */
public class ParameterManager
{
	private IParameterWidgetListener listener;
	private HashMap<String, Parameter_Grid> grids = new HashMap<String, Parameter_Grid>();
	private LinearLayoutWidget editor = LinearLayoutWidget.vert(0, null);

	public ParameterManager(IParameterWidgetListener listener)
	{
		this.listener = listener;
	}

	public Parameter_Grid create_Parameter_Grid(String key, String title)
	{
		Parameter_Grid grid = new Parameter_Grid(title, listener);
		grids.put(key, grid);
		editor.addComponent(grid, 0);
		return grid;
	}

	public JComponent editor()
	{
		return editor;
	}

	/** The row's number, the default when it holds none, kept within minimum..maximum; the field shows what is used. */
	public double getGridDouble(String gridKey, String rowKey, double defaultValue, double minimum, double maximum)
	{
		JTextField field = grids.get(gridKey).fields.get(rowKey);
		double value;
		try {
			value = Double.parseDouble(field.getText().trim());
		} catch (NumberFormatException e) {
			value = defaultValue;
		}
		value = Math.max(minimum, Math.min(maximum, value));
		field.setText(Double.toString(value));
		return value;
	}
}
