package com.BrasaLin.Math;

// Least-squares line y = slope * x + intercept through added points; project() gives a point's
// position along the line (from its crossing of x = 0) and its signed distance across it.
public class LineFit
{
	public double slope, intercept;
	public double localX, localY, distanceAlongLine;
	protected double sx, sy, sxx, sxy;
	protected int n;

	public void addPoint(double x, double y)
	{
		sx += x;
		sy += y;
		sxx += x * x;
		sxy += x * y;
		n++;
	}

	public void fit()
	{
		double d = n * sxx - sx * sx;
		slope = d == 0.0 ? 0.0 : (n * sxy - sx * sy) / d;
		intercept = n == 0 ? 0.0 : (sy - slope * sx) / n;
	}

	public void project(double x, double y)
	{
		double norm = Math.sqrt(1.0 + slope * slope);
		distanceAlongLine = (x + slope * (y - intercept)) / norm;
		localX = distanceAlongLine;
		localY = (y - slope * x - intercept) / norm;
	}
}
