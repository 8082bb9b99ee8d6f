package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.KeyEvent;

// Reports a key pressed over the canvas and the world position of the mouse at that moment.
public class KeyHandler extends CanvasEventHandler
	{
	public int keyCode;
	public double x, y;

	public void keyPressed(KeyEvent e, double worldX, double worldY)
		{
		keyCode = e.getKeyCode();
		x = worldX;
		y = worldY;
		broadcast();
		}
	}
