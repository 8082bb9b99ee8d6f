package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// Clears picks: in the selected traces, a value of the column inside [minValue, maxValue] (outside,
// when checkBoxSelected) becomes nullValue. The settings are the shot / receiver / midpoint region
// checks; advanced keeps traces of dead stations out.
public class TraceTableColumnScanner extends AbstractTraceScanner
{
	public float nullValue;
	public int columnIndex;
	public boolean advanced, primarySetting, secondarySetting, tertiarySetting, checkBoxSelected;
	public double minValue, maxValue;

	public void addFilter(String kind, String column, double min, double max)
	{
		addRangeFilter(kind, column, min, max);
	}

	@Override
	public void scan(ITraceTable table, ITraceTableScannerMonitor progress) throws Exception
	{
		checkShotInRegion = primarySetting;
		checkReceiverInRegion = secondarySetting;
		checkMidpointInRegion = tertiarySetting;
		super.scan(table, progress);
	}

	@Override
	public void processRow() throws Exception
	{
		if (!rowSelected() || (advanced && !(shotLiveValue && receiverLiveValue)))
			return;
		float v = traceTable.getFloat(rowCursor, columnIndex);
		boolean inside = v >= minValue && v <= maxValue;
		if (inside != checkBoxSelected)
			traceTable.putFloat(rowCursor, columnIndex, nullValue);
	}

	@Override
	public void onScanComplete() {}
}
