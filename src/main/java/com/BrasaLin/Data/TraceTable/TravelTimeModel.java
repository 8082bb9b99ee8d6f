package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// The picking menu's velocity sweep: from startVelocity in steps of stepVelocity, stepCount steps. The shots, in the
// order of the shot table, are split into stepCount + 1 equal groups and group k takes the k-th velocity. Writes into
// the first-break pick column of each selected trace the time (ms) the direct wave takes over its offset at the
// velocity of its shot.
public class TravelTimeModel extends AbstractTraceScanner
{
	public double stepCount;
	public double startVelocity;
	public double stepVelocity;

	public void apply(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		scan(table, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		if (!rowSelected() || pickColumn < 0)
			return;
		long groups = (long) stepCount + 1;
		long group = shotRowValue * groups / Math.max(1, shotTable.row_count());
		double velocity = startVelocity + group * stepVelocity;
		traceTable.putFloat(rowCursor, pickColumn, (float) (1000.0 * offsetValue / velocity));
	}

	@Override
	public void onScanComplete() {}
}
