package com.BrasaLin.Math;

// Inverse-distance interpolation of values scattered over (x, y): weights 1 / (d^2 + smoothing^2)
// over the points within radius; with nearestOutside, a point farther than radius from all data
// takes the value of the nearest point. Gives 0 while not enabled or without data.
public class SurfaceInterpolator
{
	public boolean enabled;
	protected double[] xs = new double[0], ys = new double[0], values = new double[0];
	protected double radius = Double.MAX_VALUE, smoothing;
	protected boolean nearestOutside;

	public void setData(double[] xs, double[] ys, double[] values)
	{
		this.xs = xs;
		this.ys = ys;
		this.values = values;
	}

	public void configure(double radius, double smoothing, boolean nearestOutside)
	{
		this.radius = radius;
		this.smoothing = smoothing;
		this.nearestOutside = nearestOutside;
	}

	public float interpolate(double x, double y)
	{
		if (!enabled)
			return 0f;
		double sum = 0.0, wsum = 0.0, nearest = Double.MAX_VALUE, nearestValue = 0.0;
		for (int i = 0; i < xs.length; i++)
		{
			double d2 = (xs[i] - x) * (xs[i] - x) + (ys[i] - y) * (ys[i] - y);
			if (d2 < nearest)
			{
				nearest = d2;
				nearestValue = values[i];
			}
			if (d2 > radius * radius)
				continue;
			double w = 1.0 / (d2 + smoothing * smoothing);
			if (Double.isInfinite(w))
				return (float) values[i];
			sum += w * values[i];
			wsum += w;
		}
		if (wsum > 0.0)
			return (float) (sum / wsum);
		return nearestOutside ? (float) nearestValue : 0f;
	}
}
