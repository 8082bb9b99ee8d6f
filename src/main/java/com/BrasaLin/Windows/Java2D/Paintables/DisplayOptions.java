package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;

// Draws the grid lines of a plot and, with showLabels, their values; the screens also keep here whether
// their model, picks and axes are to be shown.
public class DisplayOptions implements Paintable
	{
	public boolean showGrid = true, showLabels = true, showAxes = true, showModel = true, showPicks = true;

	// about eight round steps across the given world length
	public static double step(double length)
		{
		double raw = length / 8;
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / power;
		return power * (f < 2 ? 2 : f < 5 ? 5 : 10);
		}

	public void paint(Graphics2D g, PlotView view)
		{
		if (!showGrid)
			return;
		int w = view.getPixelWidth(), h = view.getPixelHeight();
		double x0 = Math.min(view.toWorldX(0), view.toWorldX(w)), x1 = Math.max(view.toWorldX(0), view.toWorldX(w));
		double y0 = Math.min(view.toWorldY(0), view.toWorldY(h)), y1 = Math.max(view.toWorldY(0), view.toWorldY(h));
		double sx = step(x1 - x0), sy = step(y1 - y0);
		for (double x = Math.ceil(x0 / sx) * sx; x <= x1; x += sx)
			{
			int px = (int) view.toPixelX(x);
			g.setColor(Color.lightGray);
			g.drawLine(px, 0, px, h);
			if (showLabels)
				{
				g.setColor(Color.darkGray);
				g.drawString(String.format("%.6g", x), px + 2, h - 2);
				}
			}
		for (double y = Math.ceil(y0 / sy) * sy; y <= y1; y += sy)
			{
			int py = (int) view.toPixelY(y);
			g.setColor(Color.lightGray);
			g.drawLine(0, py, w, py);
			if (showLabels)
				{
				g.setColor(Color.darkGray);
				g.drawString(String.format("%.6g", y), 2, py - 2);
				}
			}
		}
	}
