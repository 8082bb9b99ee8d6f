package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Math.LineFit;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;

// A refractor picked on a gather: points (offset, time) and the straight line fitted through
// them against |offset|, drawn over the traces (reduced by shiftVelocity when shiftEnabled).
public class ModelPaintable implements Paintable, PickHandler.Target
{
	public Color color = Color.BLUE;
	public boolean visible = true, shiftEnabled;
	public double shiftVelocity = 1000.0;
	public ArrayList<double[]> points = new ArrayList<>();
	protected LineFit line;
	protected double minOffset, maxOffset;

	public void setPicks(double[] offsets, double[] times, boolean replace)
	{
		if (replace)
			points.clear();
		for (int i = 0; i < offsets.length; i++)
			points.add(new double[] {offsets[i], times[i]});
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
			line.addPoint(Math.abs(p[0]), p[1]);
			minOffset = Math.min(minOffset, p[0]);
			maxOffset = Math.max(maxOffset, p[0]);
		}
		line.fit();
	}

	public boolean isReady() {return line != null;}

	// the refractor velocity of the fitted line (distance per second; time in ms)
	public double velocity() {return 1000.0 / line.slope;}

	public void refresh()
	{
		build();
	}

	protected double time(double offset)
	{
		double t = line.slope * Math.abs(offset) + line.intercept;
		return shiftEnabled ? t - 1000.0 * Math.abs(offset) / shiftVelocity : t;
	}

	public void paint(Graphics2D g, PlotView view)
	{
		if (!visible || line == null)
			return;
		g.setColor(color);
		double mid = minOffset < 0.0 && maxOffset > 0.0 ? 0.0 : minOffset;
		g.draw(new Line2D.Double(view.toPixelX(minOffset), view.toPixelY(time(minOffset)), view.toPixelX(mid), view.toPixelY(time(mid))));
		g.draw(new Line2D.Double(view.toPixelX(mid), view.toPixelY(time(mid)), view.toPixelX(maxOffset), view.toPixelY(time(maxOffset))));
	}
}
