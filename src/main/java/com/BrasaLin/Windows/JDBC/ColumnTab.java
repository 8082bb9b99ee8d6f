/*
 * Lists the column names of the named table in a scroll pane. When the table does not exist the
 * pane stays empty, and any exception goes to ExceptionMonitor instead of out of the constructor.
 */
package com.BrasaLin.Windows.JDBC;

import javax.swing.JList;
import javax.swing.JScrollPane;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.SourceMode;
import com.SoldeBex.Shared.ExceptionMonitor;

/** The columns of one table of the project database. */
public class ColumnTab extends JScrollPane
{
	public ColumnTab(DatabaseConnection connection, String tableName, SourceMode sourceMode)
	{
		try
		{
			if (connection.tableExists(tableName))
				setViewportView(new JList<String>(connection.getColumnNames(tableName).toArray(new String[0])));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
