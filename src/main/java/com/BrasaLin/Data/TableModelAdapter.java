/*
 * Passes each query from the JTable straight to the wrapped table. An error while reading a column
 * name or a cell goes to ExceptionMonitor, and the header or cell then shows null rather than
 * throwing.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

// Shows a Table_Abstract in a JTable, read only.
public class TableModelAdapter extends AbstractTableModel
{
	protected Table_Abstract table;

	public TableModelAdapter(Table_Abstract table)
	{
		this.table = table;
	}

	public int getRowCount()
	{
		// A null table reports zero rows and zero columns, so the view shows it empty.
		return table == null ? 0 : table.row_count();
	}

	public int getColumnCount()
	{
		return table == null ? 0 : table.column_count();
	}

	public String getColumnName(int column)
	{
		try
		{
			return table.column_name(column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public Object getValueAt(int row, int column)
	{
		try
		{
			return table.getString(row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
