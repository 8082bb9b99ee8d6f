package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

// Draws an axis from start to end with round ticks and their values into an image of its own: along the top edge,
// or (LeftAxisRenderer) down the left edge.
public class TopAxisRenderer
	{
	protected boolean vertical;

	public BufferedImage render(int width, int height, double start, double end)
		{
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		int length = vertical ? height : width;
		double step = DisplayOptions.step(Math.abs(end - start));
		for (double v = Math.ceil(Math.min(start, end) / step) * step; v <= Math.max(start, end); v += step)
			{
			int p = (int) ((v - start) / (end - start) * length);
			String text = String.format("%.6g", v);
			if (vertical)
				{
				g.drawLine(width - 5, p, width, p);
				g.drawString(text, 2, p + 4);
				}
			else
				{
				g.drawLine(p, height - 5, p, height);
				g.drawString(text, p + 2, height - 8);
				}
			}
		g.dispose();
		return image;
		}
	}
