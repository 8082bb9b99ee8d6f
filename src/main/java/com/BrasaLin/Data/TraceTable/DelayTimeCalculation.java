package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// The half delay of each selected trace with offset of at least minOffset: (pick - offset / v) / 2,
// v the velocity of the trace's refractor (velocities[refractor], the last one past its end), into
// the trace-table column label (ms). Traces without a pick are left out.
public class DelayTimeCalculation extends AbstractTraceScanner
{
	protected int pick, out;
	protected double minOffset;
	protected double[] velocities;

	public DelayTimeCalculation(ITraceTable table, String pickColumn, String label, double minOffset, double defaultVelocity, double[] velocities) throws Exception
	{
		pick = table.column_indexOfColumn(pickColumn);
		out = table.column_exists(label) ? table.column_indexOfColumn(label) : table.column_append(label, DataType.Float);
		this.minOffset = minOffset;
		this.velocities = velocities.length > 0 ? velocities : new double[] {defaultVelocity};
	}

	public void calculate(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		scan(table, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		float t = traceTable.getFloat(rowCursor, pick);
		if (!rowSelected() || offsetValue < minOffset || !(t > 0f))
			return;
		double v = velocities[Math.min(delayValue, velocities.length - 1)];
		traceTable.putFloat(rowCursor, out, (float) (0.5 * (t - 1000.0 * offsetValue / v)));
	}

	@Override
	public void onScanComplete() {}
}
