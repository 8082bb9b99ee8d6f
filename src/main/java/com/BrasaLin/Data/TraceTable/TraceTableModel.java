/*
 * Adapts an ITraceTable to Swing's AbstractTableModel so a JTable reads each cell as the table's
 * string value; an exception while reading a column name or cell is passed to ExceptionMonitor and
 * the cell or header shows null.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

// Shows the project's trace table in a JTable, read only.
public class TraceTableModel extends AbstractTableModel
{
	protected ITraceTable table;

	public TraceTableModel(ITraceTable table)
	{
		this.table = table;
	}

	/**
	 * The table counts rows as a long; a count above Integer.MAX_VALUE is capped there, so rows
	 * past that are not reachable through the model.
	 */
	public int getRowCount() {return (int) Math.min(Integer.MAX_VALUE, table.rowCount());}
	public int getColumnCount() {return table.column_count();}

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
