package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// Writes the refractor of the delay-time model at each selected trace (its midpoint and offset)
// into a trace-table column. Options: shot, receiver, midpoint in the project polygon; live stations only.
public class TraceTableScan extends AbstractTraceScanner
{
	public boolean useFirstOption, useSecondOption, useThirdOption, useFourthOption;
	public long resultCount;
	protected int column;

	public TraceTableScan(ITraceTable table, String columnName) throws Exception
	{
		column = table.column_exists(columnName) ? table.column_indexOfColumn(columnName) : table.column_append(columnName, DataType.Int);
	}

	@Override
	public void scan(ITraceTable table, ITraceTableScannerMonitor progress) throws Exception
	{
		checkShotInRegion = useFirstOption;
		checkReceiverInRegion = useSecondOption;
		checkMidpointInRegion = useThirdOption;
		super.scan(table, progress);
	}

	@Override
	public void processRow() throws Exception
	{
		if (!rowSelected() || (useFourthOption && !(shotLiveValue && receiverLiveValue)))
			return;
		traceTable.putInt(rowCursor, column, delayValue);
		resultCount++;
	}

	@Override
	public void onScanComplete() {}
}
