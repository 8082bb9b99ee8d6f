/*
 * Checks getGridDouble: a blank cell gives the default 2000, and 99999, above the upper limit
 * 5000, is clamped, with the clamped value written back into the grid's text field.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParameterManagerTest
{
	@Test
	public void gridDoubleFallsBackToDefaultAndKeepsWithinLimits()
	{
		ParameterManager manager = new ParameterManager(null);
		Parameter_Grid grid = manager.create_Parameter_Grid("g", "t");
		grid.addRow("depth", "depth", "");
		grid.addRow("velocity", "velocity", "99999");
		assertEquals(2000.0, manager.getGridDouble("g", "depth", 2000, 500, 5000), 0);
		assertEquals(5000.0, manager.getGridDouble("g", "velocity", 2000, 500, 5000), 0);
		assertEquals("5000.0", grid.fields.get("velocity").getText());
	}
}
