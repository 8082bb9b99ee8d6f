package com.BrasaLin.Math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LineFitTest
{
	// SegyImporter snaps traces onto the fitted line: along-line distance from x = 0, signed distance across
	@Test
	public void fitsAndProjects()
	{
		LineFit fit = new LineFit();
		fit.addPoint(0, 1);
		fit.addPoint(2, 2);
		fit.addPoint(4, 3);
		fit.fit();
		assertEquals(0.5, fit.slope, 1e-12);
		assertEquals(1.0, fit.intercept, 1e-12);
		fit.project(2, 2);
		assertEquals(Math.sqrt(5.0), fit.distanceAlongLine, 1e-12);
		assertEquals(0.0, fit.localY, 1e-12);
		fit.project(0, 1 + Math.sqrt(1.25));
		assertEquals(1.0, fit.localY, 1e-12);
	}
}
