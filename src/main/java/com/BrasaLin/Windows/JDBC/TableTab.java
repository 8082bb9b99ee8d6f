/*
 * Lists every table name of the connection, then selects the given one and scrolls to it. A name
 * not in the list leaves nothing selected, and any exception goes to ExceptionMonitor and leaves
 * the pane empty.
 */
package com.BrasaLin.Windows.JDBC;

import javax.swing.JList;
import javax.swing.JScrollPane;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.SourceMode;
import com.SoldeBex.Shared.ExceptionMonitor;

/** The tables of the project database, the chosen one selected. */
public class TableTab extends JScrollPane
{
	public TableTab(DatabaseConnection connection, String tableName, SourceMode sourceMode)
	{
		try
		{
			JList<String> list = new JList<String>(connection.getTableNames().toArray(new String[0]));
			list.setSelectedValue(tableName, true);
			setViewportView(list);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
