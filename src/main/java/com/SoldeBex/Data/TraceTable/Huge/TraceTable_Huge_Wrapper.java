package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;

// Opens the trace table kept in a directory
public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper
{
	protected TraceTable_Huge traceTable;

	protected String directory;

	public TraceTable_Huge_Wrapper(String directory) throws Exception
	{
		this.directory = directory;
		traceTable = open(directory);
	}

	// The trace table whose file is in the directory
	protected static TraceTable_Huge open(String directory) throws Exception
	{
		String name = "";
		File[] files = new File(directory).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (files[i].getName().endsWith(TraceTable_Huge.fileExtension))
			{
				name = files[i].getName().substring(0, files[i].getName().length() - TraceTable_Huge.fileExtension.length());
			}
		}
		return new TraceTable_Huge(directory, name);
	}

	@Override
	public ITraceTable traceTable()
	{
		return traceTable;
	}

	// Adds a trace per row whose value in column is within minValue..maxValue, with the row's values as headers
	@Override
	public void populateEnsemble(Ensemble ensemble, String column, int minValue, int maxValue) throws Exception
	{
		int key = traceTable.column_indexOfColumn(column);
		int[] entries = new int[traceTable.column_count()];
		for (int c = 0; c < entries.length; c++)
		{
			entries[c] = ensemble.dictionary().addEntry(traceTable.table.name(), traceTable.column_name(c), traceTable.column_type(c));
		}
		for (int r = 0; r < traceTable.rowCount(); r++)
		{
			int value = traceTable.getInt(r, key);
			if (value < minValue || value > maxValue)
			{
				continue;
			}
			EnsembleTrace trace = ensemble.addTrace();
			for (int c = 0; c < entries.length; c++)
			{
				trace.header().putDouble(entries[c], traceTable.table.getDouble(r, c));
			}
		}
	}

	// Opens the trace table again from its files, so that rows appended there since are read
	@Override
	public void recreateIndexers() throws Exception
	{
		traceTable = open(directory);
	}
}
