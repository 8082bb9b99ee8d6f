package com.BrasaLin.Math;

import java.util.ArrayList;

// Finds the peak of a sampled curve: the largest sample, refined by a parabola through it
// and its two neighbours.
public class PeakTracker
{
	public double peakPosition, peakValue;
	protected ArrayList<float[]> points = new ArrayList<>();

	public void clear()
	{
		points.clear();
	}

	public void addPoint(float x, float y)
	{
		points.add(new float[] {x, y});
	}

	public void computePeak()
	{
		peakPosition = peakValue = 0.0;
		int k = -1;
		for (int i = 0; i < points.size(); i++)
			if (k < 0 || points.get(i)[1] > points.get(k)[1])
				k = i;
		if (k < 0)
			return;
		peakPosition = points.get(k)[0];
		peakValue = points.get(k)[1];
		if (k == 0 || k == points.size() - 1)
			return;
		double y0 = points.get(k - 1)[1], y1 = peakValue, y2 = points.get(k + 1)[1];
		double d = y0 - 2.0 * y1 + y2;
		if (d >= 0.0)
			return;
		double p = 0.5 * (y0 - y2) / d;
		double h = 0.5 * (points.get(k + 1)[0] - points.get(k - 1)[0]);
		peakPosition += p * h;
		peakValue = y1 - 0.25 * (y0 - y2) * p;
	}
}
