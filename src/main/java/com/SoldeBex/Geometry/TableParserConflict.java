package com.SoldeBex.Geometry;

import java.util.ArrayList;

// The traces of one station ID whose header values differ from the station's row
public class TableParserConflict
{
	public static class ConflictColumn
	{
		public String name;

		// The share of the ID's repeated traces whose value in this column differed
		public double ratio;

		public int differences;
	}

	public int id;

	// Traces seen again for the ID after the first, and how many of them matched the row in every column
	public int rowCount, matchCount;

	public int columnCount;

	public ArrayList<ConflictColumn> columns = new ArrayList<ConflictColumn>();

	public TableParserConflict(int id)
	{
		this.id = id;
	}

	// Records one more trace of the ID, with the columns in which it differed
	public void add(ArrayList<String> differingColumns)
	{
		rowCount++;
		matchCount += differingColumns.isEmpty() ? 1 : 0;
		for (String name : differingColumns)
		{
			ConflictColumn column = null;
			for (ConflictColumn c : columns)
			{
				column = name.equals(c.name) ? c : column;
			}
			if (column == null)
			{
				column = new ConflictColumn();
				column.name = name;
				columns.add(column);
			}
			column.differences++;
		}
		for (ConflictColumn c : columns)
		{
			c.ratio = (double) c.differences / rowCount;
		}
		columnCount = columns.size();
	}
}
