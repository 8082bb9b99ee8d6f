package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

// Something a MapCanvas draws in world coordinates through its PlotView.
public interface Paintable
	{
	void paint(Graphics2D g, PlotView view);

	// the world area it covers, for fitting the view; null when it has none
	default Rectangle2D getExtent()
		{
		return null;
		}
	}
