package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Math.LineFit;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;

// A refractor picked on a gather: points (offset, time ms) and the straight line fitted through
// them, drawn over the traces (reduced by shiftVelocity when shiftEnabled).
public class ModelPaintable implements Paintable
{
	public Color color = Color.BLUE;
	public boolean visible = true, shiftEnabled;
	public double shiftVelocity = 1000.0;
	public ArrayList<double[]> points = new ArrayList<>();
	protected LineFit line;
	protected double minOffset, maxOffset;

	public void addPoint(double offset, double time)
	{
		points.add(new double[] {offset, time});
	}

	// fits the line through the points
	public void build()
	{
		line = null;
		if (points.size() < 2)
			return;
		line = new LineFit();
		minOffset = Double.MAX_VALUE;
		maxOffset = -Double.MAX_VALUE;
		for (double[] p : points)
		{
			line.addPoint(p[0], p[1]);
			minOffset = Math.min(minOffset, p[0]);
			maxOffset = Math.max(maxOffset, p[0]);
		}
		line.fit();
	}

	public boolean isReady() {return line != null;}

	// the refractor velocity (distance per second) of the fitted line
	public double velocity() {return 1000.0 / line.slope;}

	public void refresh()
	{
		build();
	}

	protected double time(double offset)
	{
		double t = line.slope * offset + line.intercept;
		return shiftEnabled ? t - 1000.0 * Math.abs(offset) / shiftVelocity : t;
	}

	public void paint(Graphics2D g, PlotView view)
	{
		if (!visible || line == null)
			return;
		g.setColor(color);
		g.draw(new Line2D.Double(view.toPixelX(minOffset), view.toPixelY(time(minOffset)), view.toPixelX(maxOffset), view.toPixelY(time(maxOffset))));
	}
}
