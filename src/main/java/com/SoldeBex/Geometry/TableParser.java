package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;

import java.util.ArrayList;

// Builds a station table (shots or receivers) from the trace headers of ensembles: the header entries
// grouped under the table's name are its columns, the first column is the station ID. A station seen
// again with other values is a conflict.
public class TableParser
{
	public boolean enabled = true;

	public boolean marineMode = false;

	public double decimationDistance = 1;

	protected Table_Abstract table;

	// Whether the table takes a column for each header entry of its group, or only fills its own columns
	protected boolean addColumns;

	protected HashMap_Integer rows = new HashMap_Integer();

	protected HashMap_Integers<TableParserConflict> conflicts = new HashMap_Integers<TableParserConflict>();

	public TableParser(Table_Abstract table) throws Exception
	{
		this(table, true);
	}

	public TableParser(Table_Abstract table, boolean addColumns) throws Exception
	{
		this.table = table;
		this.addColumns = addColumns;
		if (table.column_count() > 0)
		{
			rows = table.createMapID();
		}
	}

	public void handleEnsemble(Ensemble ensemble) throws Exception
	{
		if (!enabled)
		{
			return;
		}
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		String group = table.name();
		for (int i = 0; addColumns && i < dictionary.size(); i++)
		{
			EnsembleHeaderDictionary.Entry e = dictionary.getEntry(i);
			if (group.equals(e.group))
			{
				table.column_append(e.name, e.type);
			}
		}
		int[] entries = new int[table.column_count()];
		for (int c = 0; c < entries.length; c++)
		{
			entries[c] = dictionary.getEntryIndex(group, table.column_name(c));
		}
		if (entries.length == 0 || entries[0] < 0)
		{
			return;
		}
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			int id = header.getInt(entries[0]);
			boolean isNew = !rows.containsKey(id);
			if (isNew)
			{
				rows.put(id, table.row_increment());
			}
			int row = rows.get(id);
			ArrayList<String> differing = new ArrayList<String>();
			for (int c = 0; c < entries.length; c++)
			{
				if (entries[c] < 0)
				{
					continue;
				}
				double value = header.getDouble(entries[c]);
				if (isNew)
				{
					table.putDouble(row, c, value);
				}
				else if ((table.column_type(c) == DataType.Float) ? (float) value != table.getFloat(row, c) : value != table.getDouble(row, c))
				{
					differing.add(table.column_name(c));
				}
			}
			if (!isNew)
			{
				if (!conflicts.containsKey(id))
				{
					conflicts.put(new TableParserConflict(id), id);
				}
				conflicts.get(id).add(differing);
			}
		}
	}

	// The number of station IDs seen with differing values
	public int totalConflicts()
	{
		int count = 0;
		for (TableParserConflict c : conflicts.getValues())
		{
			count += (c.columnCount > 0) ? 1 : 0;
		}
		return count;
	}

	// One row per conflicting station ID: the ID, its repeated traces, those that matched, the differing columns
	public Table_Abstract createSimpleTable() throws Exception
	{
		Table_Memory t = new Table_Memory();
		t.setName(table.name());
		int id = t.column_append("ID", DataType.Int);
		int traces = t.column_append("Traces", DataType.Int);
		int matches = t.column_append("Matches", DataType.Int);
		int names = t.column_append("Columns", DataType.Text);
		for (TableParserConflict c : conflicts.getValues())
		{
			if (c.columnCount == 0)
			{
				continue;
			}
			int row = t.row_increment();
			t.putInt(row, id, c.id);
			t.putInt(row, traces, c.rowCount);
			t.putInt(row, matches, c.matchCount);
			StringBuilder sb = new StringBuilder();
			for (TableParserConflict.ConflictColumn column : c.columns)
			{
				sb.append(sb.length() > 0 ? " " : "").append(column.name);
			}
			t.putString(row, names, sb.toString());
		}
		return t;
	}

	// Writes the conflicts as CSV
	public void saveConflicts(String path) throws Exception
	{
		createSimpleTable().exportCSV(path);
	}
}
