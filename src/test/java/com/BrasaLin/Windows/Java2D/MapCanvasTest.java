/*
 * Exercises MapCanvas's conversion of a mouse click into world coordinates under both view modes
 * and after a horizontal range change. It also checks MutePolygon's point containment for a
 * concave shape, for a shape of only two vertices, and after loading a malformed file.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class MapCanvasTest
{
	@Test
	public void clickIsReportedInWorldCoordinatesOfTheView()
	{
		MapCanvas canvas = new MapCanvas();
		canvas.setSize(200, 100);
		canvas.getView().setView(0, 0, 1000, 500);
		canvas.getView().setMode(PlotView.PlotViewMode.Inverted);
		ClickHandler handler = new ClickHandler(MouseEvent.BUTTON1);
		Object[] reported = new Object[1];
		handler.addListener((origin, message) -> reported[0] = origin);
		canvas.addEventHandler(handler);

		// Trace: the canvas is 200 by 100 pixels over a view 1000 by 500 wide, so one pixel is 5
		// world units each way; x = 50 * 5 = 250, and in Inverted mode y = 20 * 5 = 100.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 20, 1, false, MouseEvent.BUTTON1));
		assertSame(handler, reported[0]);
		assertEquals(250, handler.worldX, 1e-9);
		assertEquals(100, handler.worldY, 1e-9);

		canvas.getView().setMode(PlotView.PlotViewMode.Normal);
		// In Normal mode y counts up from the bottom of the view: 500 - 20 * 5 = 400.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 20, 1, false, MouseEvent.BUTTON1));
		assertEquals(400, handler.worldY, 1e-9);

		// After the call, the view's left edge sits at the range's lower bound.
		canvas.getView().setHorizontalRange(100, 300, true);
		assertEquals(100, canvas.getView().getViewX(), 1e-9);
	}

	@Test
	public void polygonContainsOnlyItsInside() throws Exception
	{
		MutePolygon polygon = new MutePolygon();
		// The six vertices make an L shape: the 10 by 5 lower strip plus the 5 by 5 square over x
		// 5..10, so (7, 8) is inside while (2, 8) lies in the empty upper-left notch.
		polygon.xValues = new double[] {0, 10, 10, 5, 5, 0};
		polygon.yValues = new double[] {0, 0, 10, 10, 5, 5};
		assertTrue(polygon.contains(2, 2));
		assertTrue(polygon.contains(7, 8));
		assertFalse(polygon.contains(2, 8));
		assertFalse(polygon.contains(11, 2));

		// Two vertices enclose no area, so even a point on the segment between them is outside.
		polygon.xValues = new double[] {0, 10};
		polygon.yValues = new double[] {0, 10};
		assertFalse(polygon.contains(5, 5));

		// a file with a line of one number is not loaded: the polygon keeps its shape
		polygon.xValues = new double[] {0, 10, 10, 0};
		polygon.yValues = new double[] {0, 0, 10, 10};
		Path file = Files.createTempFile("polygon", ".txt");
		Files.write(file, "0 0\n10 0\n10\n0 10\n".getBytes());
		polygon.load(file.toString());
		assertTrue(polygon.contains(2, 2));
	}
}
