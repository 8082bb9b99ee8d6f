package com.BrasaLin.Math.Filter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BandpassFilterTest
{
	static double rms(float[] s)
	{
		double sum = 0.0;
		for (int i = 200; i < s.length - 200; i++)
			sum += s[i] * s[i];
		return Math.sqrt(sum / (s.length - 400));
	}

	static float[] sine(double hz)
	{
		float[] s = new float[1000];
		for (int i = 0; i < s.length; i++)
			s[i] = (float) Math.sin(2.0 * Math.PI * hz * i * 0.002);
		return s;
	}

	// as BandpassFilterWorker sets it up: 5-10-35-45 Hz band, 2 ms samples, taper 21
	@Test
	public void passesTheBandAndStopsTheRest()
	{
		BandpassParams params = new BandpassParams();
		BandpassFilter filter = new BandpassFilter();
		filter.setParams(params);
		params.setFrequencies(5f, 10f, 35f, 45f);
		filter.setTaper(21);
		filter.setSampleInterval(2f);
		float[] inBand = sine(20.0), above = sine(100.0);
		filter.apply(inBand, inBand.length);
		filter.apply(above, above.length);
		assertTrue(rms(inBand) > 0.6);
		assertTrue(rms(above) < 0.05);
	}
}
