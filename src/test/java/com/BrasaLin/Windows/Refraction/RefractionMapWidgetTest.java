/*
 * Checks, on a display, that the refraction map widget fits its view to the session grid and fills
 * the grid geometry with times once its value field is applied. The test puts a session on a temp
 * folder in place of the shared instance and gives it a 3 x 2 grid and a committed velocity model.
 * It then builds and paints the widget on the event thread and reads back the view and the grid
 * data, and the finally block restores the earlier instance.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.GLI.VelocityLayer;
import com.BrasaLin.Refraction.GLI.VelocityModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class RefractionMapWidgetTest
{
	@Test
	public void runFillsTheGridWithTwoWayTimesToTheDepth() throws Exception
	{
		// Skipped on headless machines, since the widget is built and painted.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The shared session is kept so the finally block can put it back.
		RefractionSession open = RefractionSession.getInstance();
		RefractionSession session = new RefractionSession(Files.createTempDirectory("map").toString(), false);
		RefractionSession.setInstance(session);
		try
		{
			session.getGrid3D().setBinCounts(3, 2);
			// 10 m at 500 m/s over 2000 m/s (as in VelocityModelTest): 20 m down is 25 ms one way
			double intercept = 20.0 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 2000.0 / 2000.0) * 1000.0;
			VelocityLayer layer = session.getVelocityLayer();
			layer.selectModel(30, 20, 0, 300);
			VelocityModel model = layer.getModel();
			// These picks rise 50 ms for every 100 m, a 2000 m/s slope. The next call's picks rise
			// 100 ms over 50 m either side of zero, a 500 m/s slope.
			model.setPicks(new double[] {400, 300, 200}, new double[] {intercept + 200, intercept + 150, intercept + 100}, false);
			model.setPicks(new double[] {-50, 0, 50}, new double[] {100, 0, 100}, false);
			layer.commitModel();

			// A one-element array carries the view out of the lambda, which can only capture
			// effectively final locals.
			PlotView[] view = new PlotView[1];
			SwingUtilities.invokeAndWait(() -> {
				RefractionMapWidget widget = new RefractionMapWidget();
				// A depth of 20 m, so the 25 ms one-way time doubles to the 50 ms expected in
				// every cell below.
				widget.valueField.setText("20");
				widget.actionPerformed(null);
				MapCanvas canvas = widget.mapWidget.getCanvas();
				// The canvas needs a size and one paint into an offscreen image before its view is
				// read.
				canvas.setSize(200, 200);
				canvas.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
				view[0] = canvas.getView();
			});
			// painted, the map is fitted to the grid's 3 x 2 bins of 25 m (from -12.5 m), with its 5 % margins
			assertEquals(-12.5 - 0.05 * 75, view[0].getViewX(), 1e-9);
			// Worked: 3 bins of 25 m give 75 m, so the left edge is -12.5 - 3.75 = -16.25 and the
			// width is 82.5. The 50 m height becomes 55.
			assertEquals(1.1 * 75, view[0].getViewWidth(), 1e-9);
			assertEquals(1.1 * 50, view[0].getViewHeight(), 1e-9);
			float[][] times = session.getGridGeometry().getData();
			// One row per bin along the first count of 3.
			assertEquals(3, times.length);
			for (float[] row : times)
				for (float t : row) assertEquals(50f, t, 1e-3f);
		}
		finally
		{
			// Restores the earlier shared session even when an assertion fails.
			RefractionSession.setInstance(open);
		}
	}
}
