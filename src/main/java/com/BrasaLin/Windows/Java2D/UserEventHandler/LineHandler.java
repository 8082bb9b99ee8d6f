package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;

import java.awt.event.MouseEvent;

// Picks rows of a layer by clicking near their points: a click sets selectedIndex; with pickSelection on,
// a shift-click then sets secondaryIndex (-1 when none).
public class LineHandler extends CanvasEventHandler
	{
	public PaintableLayer layer;
	public boolean pickSelection;
	public int selectedIndex = -1, secondaryIndex = -1;

	public LineHandler(MapCanvas canvas)
		{
		setCanvas(canvas);
		}

	public void mouseClicked(MouseEvent e, double worldX, double worldY)
		{
		if (layer == null)
			return;
		int index = layer.getIndexAt(e.getX(), e.getY());
		if (index < 0)
			return;
		if (pickSelection && e.isShiftDown())
			secondaryIndex = index;
		else
			{
			selectedIndex = index;
			secondaryIndex = -1;
			}
		broadcast();
		}
	}
