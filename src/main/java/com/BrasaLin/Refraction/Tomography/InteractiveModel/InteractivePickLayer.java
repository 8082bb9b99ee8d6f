package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;

// A line being picked on the map: its points, drawn as a polyline (a polygon when closed).
public class InteractivePickLayer implements Paintable
{
	public boolean closed;
	public Color color = Color.RED;
	protected ArrayList<double[]> points = new ArrayList<>();
	protected ArrayList<double[]> drawn = new ArrayList<>();

	public void clear()
	{
		points.clear();
	}

	public void addPoint(double x, double y)
	{
		points.add(new double[] {x, y});
	}

	// the points added so far become the line shown
	public void finish()
	{
		drawn = new ArrayList<>(points);
	}

	public void paint(Graphics2D g, PlotView view)
	{
		if (drawn.size() < 2)
			return;
		Path2D path = new Path2D.Double();
		path.moveTo(view.toPixelX(drawn.get(0)[0]), view.toPixelY(drawn.get(0)[1]));
		for (double[] p : drawn)
			path.lineTo(view.toPixelX(p[0]), view.toPixelY(p[1]));
		if (closed)
			path.closePath();
		g.setColor(color);
		g.draw(path);
	}
}
