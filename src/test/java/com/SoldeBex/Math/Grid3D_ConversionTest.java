package com.SoldeBex.Math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Grid3D_ConversionTest
{
	// a straight 2D line: six stations 50 m apart on 25 m bins span eleven bins along it and one across it
	@Test
	public void aStraightLineIsOneBinWide()
	{
		Grid3D_Conversion alongX = new Grid3D_Conversion(), alongY = new Grid3D_Conversion();
		for (int d = 0; d <= 250; d += 50)
		{
			alongX.addToRangeFinder(d, 0);
			alongY.addToRangeFinder(0, d);
		}
		assertEquals(11, alongX.numInline());
		assertEquals(1, alongX.numCrossline());
		assertEquals(1, alongY.numInline());
		assertEquals(11, alongY.numCrossline());
	}
}
