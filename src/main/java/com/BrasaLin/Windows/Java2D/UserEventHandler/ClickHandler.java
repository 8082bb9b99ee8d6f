package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.MouseEvent;

// Reports a click of one mouse button: where in the world and on the screen; broadcast is false for a shift-click.
public class ClickHandler extends CanvasEventHandler
	{
	protected int button;
	public double worldX, worldY;
	public int pixelX, pixelY;
	public boolean broadcast;

	public ClickHandler(int button)
		{
		this.button = button;
		}

	public void mouseClicked(MouseEvent e, double worldX, double worldY)
		{
		if (e.getButton() != button)
			return;
		this.worldX = worldX;
		this.worldY = worldY;
		pixelX = e.getX();
		pixelY = e.getY();
		broadcast = !e.isShiftDown();
		broadcast();
		}
	}
