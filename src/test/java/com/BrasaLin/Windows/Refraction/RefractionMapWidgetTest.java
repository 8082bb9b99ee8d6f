package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.GLI.VelocityLayer;
import com.BrasaLin.Refraction.GLI.VelocityModel;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class RefractionMapWidgetTest
{
	@Test
	public void runFillsTheGridWithTwoWayTimesToTheDepth() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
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
			model.setPicks(new double[] {400, 300, 200}, new double[] {intercept + 200, intercept + 150, intercept + 100}, false);
			model.setPicks(new double[] {-50, 0, 50}, new double[] {100, 0, 100}, false);
			layer.commitModel();

			SwingUtilities.invokeAndWait(() -> {
				RefractionMapWidget widget = new RefractionMapWidget();
				widget.valueField.setText("20");
				widget.actionPerformed(null);
			});
			float[][] times = session.getGridGeometry().getData();
			assertEquals(3, times.length);
			for (float[] row : times)
				for (float t : row) assertEquals(50f, t, 1e-3f);
		}
		finally
		{
			RefractionSession.setInstance(open);
		}
	}
}
