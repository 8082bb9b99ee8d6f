package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

// The profile of a model along the line from (x1, y1) to (x2, y2): count samples of the model's value,
// drawn against the distance along the line.
public class ContourPaintable implements Paintable
	{
	// a model that has a value at every map position, as the uphole model has
	public interface Model
		{
		double valueAt(double x, double y);
		}

	protected String title;
	protected double x1, y1, x2, y2;
	protected int count;
	protected Model model;

	public ContourPaintable(String title, double x1, double y1, double x2, double y2, int count)
		{
		this.title = title;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.count = Math.max(count, 2);
		}

	public void setModel(Model model)
		{
		this.model = model;
		}

	protected double[] profile()
		{
		double[] values = new double[count];
		for (int i = 0; i < count; i++)
			{
			double f = i / (double) (count - 1);
			values[i] = model.valueAt(x1 + f * (x2 - x1), y1 + f * (y2 - y1));
			}
		return values;
		}

	public Rectangle2D getExtent()
		{
		if (model == null)
			return null;
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double v : profile())
			{
			min = Math.min(min, v);
			max = Math.max(max, v);
			}
		return new Rectangle2D.Double(0, min, Math.hypot(x2 - x1, y2 - y1), Math.max(max - min, 1e-6));
		}

	public void paint(Graphics2D g, PlotView view)
		{
		if (model == null)
			return;
		double length = Math.hypot(x2 - x1, y2 - y1);
		double[] values = profile();
		Path2D.Double line = new Path2D.Double();
		for (int i = 0; i < count; i++)
			{
			double px = view.toPixelX(length * i / (count - 1)), py = view.toPixelY(values[i]);
			if (i == 0)
				line.moveTo(px, py);
			else
				line.lineTo(px, py);
			}
		g.setColor(Color.blue);
		g.draw(line);
		if (title != null)
			g.drawString(title, 4, 14);
		}
	}
