package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// A model of three flat layers: velocities[i] of layer i, depths[1] and depths[2] the elevations of the tops of
// layers 2 and 3 (the surface is each station's own elevation). Writes into the first-break pick column of each
// selected trace the first arrival (ms) the model gives: the direct wave or the head wave of layer 2 or 3.
public class LayeredModel extends AbstractTraceScanner
{
	public double[] velocities = new double[3];
	public double[] depths = new double[3];

	public void apply(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		scan(table, monitor);
	}

	// the time a wave takes down and up through layer i (thickness at source plus at receiver) to refract along n
	protected double delay(int i, int n, double thickness)
	{
		return thickness * Math.sqrt(1.0 - Math.pow(velocities[i] / velocities[n], 2)) / velocities[i];
	}

	@Override
	public void processRow() throws Exception
	{
		if (!rowSelected() || pickColumn < 0)
			return;
		double first = (shotZValue - depths[1]) + (receiverZValue - depths[1]);
		double second = 2.0 * (depths[1] - depths[2]);
		double time = offsetValue / velocities[0];
		time = Math.min(time, offsetValue / velocities[1] + delay(0, 1, first));
		time = Math.min(time, offsetValue / velocities[2] + delay(0, 2, first) + delay(1, 2, second));
		traceTable.putFloat(rowCursor, pickColumn, (float) (1000.0 * time));
	}

	@Override
	public void onScanComplete() {}
}
