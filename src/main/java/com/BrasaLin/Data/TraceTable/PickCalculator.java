package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// Copies a trace-table column into another (made when missing) for the selected traces, plus offset;
// values at or below reference count as missing and give nullValue. Other traces keep their value
// when keepHeaders, else get nullValue. With reverse the copy goes from target to source.
public class PickCalculator extends AbstractTraceScanner
{
	public boolean keepHeaders, primarySetting, secondarySetting, tertiarySetting;
	public float offset, nullValue = -9999f;
	protected int from, to;
	protected float reference;

	public PickCalculator(ITraceTable table, String source, String target, boolean resetBaseline, int repeatIndex, boolean reverse, int limit, float reference) throws Exception
	{
		int s = table.column_indexOfColumn(source);
		int t = table.column_exists(target) ? table.column_indexOfColumn(target) : table.column_append(target, DataType.Float);
		from = reverse ? t : s;
		to = reverse ? s : t;
		this.reference = reference;
	}

	public void addFilter(String kind, String column, double min, double max)
	{
		addRangeFilter(kind, column, min, max);
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		checkShotInRegion = primarySetting;
		checkReceiverInRegion = secondarySetting;
		checkMidpointInRegion = tertiarySetting;
		scan(table, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		if (!rowSelected())
		{
			if (!keepHeaders)
				traceTable.putFloat(rowCursor, to, nullValue);
			return;
		}
		float v = traceTable.getFloat(rowCursor, from);
		traceTable.putFloat(rowCursor, to, v > reference ? v + offset : nullValue);
	}

	@Override
	public void onScanComplete() {}
}
