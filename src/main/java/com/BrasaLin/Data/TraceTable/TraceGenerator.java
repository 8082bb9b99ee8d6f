package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Refraction.RefractionModel;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// Writes into a trace-table column (made when missing) the first-break time (ms) the refraction model gives each
// selected trace: along the profile (velocity at each offset) of the departure nearest its midpoint, the time
// summed over the offset in steps of the resample distance.
public class TraceGenerator extends AbstractTraceScanner
{
	protected String column;
	protected float resample;
	protected RefractionModel model;
	protected int columnIndex;

	public TraceGenerator(String column, float resample, RefractionModel model)
	{
		this.column = column;
		this.resample = resample;
		this.model = model;
	}

	public void generate(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		columnIndex = table.column_exists(column) ? table.column_indexOfColumn(column) : table.column_append(column, DataType.Float);
		scan(table, monitor);
	}

	// the velocity of the profile at offset, linear between its points
	protected double velocityAt(double[] profile, double[] offsets, double offset)
	{
		int i = 1;
		while (i < offsets.length - 1 && offsets[i] < offset)
			i++;
		double w = offsets[i] > offsets[i - 1] ? (offset - offsets[i - 1]) / (offsets[i] - offsets[i - 1]) : 0.0;
		return profile[i - 1] + Math.max(0.0, Math.min(1.0, w)) * (profile[i] - profile[i - 1]);
	}

	@Override
	public void processRow() throws Exception
	{
		if (!rowSelected())
			return;
		RefractionModel.Departure nearest = null;
		double best = Double.MAX_VALUE;
		for (RefractionModel.Departure d : model.getDepartures())
		{
			double distance = Math.hypot(d.x - midpointX, d.y - midpointY);
			if (d.profile != null && d.profile.length > 1 && distance < best)
			{
				best = distance;
				nearest = d;
			}
		}
		if (nearest == null)
			return;
		double time = 0.0;
		for (double x = 0.0; x < offsetValue; x += resample)
			time += Math.min(resample, offsetValue - x) / velocityAt(nearest.profile, nearest.offsets, x + 0.5 * Math.min(resample, offsetValue - x));
		traceTable.putFloat(rowCursor, columnIndex, (float) (1000.0 * time));
	}

	@Override
	public void onScanComplete() {}
}
