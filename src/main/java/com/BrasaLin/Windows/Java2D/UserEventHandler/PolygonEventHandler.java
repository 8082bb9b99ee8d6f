package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

// Draws a polygon with the mouse while enabled: each click adds a world point, a double click closes it.
// dragging is true while the button is held; the first click after closing starts a new polygon.
public class PolygonEventHandler extends CanvasEventHandler implements Paintable
	{
	public boolean enabled;
	public boolean closed;
	public boolean dragging;
	protected ArrayList<double[]> points = new ArrayList<>();

	public void mousePressed(MouseEvent e, double worldX, double worldY)
		{
		if (enabled)
			dragging = true;
		}

	public void mouseReleased(MouseEvent e, double worldX, double worldY)
		{
		dragging = false;
		}

	public void mouseClicked(MouseEvent e, double worldX, double worldY)
		{
		if (!enabled)
			return;
		if (closed)
			{
			points.clear();
			closed = false;
			}
		if (e.getClickCount() > 1)
			closed = true;
		else
			points.add(new double[] {worldX, worldY});
		broadcast();
		}

	public int getPointCount()
		{
		return points.size();
		}

	public double getX(int index)
		{
		return points.get(index)[0];
		}

	public double getY(int index)
		{
		return points.get(index)[1];
		}

	public void paint(Graphics2D g, PlotView view)
		{
		g.setColor(Color.magenta);
		for (int i = 1; i < points.size() + (closed ? 1 : 0); i++)
			{
			double[] a = points.get(i - 1), b = points.get(i % points.size());
			g.drawLine((int) view.toPixelX(a[0]), (int) view.toPixelY(a[1]), (int) view.toPixelX(b[0]), (int) view.toPixelY(b[1]));
			}
		}
	}
