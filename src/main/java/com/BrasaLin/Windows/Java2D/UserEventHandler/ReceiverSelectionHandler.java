package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.MouseEvent;

// Reports the world position of a click that selects a station.
public class ReceiverSelectionHandler extends CanvasEventHandler
	{
	public double selectedX, selectedY;

	public void mouseClicked(MouseEvent e, double worldX, double worldY)
		{
		selectedX = worldX;
		selectedY = worldY;
		broadcast();
		}
	}
