package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Stack.StackWindow;

// Stacks neighbouring traces along a linear moveout: each trace becomes the mean of the traces whose
// offsets lie within a half width of its own, aligned at offset / velocity. Also holds the ranges
// of the velocity scan shown by the stack window.
public class Stacker
{
	public boolean smoothing;
	public double timeMin, timeMax, timeStep, velocityMin, velocityMax, offsetMin, offsetMax, spacing;
	public int velocityCount;
	protected Ensemble ensemble;

	// opens the stack window, as the stack menu does (the refraction menu's stack-action item, which the menu never makes)
	public static void open()
	{
		try
		{
			SharedApplicationData.singleton().getComponentManager().showComponent(StackWindow.class.getName(), null, null, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setTimeRange(double min, double max) {timeMin = min; timeMax = max;}
	public void setTimeStep(double step) {timeStep = step;}
	public void setVelocityRange(double min, double max) {velocityMin = min; velocityMax = max;}
	public void setVelocityCount(int count) {velocityCount = count;}
	public void setOffsetRange(double min, double max) {offsetMin = min; offsetMax = max;}
	public void setSpacing(double spacing) {this.spacing = spacing;}

	// the semblance [velocity][time] of the linear-moveout stacks of the traces whose offsets lie in the offset
	// range, over the velocities (distance units per second) and times (ms) of the scan and a window of spacing
	// samples; null without traces or scan
	public float[][] semblance(Ensemble ensemble) throws Exception
	{
		if (ensemble == null || ensemble.traceCount() == 0 || velocityCount < 2 || timeStep <= 0)
			return null;
		int key = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset);
		int n = ensemble.traceCount(), rows = (int) ((timeMax - timeMin) / timeStep) + 1;
		float[][] data = new float[n][];
		double[] offset = new double[n];
		for (int i = 0; i < n; i++)
		{
			data[i] = new float[ensemble.trace(i).data().length()];
			ensemble.trace(i).data().copyToArray(data[i]);
			offset[i] = key < 0 ? 0 : Math.abs(ensemble.trace(i).header().getDouble(key));
		}
		double dt = ensemble.trace(0).data().getSampleInterval(), t0 = ensemble.trace(0).data().getFirstSampleCoord_WithShifts();
		int window = Math.max(1, (int) spacing);
		float[][] semblance = new float[velocityCount][rows];
		for (int row = 0; row < rows; row++)
		{
			double time = timeMin + row * timeStep;
			for (int column = 0; column < velocityCount; column++)
			{
				double velocity = velocityMin + column * (velocityMax - velocityMin) / (velocityCount - 1);
				double sumOfStacks = 0, sumOfEnergy = 0;
				int used = 0;
				for (int w = -window; w <= window; w++)
				{
					double stack = 0;
					for (int i = 0; i < n; i++)
					{
						if (offset[i] < offsetMin || offset[i] > offsetMax)
							continue;
						int k = (int) Math.round((time + 1000 * offset[i] / velocity - t0) / dt) + w;
						if (k < 0 || k >= data[i].length)
							continue;
						stack += data[i][k];
						sumOfEnergy += data[i][k] * data[i][k];
						used++;
					}
					sumOfStacks += stack * stack;
				}
				semblance[column][row] = sumOfEnergy > 0 ? (float) (sumOfStacks * (2 * window + 1) / (used * sumOfEnergy)) : 0;
			}
		}
		return semblance;
	}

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
