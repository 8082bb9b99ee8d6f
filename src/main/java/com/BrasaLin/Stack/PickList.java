package com.BrasaLin.Stack;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

// The picks of a seismic line, a record per station; drawn over the line's trace view (column = station, y = time).
public class PickList extends ArrayList<PickRecord> implements Paintable
{
	// the number of stations with a pick
	public int getPickedCount()
	{
		int n = 0;
		for (PickRecord r : this)
			if (r.getPickCount() > 0)
				n++;
		return n;
	}

	public void paint(Graphics2D g, PlotView view)
	{
		g.setColor(Color.red);
		for (PickRecord r : this)
			for (float t : r.times)
			{
				int x = (int) view.toPixelX(r.position), y = (int) view.toPixelY(t);
				g.drawLine(x - 3, y, x + 3, y);
				g.drawLine(x, y - 3, x, y + 3);
			}
	}
}
