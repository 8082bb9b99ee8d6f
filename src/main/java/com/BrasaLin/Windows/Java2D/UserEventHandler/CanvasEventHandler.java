package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

// Base of the canvas event handlers: the canvas passes it mouse and key events with their world coordinates,
// and the handler tells its listeners what the user did.
public abstract class CanvasEventHandler
	{
	protected GenericObjectListener listener = new GenericObjectListener();
	protected MapCanvas canvas;

	public void addListener(GenericObjectListener.Listener target)
		{
		listener.addListener(target);
		}

	public void setCanvas(MapCanvas canvas)
		{
		this.canvas = canvas;
		}

	protected void broadcast()
		{
		listener.broadcast(this, null);
		}

	public void mousePressed(MouseEvent e, double worldX, double worldY) {}
	public void mouseDragged(MouseEvent e, double worldX, double worldY) {}
	public void mouseReleased(MouseEvent e, double worldX, double worldY) {}
	public void mouseClicked(MouseEvent e, double worldX, double worldY) {}
	public void mouseMoved(MouseEvent e, double worldX, double worldY) {}
	public void keyPressed(KeyEvent e, double worldX, double worldY) {}
	}
