package com.BrasaLin.Refraction.Eikonal2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.file.Files;

// First-arrival times through a velocity-elevation model, solved by fast sweeping on a grid of
// (distance from the source, elevation). The model is the text file EikonalModel in its folder:
// top elevation, elevation step and count, then the velocity (distance units per second) of each
// step downwards.
public class EikonalModel
{
	protected double top, step;
	protected double[] velocity;
	protected double[][] times;   // ms, [distance][elevation]
	protected double sourceX, sourceY;
	protected boolean valid;

	public EikonalModel(String folder)
	{
		try
		{
			String[] f = new String(Files.readAllBytes(new File(folder, EikonalModel.class.getSimpleName()).toPath())).trim().split("\\s+");
			top = Double.parseDouble(f[0]);
			step = Double.parseDouble(f[1]);
			velocity = new double[Integer.parseInt(f[2])];
			for (int k = 0; k < velocity.length; k++)
				velocity[k] = Double.parseDouble(f[3 + k]);
			valid = velocity.length > 1 && step > 0.0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isValid() {return valid;}

	protected int row(double z)
	{
		return (int) Math.max(0, Math.min(velocity.length - 1, Math.round((top - z) / step)));
	}

	// solves the times from a source at (x, y, z - depth) out to maxOffset
	public void setSource(int id, double x, double y, double z, double depth, double maxOffset)
	{
		sourceX = x;
		sourceY = y;
		int nr = (int) Math.ceil(maxOffset / step) + 2, nz = velocity.length;
		times = new double[nr][nz];
		for (double[] t : times)
			java.util.Arrays.fill(t, Double.MAX_VALUE);
		times[0][row(z - depth)] = 0.0;
		for (int pass = 0; pass < 3; pass++)
			for (int order = 0; order < 4; order++)
				for (int a = 0; a < nr; a++)
					for (int b = 0; b < nz; b++)
						update((order & 1) == 0 ? a : nr - 1 - a, (order & 2) == 0 ? b : nz - 1 - b);
	}

	protected void update(int i, int j)
	{
		double[][] t = times;
		double a = Math.min(i > 0 ? t[i - 1][j] : Double.MAX_VALUE, i + 1 < t.length ? t[i + 1][j] : Double.MAX_VALUE);
		double b = Math.min(j > 0 ? t[i][j - 1] : Double.MAX_VALUE, j + 1 < t[i].length ? t[i][j + 1] : Double.MAX_VALUE);
		if (a == Double.MAX_VALUE && b == Double.MAX_VALUE)
			return;
		double f = 1000.0 * step / velocity[j], u;
		if (Math.abs(a - b) >= f)
			u = Math.min(a, b) + f;
		else
			u = 0.5 * (a + b + Math.sqrt(2.0 * f * f - (a - b) * (a - b)));
		t[i][j] = Math.min(t[i][j], u);
	}

	// ms at a receiver, interpolated along the distance; a large value past the solved distance
	public float travelTime(int id, double x, double y, double z)
	{
		double r = Math.hypot(x - sourceX, y - sourceY) / step;
		int i = (int) r, j = row(z);
		if (times == null || i + 1 >= times.length)
			return Float.MAX_VALUE;
		double w = r - i;
		return (float) ((1.0 - w) * times[i][j] + w * times[i + 1][j]);
	}
}
