/*
 * Reads the selected position from the manager on every paint, so the marker follows the selection
 * without keeping a copy of it.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;

import java.awt.Color;
import java.awt.Graphics2D;

// Marks the midpoint of the CMP gather last selected in the manager.
public class SparseCmpPaintable implements Paintable
	{
	protected SparseCmpGatherManager manager;

	public SparseCmpPaintable(SparseCmpGatherManager manager)
		{
		this.manager = manager;
		}

	public void paint(Graphics2D g, PlotView view)
		{
		if (manager == null || !manager.valid())
			return;
		int x = (int) view.toPixelX(manager.selectedX), y = (int) view.toPixelY(manager.selectedY);
		g.setColor(Color.red);
		// The marker is a circle of radius 6 centred on the point, crossed by lines reaching 9
		// pixels on each side.
		g.drawOval(x - 6, y - 6, 12, 12);
		g.drawLine(x - 9, y, x + 9, y);
		g.drawLine(x, y - 9, x, y + 9);
		}
	}
