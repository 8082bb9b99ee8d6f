package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.MouseEvent;
import java.util.Arrays;

// Draws a model profile when editable: clicks add points (world x, y), the cursor follows the mouse, a double
// click ends the edit and hands the points over as the profile (offsets and elevations).
public class ModelEditHandler extends CanvasEventHandler
	{
	public boolean editable, editing;
	public int pointCount;
	public double[] pointX = new double[0], pointY = new double[0];
	public double cursorX, cursorY;
	public int profileCount;
	public double[] profileOffsets = new double[0], profileElevations = new double[0];

	public void mouseClicked(MouseEvent e, double worldX, double worldY)
		{
		if (!editable)
			return;
		if (e.getClickCount() > 1)
			{
			editing = false;
			profileCount = pointCount;
			profileOffsets = Arrays.copyOf(pointX, pointCount);
			profileElevations = Arrays.copyOf(pointY, pointCount);
			pointCount = 0;
			broadcast();
			return;
			}
		editing = true;
		pointX = Arrays.copyOf(pointX, pointCount + 1);
		pointY = Arrays.copyOf(pointY, pointCount + 1);
		pointX[pointCount] = worldX;
		pointY[pointCount] = worldY;
		pointCount++;
		broadcast();
		}

	public void mouseMoved(MouseEvent e, double worldX, double worldY)
		{
		cursorX = worldX;
		cursorY = worldY;
		if (editing)
			broadcast();
		}
	}
