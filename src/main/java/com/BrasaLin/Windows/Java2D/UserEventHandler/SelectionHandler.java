package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;

import java.awt.event.MouseEvent;

// Moves a selection with the mouse: while dragging it reports the world position, then released.
// It is active only when the ensemble it was loaded from has selected traces.
public class SelectionHandler extends CanvasEventHandler
	{
	public boolean active, dragging, released;
	public double x, y;
	protected String header;

	public void loadSelection(Ensemble ensemble, String header)
		{
		this.header = header;
		active = false;
		for (int i = 0; ensemble != null && i < ensemble.traceCount(); i++)
			active |= ensemble.trace(i).selected;
		}

	public void mousePressed(MouseEvent e, double worldX, double worldY)
		{
		if (!active)
			return;
		dragging = true;
		released = false;
		}

	public void mouseDragged(MouseEvent e, double worldX, double worldY)
		{
		if (!dragging)
			return;
		x = worldX;
		y = worldY;
		broadcast();
		}

	public void mouseReleased(MouseEvent e, double worldX, double worldY)
		{
		if (!dragging)
			return;
		dragging = false;
		released = true;
		x = worldX;
		y = worldY;
		broadcast();
		}
	}
