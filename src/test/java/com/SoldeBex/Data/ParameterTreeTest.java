package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParameterTreeTest
{
	// FftNoiseFilterWorker reads its times, window and threshold so: a stored value outside the range is held to it
	@Test
	public void aStoredValueOutsideTheRangeIsHeldToIt()
	{
		ParameterTree p = new ParameterTree();
		p.double_put("start", 50.0);
		p.double_put("end", 100.0);
		assertEquals(0.0, p.double_get_range("start", -300.0, -2000.0, 0.0), 0);
		assertEquals(200.0, p.double_get_range("end", 500.0, 200.0, 2000.0), 0);
	}
}
