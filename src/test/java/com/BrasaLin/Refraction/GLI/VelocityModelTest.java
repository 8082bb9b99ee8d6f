package com.BrasaLin.Refraction.GLI;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VelocityModelTest
{
	// 10 m at 500 m/s over a 2000 m/s refractor: its intercept gives the thickness, the station delay
	// (what the GLI statics remove) and the vertical time; the layer gives the delay of the nearest location
	@Test
	public void layersFromInterceptTimes()
	{
		double intercept = 20.0 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 2000.0 / 2000.0) * 1000.0;
		VelocityLayer layer = new VelocityLayer();
		layer.selectModel(100, 200, 0, 300);
		VelocityModel model = layer.getModel();
		model.setPicks(new double[] {400, 300, 200}, new double[] {intercept + 200, intercept + 150, intercept + 100}, false);
		model.setPicks(new double[] {-50, 0, 50}, new double[] {100, 0, 100}, false);
		layer.commitModel();
		assertEquals(10.0, model.thicknesses()[0], 1e-9);
		assertEquals(0.015, layer.delayAt(150, 250), 1e-12);
		assertEquals(0.025, model.timeToDepth(20), 1e-12);
	}
}
