/*
 * Draws the cursor cross and the axis names after super.paint has drawn the wiggles, so they lie
 * on top of the traces and use the same trace positions.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.Color;
import java.awt.Graphics2D;

// The ensemble being picked, with a cross at the cursor (trace, sample) when highlighting and the names
// of the two axes when showLabels.
public class PickPaintable extends EnsemblePaintable
	{
	/**
	 * Starting at -9999 keeps the cursor outside the trace range until a caller sets it, so no
	 * cross is drawn until then.
	 */
	public int cursorTrace = -9999, cursorSample = -9999;
	public boolean highlightEnabled, showLabels;
	public String xName, yName;
	public PickPlaneEnum pickPlane;

	public void paint(Graphics2D g, PlotView view)
		{
		super.paint(g, view);
		// Only the trace index is range-checked; cursorSample is not, so the cross can fall above
		// or below the trace's samples.
		if (highlightEnabled && ensemble != null && cursorTrace >= 0 && cursorTrace < ensemble.traceCount())
			{
			double dt = ensemble.trace(cursorTrace).data().getSampleInterval();
			// x goes through xOf and so follows the sort key. y is the first sample time plus
			// cursorSample intervals: for example, start 0, interval 2 and sample 50 give 100.
			int x = (int) view.toPixelX(xOf(cursorTrace)), y = (int) view.toPixelY(ensemble.trace(cursorTrace).data().getFirstSampleCoord_WithShifts() + cursorSample * dt);
			g.setColor(Color.red);
			g.drawLine(x - 8, y, x + 8, y);
			g.drawLine(x, y - 8, x, y + 8);
			}
		if (showLabels)
			{
			g.setColor(Color.darkGray);
			if (xName != null)
				g.drawString(xName, view.getPixelWidth() / 2, view.getPixelHeight() - 4);
			if (yName != null)
				g.drawString(yName, 4, 14);
			}
		}
	}
