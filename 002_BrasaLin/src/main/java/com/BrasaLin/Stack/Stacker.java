package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

// Stacks neighbouring traces along a linear moveout: each trace becomes the mean of the traces whose
// offsets lie within a half width of its own, aligned at offset / velocity. Also holds the ranges
// of the velocity scan shown by the stack window.
public class Stacker
{
	public boolean smoothing;
	public double timeMin, timeMax, timeStep, velocityMin, velocityMax, offsetMin, offsetMax, spacing;
	public int velocityCount;
	protected Ensemble ensemble;

	// Called by the refraction menu's stack-action item, which the menu never makes: what it opened is not known
	public static void open() {}

	public void setTimeRange(double min, double max) {timeMin = min; timeMax = max;}
	public void setTimeStep(double step) {timeStep = step;}
	public void setVelocityRange(double min, double max) {velocityMin = min; velocityMax = max;}
	public void setVelocityCount(int count) {velocityCount = count;}
	public void setOffsetRange(double min, double max) {offsetMin = min; offsetMax = max;}
	public void setSpacing(double spacing) {this.spacing = spacing;}

	// passes rounds of stacking; velocity in distance units per ms
	public void process(Ensemble e, int passes, float velocity, float halfWidth) throws Exception
	{
		ensemble = e;
		int n = e.traceCount(), key = e.dictionary().getEntryIndex(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset);
		if (n == 0 || key < 0)
			return;
		float[][] data = new float[n][];
		double[] offset = new double[n];
		int[] shift = new int[n];
		for (int i = 0; i < n; i++)
		{
			data[i] = new float[e.trace(i).data().length()];
			e.trace(i).data().copyToArray(data[i]);
			offset[i] = e.trace(i).header().getDouble(key);
			shift[i] = (int) Math.round(Math.abs(offset[i]) / velocity / e.trace(i).data().getSampleInterval());
		}
		for (int pass = 0; pass < passes; pass++)
		{
			float[][] out = new float[n][];
			for (int i = 0; i < n; i++)
			{
				out[i] = new float[data[i].length];
				int[] count = new int[data[i].length];
				for (int j = 0; j < n; j++)
				{
					if (Math.abs(offset[j] - offset[i]) > halfWidth)
						continue;
					for (int k = 0; k < out[i].length; k++)
					{
						int m = k - shift[i] + shift[j];
						if (m >= 0 && m < data[j].length)
						{
							out[i][k] += data[j][m];
							count[k]++;
						}
					}
				}
				for (int k = 0; k < out[i].length; k++)
					if (count[k] > 0)
						out[i][k] /= count[k];
			}
			data = out;
		}
		for (int i = 0; i < n; i++)
			e.trace(i).data().insertArray(data[i], data[i].length);
	}

	// moves every trace of the last stacked ensemble by shift ms
	public void applyZeroOffset(double shift)
	{
		for (int i = 0; ensemble != null && i < ensemble.traceCount(); i++)
			ensemble.trace(i).data().addShiftToFirstSampleCoord((float) shift);
	}
}
