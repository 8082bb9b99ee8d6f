package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

// A drag from start to end in world coordinates, drawn as a line while it lasts; Escape cancels it.
// angle is the direction of the drag in radians.
public class RangeEventHandler extends CanvasEventHandler implements Paintable
	{
	public double startX, startY, endX, endY;
	public double angle;
	public boolean dragging, cancelled;
	// counts the updates of the current drag
	public int pickedIndex;

	public void mousePressed(MouseEvent e, double worldX, double worldY)
		{
		startX = endX = worldX;
		startY = endY = worldY;
		dragging = true;
		cancelled = false;
		pickedIndex = 0;
		}

	public void mouseDragged(MouseEvent e, double worldX, double worldY)
		{
		if (!dragging)
			return;
		endX = worldX;
		endY = worldY;
		angle = Math.atan2(endY - startY, endX - startX);
		pickedIndex++;
		broadcast();
		}

	public void mouseReleased(MouseEvent e, double worldX, double worldY)
		{
		if (!dragging)
			return;
		dragging = false;
		broadcast();
		}

	public void keyPressed(KeyEvent e, double worldX, double worldY)
		{
		if (dragging && e.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
			dragging = false;
			cancelled = true;
			broadcast();
			}
		}

	public void paint(Graphics2D g, PlotView view)
		{
		if (!dragging)
			return;
		g.setColor(Color.red);
		g.drawLine((int) view.toPixelX(startX), (int) view.toPixelY(startY), (int) view.toPixelX(endX), (int) view.toPixelY(endY));
		}
	}
