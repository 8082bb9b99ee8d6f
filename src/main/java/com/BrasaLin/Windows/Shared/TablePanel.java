/*
 * Wraps one JTable in this scroll pane with automatic column resizing off, so columns keep their
 * set widths and wide tables scroll sideways.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JScrollPane;
import javax.swing.JTable;

// A scrolling table.
public class TablePanel extends JScrollPane
	{
	protected JTable table = new JTable();

	public TablePanel()
		{
		setViewportView(table);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}

	public JTable getTable()
		{
		return table;
		}

	public void setColumnWidth(int column, int width)
		{
		// Columns the table does not have yet are ignored.
		if (column < table.getColumnCount())
			table.getColumnModel().getColumn(column).setPreferredWidth(width);
		}

	// the names of the table's columns
	protected String[] headers()
		{
		// Names come from the table's current model, so the array is empty until a model with
		// columns is set.
		String[] names = new String[table.getColumnCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = table.getColumnName(i);
		return names;
		}
	}
