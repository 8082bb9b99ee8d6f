/*
 * Draws one straight segment between two world points through the view, or nothing when outlined
 * is false.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

// The line from (x1, y1) to (x2, y2) that a screen has selected; lineStyle 1 is dashed.
public class RangeSelectionPaintable implements Paintable
	{
	public double x1, y1, x2, y2;
	public Color color = Color.red;
	public boolean filled, outlined = true;
	public int lineStyle;

	public void paint(Graphics2D g, PlotView view)
		{
		if (!outlined)
			return;
		g.setColor(color);
		float[] dash = lineStyle == 1 ? new float[] {8, 4} : null;
		// filled selects a 3-pixel stroke here rather than a fill, and any lineStyle other than 1
		// draws solid.
		g.setStroke(new BasicStroke(filled ? 3 : 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0));
		g.drawLine((int) view.toPixelX(x1), (int) view.toPixelY(y1), (int) view.toPixelX(x2), (int) view.toPixelY(y2));
		}
	}
