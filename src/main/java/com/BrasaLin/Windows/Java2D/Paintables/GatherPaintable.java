/*
 * Holds two parallel coordinate arrays that callers size with setSize and then fill index by
 * index, and draws them in index order.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

// A series of points (x[i], y[i]) drawn as dots, joined when connectPoints.
public class GatherPaintable implements Paintable
	{
	public boolean connectPoints = true;
	public Color color = Color.blue;
	protected double[] x = new double[0], y = new double[0];

	public void setSize(int size)
		{
		// This replaces both arrays with zero-filled ones of the new size, so all earlier points
		// are dropped. setX or setY at an index of size or more throws
		// ArrayIndexOutOfBoundsException.
		x = new double[size];
		y = new double[size];
		}

	public void setX(int index, double value)
		{
		x[index] = value;
		}

	public void setY(int index, double value)
		{
		y[index] = value;
		}

	public Rectangle2D getExtent()
		{
		if (x.length == 0)
			return null;
		// The extent starts as a zero-size rectangle at the first point and grows to take in each
		// later point, so a single point gives a zero-size extent.
		Rectangle2D.Double extent = new Rectangle2D.Double(x[0], y[0], 0, 0);
		for (int i = 1; i < x.length; i++)
			extent.add(x[i], y[i]);
		return extent;
		}

	public void paint(Graphics2D g, PlotView view)
		{
		g.setColor(color);
		for (int i = 0; i < x.length; i++)
			{
			int px = (int) view.toPixelX(x[i]), py = (int) view.toPixelY(y[i]);
			// Each point is a 4-pixel dot with its corner 2 pixels up and left, which centres it
			// on the point. Each segment joins back to the previous point.
			g.fillOval(px - 2, py - 2, 4, 4);
			if (connectPoints && i > 0)
				g.drawLine((int) view.toPixelX(x[i - 1]), (int) view.toPixelY(y[i - 1]), px, py);
			}
		}
	}
