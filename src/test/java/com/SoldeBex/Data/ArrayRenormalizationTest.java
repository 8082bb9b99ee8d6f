package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ArrayRenormalizationTest
{
	protected static float[] growingSine(int n)
	{
		float[] a = new float[n];
		for (int i = 0; i < n; i++)
		{
			a[i] = (float) ((1 + i) * Math.sin(0.7 * i));
		}
		return a;
	}

	protected static double rms(float[] a, int from, int to)
	{
		double s = 0;
		for (int i = from; i < to; i++)
		{
			s += a[i] * a[i];
		}
		return Math.sqrt(s / (to - from));
	}

	@Test
	public void agcBalancesEarlyAndLateAmplitudes()
	{
		float[] a = growingSine(400);
		new ArrayRenormalization().applyAGC(a, 0, 40, ArrayRenormalization.AgcMethod.Center);
		assertEquals(1.0, rms(a, 20, 120), 0.15);
		assertEquals(1.0, rms(a, 280, 380), 0.15);
	}

	@Test
	public void bottomWindowIgnoresLaterSamplesAndZeroStaysZero()
	{
		float[] quiet = growingSine(100);
		float[] spiked = growingSine(100);
		spiked[80] = 1e6f;
		ArrayRenormalization r = new ArrayRenormalization();
		r.applyAGC(quiet, 0, 10, ArrayRenormalization.AgcMethod.Bottom);
		r.applyAGC(spiked, 0, 10, ArrayRenormalization.AgcMethod.Bottom);
		assertEquals(quiet[79], spiked[79], 0);
		assertNotEquals(quiet[80], spiked[80], 1e-3);

		float[] dead = new float[50];
		r.applyAGC(dead, 0, 10, ArrayRenormalization.AgcMethod.Center);
		assertEquals(0f, dead[25], 0);
	}
}
