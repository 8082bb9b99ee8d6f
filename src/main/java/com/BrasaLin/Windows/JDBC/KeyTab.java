/*
 * Lists the primary key columns of the named table, read from the connection's JDBC metadata in
 * the order the driver returns them.
 */
package com.BrasaLin.Windows.JDBC;

import java.sql.ResultSet;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.SourceMode;
import com.SoldeBex.Shared.ExceptionMonitor;

/** The primary key columns of one table of the project database. */
public class KeyTab extends JScrollPane
{
	public KeyTab(DatabaseConnection connection, String tableName, SourceMode sourceMode)
	{
		DefaultListModel<String> keys = new DefaultListModel<String>();
		// The empty list is shown before the query, so a failed query still leaves an empty pane.
		setViewportView(new JList<String>(keys));
		// Null catalog and schema do not narrow the search. The try block closes the result set.
		try (ResultSet rs = connection.getConnection().getMetaData().getPrimaryKeys(null, null, tableName))
		{
			while (rs.next())
				keys.addElement(rs.getString("COLUMN_NAME"));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
