package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

// The trace table of a project: one row per trace, held in memory and kept in the file
// <directory>/<name>.tracetable. The section count of the constructors is not used: the file is written whole.
public class TraceTable_Huge implements ITraceTable
{
	public static final String fileExtension = ".tracetable";

	protected Table_Memory table = new Table_Memory();

	protected String fileName;

	// Opens the trace table saved under the name (empty when there is none)
	public TraceTable_Huge(String directory, String name) throws Exception
	{
		fileName = new File(directory, name + fileExtension).getPath();
		if (new File(fileName).exists())
		{
			table.readBinary(fileName);
		}
		table.setName(name);
	}

	// A new trace table with the columns of the template table
	public TraceTable_Huge(String directory, String name, Table_Abstract template, int sectionCount) throws Exception
	{
		fileName = new File(directory, name + fileExtension).getPath();
		table.setName(name);
		for (int c = 0; c < template.column_count(); c++)
		{
			table.column_append(template.column_name(c), template.column_type(c));
		}
	}

	// A new trace table with a column for each header entry of the template ensemble
	public TraceTable_Huge(String directory, String name, Ensemble template, int sectionCount) throws Exception
	{
		fileName = new File(directory, name + fileExtension).getPath();
		table.setName(name);
		columnsOfEntries(template.dictionary());
	}

	protected int[] columnsOfEntries(EnsembleHeaderDictionary dictionary) throws Exception
	{
		int[] columns = new int[dictionary.size()];
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = table.column_append(dictionary.getEntry(i).name, dictionary.getEntry(i).type);
		}
		return columns;
	}

	// Rows are appended in memory; there is no file appender to open
	public void createAppender()
	{
	}

	public void seekToEnd()
	{
	}

	// Appends a row per trace, with its header values; returns the number of rows added
	public int appendEnsemble(Ensemble ensemble) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int[] columns = columnsOfEntries(dictionary);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			int row = table.row_increment();
			for (int i = 0; i < columns.length; i++)
			{
				table.putDouble(row, columns[i], ensemble.trace(t).header().getDouble(dictionary.getEntry(i).index));
			}
		}
		return ensemble.traceCount();
	}

	public void appendTable(Table_Abstract rows)
	{
		table.append(rows);
	}

	public void finishedAppending(Logger logger) throws Exception
	{
		saveCurrentSection();
	}

	@Override
	public void saveCurrentSection() throws Exception
	{
		table.saveBinary(fileName);
	}

	@Override
	public long rowCount()
	{
		return table.row_count();
	}

	@Override
	public int column_count()
	{
		return table.column_count();
	}

	@Override
	public boolean column_exists(String columnName) throws Exception
	{
		return table.column_exists(columnName);
	}

	@Override
	public int column_indexOfColumn(String column_key) throws Exception
	{
		return table.column_indexOfColumn(column_key);
	}

	@Override
	public String column_name(int index) throws Exception
	{
		return table.column_name(index);
	}

	@Override
	public DataType column_type(int index)
	{
		return table.column_type(index);
	}

	@Override
	public int column_append(String column_key, DataType dataType) throws Exception
	{
		return table.column_append(column_key, dataType);
	}

	@Override
	public ArrayList<String> columns() throws Exception
	{
		return table.column_listOfNames();
	}

	@Override
	public ArrayList<String> columns(String prefix) throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String name : table.column_listOfNames())
		{
			if (name.startsWith(prefix))
			{
				names.add(name);
			}
		}
		return names;
	}

	@Override
	public int getInt(long r, int c) throws Exception
	{
		return table.getInt((int) r, c);
	}

	@Override
	public long getLong(long r, int c) throws Exception
	{
		return table.getLong((int) r, c);
	}

	@Override
	public float getFloat(long r, int c) throws Exception
	{
		return table.getFloat((int) r, c);
	}

	@Override
	public String getString(long r, int c) throws Exception
	{
		return table.getString((int) r, c);
	}

	@Override
	public void putInt(long r, int c, int value) throws Exception
	{
		table.putInt((int) r, c, value);
	}

	@Override
	public void putFloat(long r, int c, float value) throws Exception
	{
		table.putFloat((int) r, c, value);
	}

	@Override
	public void setColumnValue(int c, float value) throws Exception
	{
		table.column_setToValue(c, value);
	}

	// Counts 8 bytes a row against the memory the JVM can still take
	@Override
	public boolean needToExpandTableMemory(DataType dataType)
	{
		Runtime rt = Runtime.getRuntime();
		return 8L * rowCount() > rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
	}

	// Adds every column of this table to rows, then the rows firstRow.. (count at most)
	@Override
	public void populateTable(Table_Abstract rows, long firstRow, int count) throws Exception
	{
		int[] columns = new int[table.column_count()];
		for (int c = 0; c < columns.length; c++)
		{
			columns[c] = rows.column_append(table.column_name(c), table.column_type(c));
		}
		for (long r = firstRow; r < Math.min(firstRow + count, rowCount()); r++)
		{
			int row = rows.row_increment();
			for (int c = 0; c < columns.length; c++)
			{
				rows.putString(row, columns[c], table.getString((int) r, c));
			}
		}
	}
}
