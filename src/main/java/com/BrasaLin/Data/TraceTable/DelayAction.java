package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Windows.Refraction.Database.ColumnMappingDialog.ColumnEntry;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

// Exports trace-table columns into a directory: the column of each mapping row (targetName; sourceName is the row's
// kind) becomes the text file of its name, one row a line.
public class DelayAction
{
	protected String directory;
	protected ArrayList<ColumnEntry> entries;

	public DelayAction(String directory, ArrayList<ColumnEntry> entries)
	{
		this.directory = directory;
		this.entries = entries;
	}

	public void scan(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		for (int e = 0; e < entries.size(); e++)
		{
			ColumnEntry entry = entries.get(e);
			if (!table.column_exists(entry.targetName))
				continue;
			monitor.setMessage(entry.targetName);
			int c = table.column_indexOfColumn(entry.targetName);
			try (PrintWriter out = new PrintWriter(new File(directory, entry.targetName)))
			{
				for (long r = 0; r < table.rowCount(); r++)
				{
					out.println(table.getString(r, c));
					if (r % 10000 == 0)
						monitor.setPercentDone(100.0 * (e + (double) r / table.rowCount()) / entries.size());
				}
			}
		}
		monitor.setPercentDone(100.0);
	}
}
