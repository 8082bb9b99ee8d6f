package com.BrasaLin.Math;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

// A grid of values drawn as grey cells: value [i][j] covers x from x0 + i * dx and y from y0 + j * dy,
// black for the largest size, white for zero.
public class AxisTransform implements Paintable
{
	protected float[][] values;
	protected double x0, y0, dx = 1.0, dy = 1.0;

	public AxisTransform(float[][] values)
	{
		this.values = values;
	}

	public void setReference(double x0, double y0)
	{
		this.x0 = x0;
		this.y0 = y0;
	}

	public void setScale(double dx, double dy)
	{
		this.dx = dx;
		this.dy = dy;
	}

	public Rectangle2D getExtent()
	{
		return values.length == 0 ? null : new Rectangle2D.Double(x0, y0, values.length * dx, values[0].length * dy);
	}

	public void paint(Graphics2D g, PlotView view)
	{
		float max = 0f;
		for (float[] row : values)
			for (float v : row)
				max = Math.max(max, Math.abs(v));
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
			{
				float f = max > 0f ? 1f - Math.abs(values[i][j]) / max : 1f;
				g.setColor(new Color(f, f, f));
				double px0 = view.toPixelX(x0 + i * dx), px1 = view.toPixelX(x0 + (i + 1) * dx);
				double py0 = view.toPixelY(y0 + j * dy), py1 = view.toPixelY(y0 + (j + 1) * dy);
				g.fill(new Rectangle2D.Double(Math.min(px0, px1), Math.min(py0, py1), Math.abs(px1 - px0) + 1, Math.abs(py1 - py0) + 1));
			}
	}
}
