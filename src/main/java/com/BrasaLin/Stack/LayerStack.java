package com.BrasaLin.Stack;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

// Stacking functions placed on the map, one per file (text: "x y", then "time value" lines):
// the value at a place and time is the inverse-distance mean of the functions. Drawn on the map,
// with the selected place.
public class LayerStack implements Paintable
{
	protected static class Function
	{
		String file;
		double x, y;
		double[] times, values;
	}

	public Point2D.Double selection;
	protected ArrayList<Function> functions = new ArrayList<>();
	protected float first, interval;
	protected int count;
	protected PlotView lastView;

	public int getCount() {return functions.size();}

	public ArrayList<String> getFiles()
	{
		ArrayList<String> files = new ArrayList<>();
		for (Function f : functions)
			files.add(f.file);
		return files;
	}

	public void addFile(String file) throws Exception
	{
		Function f = new Function();
		f.file = file;
		ArrayList<double[]> pairs = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new FileReader(file)))
		{
			String[] xy = in.readLine().trim().split("\\s+");
			f.x = Double.parseDouble(xy[0]);
			f.y = Double.parseDouble(xy[1]);
			for (String line; (line = in.readLine()) != null; )
			{
				String[] p = line.trim().split("\\s+");
				if (p.length >= 2)
					pairs.add(new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])});
			}
		}
		f.times = new double[pairs.size()];
		f.values = new double[pairs.size()];
		for (int i = 0; i < pairs.size(); i++)
		{
			f.times[i] = pairs.get(i)[0];
			f.values[i] = pairs.get(i)[1];
		}
		functions.add(f);
	}

	// a function's value at time t, linear between its points and constant past its ends
	protected static double valueAt(Function f, double t)
	{
		if (f.times.length == 0)
			return 0.0;
		int i = 0;
		while (i < f.times.length && f.times[i] < t)
			i++;
		if (i == 0)
			return f.values[0];
		if (i == f.times.length)
			return f.values[i - 1];
		double w = (t - f.times[i - 1]) / (f.times[i] - f.times[i - 1]);
		return f.values[i - 1] + w * (f.values[i] - f.values[i - 1]);
	}

	public double evaluate(double x, double y, double t)
	{
		double sum = 0.0, wsum = 0.0;
		for (Function f : functions)
		{
			double d2 = (f.x - x) * (f.x - x) + (f.y - y) * (f.y - y);
			if (d2 == 0.0)
				return valueAt(f, t);
			sum += valueAt(f, t) / d2;
			wsum += 1.0 / d2;
		}
		return wsum > 0.0 ? sum / wsum : 0.0;
	}

	public void setSampling(float first, float interval, int count)
	{
		this.first = first;
		this.interval = interval;
		this.count = count;
	}

	public float[] sample(double x, double y)
	{
		float[] s = new float[count];
		for (int k = 0; k < count; k++)
			s[k] = (float) evaluate(x, y, first + k * interval);
		return s;
	}

	// selects the map place under the pixel (px, py) of the last drawing; false before the first drawing
	public boolean selectAt(int px, int py)
	{
		if (lastView != null)
			selection = new Point2D.Double(lastView.toWorldX(px), lastView.toWorldY(py));
		return lastView != null;
	}

	// clears the selection, or selects the map place (x, y)
	public void toggleAt(double x, double y)
	{
		if (selection != null)
			selection = null;
		else
			selection = new Point2D.Double(x, y);
	}

	public void paint(Graphics2D g, PlotView view)
	{
		lastView = view;
		try
		{
			g.setColor(Color.BLUE);
			for (Function f : functions)
				g.fill(new Ellipse2D.Double(view.toPixelX(f.x) - 4, view.toPixelY(f.y) - 4, 8, 8));
			if (selection != null)
			{
				g.setColor(Color.RED);
				g.draw(new Ellipse2D.Double(view.toPixelX(selection.x) - 6, view.toPixelY(selection.y) - 6, 12, 12));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
