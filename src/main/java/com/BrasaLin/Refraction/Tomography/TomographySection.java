package com.BrasaLin.Refraction.Tomography;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

// Velocities along a line through a model: values[i][k] at distance i * spacing and depth depth[k],
// drawn as coloured cells (distance across, depth down to maxDepth) from startValue (blue) to endValue (red).
public class TomographySection implements Paintable
{
	public float[][] values = new float[0][0];
	public float[] depth = new float[0];
	public double spacing = 1.0;
	protected float startValue, endValue = 1f, maxDepth = Float.MAX_VALUE;

	public void setStartValue(float value) {startValue = value;}

	public void setEndValue(float value, float maxDepth)
	{
		endValue = value;
		this.maxDepth = maxDepth;
	}

	public Rectangle2D getExtent()
	{
		double bottom = depth.length == 0 ? 0.0 : Math.min(maxDepth, depth[depth.length - 1]);
		return new Rectangle2D.Double(0.0, 0.0, values.length * spacing, bottom);
	}

	public void paint(Graphics2D g, PlotView view)
	{
		float span = endValue != startValue ? endValue - startValue : 1f;
		for (int i = 0; i < values.length; i++)
			for (int k = 0; k + 1 < depth.length && depth[k] < maxDepth; k++)
			{
				float f = Math.max(0f, Math.min(1f, (values[i][k] - startValue) / span));
				g.setColor(new Color(f, 0.2f, 1f - f));
				double x0 = view.toPixelX(i * spacing), x1 = view.toPixelX((i + 1) * spacing);
				double y0 = view.toPixelY(depth[k]), y1 = view.toPixelY(depth[k + 1]);
				g.fill(new Rectangle2D.Double(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1));
			}
	}
}
