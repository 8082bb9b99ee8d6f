package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// The picking menu's velocity-step model: a start velocity and a number of velocity steps. How it turns them into
// travel times is not known from its caller, so applying it fails rather than write made-up times.
public class TravelTimeModel
{
	public double stepCount;
	public double startVelocity;

	public void apply(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		throw new UnsupportedOperationException("travel times of the velocity-step model");
	}
}
