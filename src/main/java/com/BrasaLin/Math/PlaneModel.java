/*
 * Fits a least-squares plane through added points: addPoint sums the normal equations, and solve
 * works on a copy, so more points can be added and the plane solved again.
 */
package com.BrasaLin.Math;

// Least-squares plane z = xCoefficient * x + b * y + c through added points.
public class PlaneModel
{
	public double xCoefficient, b, c;
	/**
	 * The augmented normal matrix holds sums of v[i]*v[j] in the first three columns and v[i]*z in
	 * the last, with v = (x, y, 1).
	 */
	protected double[][] m = new double[3][4];

	public void addPoint(double x, double y, double z)
	{
		double[] v = {x, y, 1.0};
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
				m[i][j] += v[i] * v[j];
			m[i][3] += v[i] * z;
		}
	}

	// solves the normal equations by Gaussian elimination with partial pivoting
	public void solve()
	{
		double[][] a = new double[3][];
		for (int i = 0; i < 3; i++)
			a[i] = m[i].clone();
		for (int k = 0; k < 3; k++)
		{
			int p = k;
			for (int i = k + 1; i < 3; i++)
				if (Math.abs(a[i][k]) > Math.abs(a[p][k]))
					p = i;
			double[] t = a[k]; a[k] = a[p]; a[p] = t;
			// A zero pivot means the system is singular, for example when fewer than three points
			// are given or all points lie on one line.
			if (a[k][k] == 0.0)
				throw new ArithmeticException();
			for (int i = k + 1; i < 3; i++)
			{
				double f = a[i][k] / a[k][k];
				for (int j = k; j < 4; j++)
					a[i][j] -= f * a[k][j];
			}
		}
		double[] s = new double[3];
		// Back substitution runs from the last unknown, c, up to the first.
		for (int i = 2; i >= 0; i--)
		{
			double r = a[i][3];
			for (int j = i + 1; j < 3; j++)
				r -= a[i][j] * s[j];
			s[i] = r / a[i][i];
		}
		xCoefficient = s[0];
		b = s[1];
		c = s[2];
	}
}
