/*
 * The constructor collects each station's points from the file. initialize then sorts them and
 * fills one row per station, and getRow returns those rows.
 */
package com.BrasaLin.Stack;

import com.BrasaLin.Seismic.SeismicLine;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

// Functions of the stations of a seismic line, from a text file of "station axis value" lines,
// resampled on a regular axis: each station's row, linear between its points.
public class Interpolator
{
	protected ArrayList<ArrayList<double[]>> points = new ArrayList<>();
	protected float[][] rows;

	public Interpolator(String path, int stationCount, SeismicLine line)
	{
		for (int s = 0; s < stationCount; s++)
			points.add(new ArrayList<>());
		try
		{
			if (new File(path).exists())
				for (String l : Files.readAllLines(new File(path).toPath()))
				{
					String[] f = l.trim().split("\\s+");
					// A line that does not have exactly three fields, or whose station is out of
					// range, is skipped.
					int s = f.length == 3 ? Integer.parseInt(f[0]) : -1;
					if (s >= 0 && s < stationCount)
						points.get(s).add(new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2])});
				}
		}
		catch (Exception e)
		{
			// A parse error stops reading, and the points gathered so far are kept.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * This must run before getRow, since rows stays null until it does.
	 */
	public void initialize(float first, float step, int count)
	{
		rows = new float[points.size()][count];
		for (int s = 0; s < rows.length; s++)
		{
			ArrayList<double[]> p = points.get(s);
			p.sort((a, b) -> Double.compare(a[0], b[0]));
			// A station without points keeps a row of zeros.
			for (int k = 0; k < count && !p.isEmpty(); k++)
			{
				double x = first + k * step;
				int i = 0;
				while (i < p.size() && p.get(i)[0] < x)
					i++;
				// Before the first point or past the last, the nearest end value is held. For
				// points (10, 1) and (20, 3) at x = 15, i is 1, w is 0.5 and the result is 2.
				if (i == 0 || i == p.size())
					rows[s][k] = (float) p.get(Math.min(i, p.size() - 1))[1];
				else
				{
					double w = (x - p.get(i - 1)[0]) / (p.get(i)[0] - p.get(i - 1)[0]);
					rows[s][k] = (float) ((1 - w) * p.get(i - 1)[1] + w * p.get(i)[1]);
				}
			}
		}
	}

	public float[] getRow(int station) {return rows[station];}
}
