package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

import java.util.Arrays;

// Sweeps refractor velocities start, start + step, ...: counts the selected traces whose first-break
// pick gives an apparent velocity (offset / pick time) in each step; bestVelocity is the fullest step.
public class ParameterSweepScan extends AbstractTraceScanner
{
	public double start, step;
	public int[] counts = new int[1000];
	public double bestVelocity;

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		Arrays.fill(counts, 0);
		scan(table, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		if (!rowSelected() || pickColumn < 0)
			return;
		float pick = traceTable.getFloat(rowCursor, pickColumn);
		if (!(pick > 0f) || !(step > 0.0))
			return;
		int k = (int) ((1000.0 * offsetValue / pick - start) / step);
		if (k >= 0 && k < counts.length)
			counts[k]++;
	}

	@Override
	public void onScanComplete()
	{
		int best = 0;
		for (int k = 1; k < counts.length; k++)
			if (counts[k] > counts[best])
				best = k;
		bestVelocity = start + (best + 0.5) * step;
	}
}
