/*
 * Paints up to two pairs of full-width dashed horizontal lines at world y levels, the first pair
 * blue and the second dark green, each pair switched by its own flag.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

// Two horizontal bands, each marked by dashed lines at its start and end level.
public class GuideLines implements Paintable
	{
	public boolean showFirst, showSecond;
	public double firstStart, firstEnd, secondStart, secondEnd;

	public void paint(Graphics2D g, PlotView view)
		{
		// The dash is 6 on, 4 off. The stroke is set back to a default solid BasicStroke at the
		// end, so painters that draw after this one on the same Graphics2D are not dashed.
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {6, 4}, 0));
		int w = view.getPixelWidth();
		if (showFirst)
			{
			g.setColor(Color.blue);
			for (double y : new double[] {firstStart, firstEnd})
				g.drawLine(0, (int) view.toPixelY(y), w, (int) view.toPixelY(y));
			}
		if (showSecond)
			{
			g.setColor(Color.green.darker());
			for (double y : new double[] {secondStart, secondEnd})
				g.drawLine(0, (int) view.toPixelY(y), w, (int) view.toPixelY(y));
			}
		g.setStroke(new BasicStroke());
		}
	}
