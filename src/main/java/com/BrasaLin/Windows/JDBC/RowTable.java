package com.BrasaLin.Windows.JDBC;

import javax.swing.table.AbstractTableModel;

/** A table of rows to choose one from: its rows and the model that shows them. */
public class RowTable
{
	public static class RowItem
	{
	}

	public static abstract class RowTableModel extends AbstractTableModel
	{
	}
}
