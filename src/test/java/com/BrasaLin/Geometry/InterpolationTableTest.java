/*
 * Checks that the interpolation table places coefficients by station id, refuses inputs that do
 * not match its stations, and can force a coefficient column to rise by degree. Coefficient arrays
 * line up with the given id array, not with the table's own row order. Copying back out also
 * checks each station's position against the table.
 */
package com.BrasaLin.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class InterpolationTableTest
{
	/**
	 * Row i gets the id, x = 100 * id and y = -id, so (100 * id, -id) is the position a later copy
	 * must pass for that station.
	 */
	static InterpolationTable stations(int... ids)
	{
		InterpolationTable table = new InterpolationTable(ids.length);
		for (int i = 0; i < ids.length; i++)
		{
			table.setId(i, ids[i]);
			table.setXValue(i, 100 * ids[i]);
			table.setYValue(i, -ids[i]);
		}
		return table;
	}

	/** Coefficients given by station id land on that station's row and are read back by id at its position. */
	@Test
	public void coefficientsFollowTheStationIds() throws Exception
	{
		InterpolationTable table = stations(5, 2, 9);
		int[] ids = { 9, 5, 2 };
		// Each row's id is written into a or b, so any table row shows which station it went to.
		float[][] b = { { 0, 90 }, { 0, 50 }, { 0, 20 } };
		float[][] a = { { 9, 0 }, { 5, 0 }, { 2, 0 } };
		float[][] zero = new float[3][2];
		table.loadCoefficients(1, ids, a, b, zero, zero, zero, zero);
		// Station 9 is table row 2, so it takes b's first row. Station 5 is row 0 and takes a's 5.
		assertEquals(90f, table.coeffB[2][1], 0f);
		assertEquals(5f, table.coeffA[0][0], 0f);
		assertEquals(-1, table.indexOf(7));

		int[] back = { 2, 9 };
		InterpolationTable two = stations(2, 9);
		// Here b's first two rows go to ids 2 and 9, so station 2 carries 90 and station 9 carries
		// 50.
		two.loadCoefficients(1, back, a, b, zero, zero, zero, zero);
		float[][] out = new float[2][2];
		// The positions (200, -2) and (900, -9) match stations 2 and 9, so the position check
		// passes.
		two.copyCoeffBAt(1, back, out, new double[] { 200, 900 }, new double[] { -2, -9 });
		assertEquals(90f, out[0][1], 0f);
		assertEquals(50f, out[1][1], 0f);
	}

	/** Wrong counts, unknown ids and moved stations are refused. */
	@Test
	public void mismatchedStationsAreRefused() throws Exception
	{
		InterpolationTable table = stations(1, 2);
		float[][] c = new float[2][1];
		// One id is given for two stations.
		try { table.loadCoefficients(0, new int[] { 1 }, c, c, c, c, c, c); fail(); } catch (Exception expected) {}
		// Id 3 is not a station in the table.
		try { table.loadCoefficients(0, new int[] { 1, 3 }, c, c, c, c, c, c); fail(); } catch (Exception expected) {}
		try { table.loadCoefficients(0, new int[] { 1, 2 }, null, c, c, c, c, c); fail(); } catch (Exception expected) {}
		table.loadCoefficients(0, new int[] { 1, 2 }, c, c, c, c, c, c);
		// An x of 201 does not match station 2's x of 200.
		try { table.copyCoeffBAt(0, new int[] { 1, 2 }, c, new double[] { 100, 201 }, new double[] { -1, -2 }); fail(); } catch (Exception expected) {}
		// Degree 1 is one above the degree 0 that was loaded.
		try { table.copyCoeffAAt(1, new int[] { 1, 2 }, c, new double[] { 100, 200 }, new double[] { -1, -2 }); fail(); } catch (Exception expected) {}
	}

	/** From the second degree on each coefficient is at least one above the one before; a shift adds to one degree. */
	@Test
	public void coefficientsAreMadeToRise() throws Exception
	{
		InterpolationTable table = stations(1);
		// The 3 is below 4 + 1, so it is raised to 5. The 10 is already above 5 + 1 and stays as
		// it is.
		float[][] b = { { 0, 4, 3, 10 } };
		float[][] z = new float[1][4];
		table.loadCoefficients(3, new int[] { 1 }, z, b, z, z, z, z);
		assertTrue(table.enforceMonotonicCoeffB());
		assertEquals(5f, table.coeffB[0][2], 0f);
		assertEquals(10f, table.coeffB[0][3], 0f);
		// The first call returned true because it changed a value. Nothing is left to raise now.
		assertFalse(table.enforceMonotonicCoeffB());
		// This adds 2.5 to the degree-3 coefficient: 10 + 2.5 = 12.5.
		table.addToCoeffB(3, 2.5);
		assertEquals(12.5f, table.coeffB[0][3], 0f);
	}
}
