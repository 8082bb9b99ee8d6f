/*
 * Checks the frequency filters with default parameters on sine traces: one sine inside the pass
 * band must keep an RMS above 0.6, and one outside must drop below 0.05. RMS is taken over samples
 * 200 to 800, away from the trace ends. The noise test instead compares how rough a noisy trace is
 * before and after filtering.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.Test;

public class FilterWorkersTest
{
	@Test
	public void bandpassKeepsTheBandAndRemovesAnOutOfBandSine()
	{
		BandpassFilterWorker worker = new BandpassFilterWorker();
		worker.parameters = params();
		// At 2 ms sampling these are 20 Hz and 100 Hz sines.
		Ensemble out = run(worker, ensemble(2f, sine(1000, 20 * 0.002, 1), sine(1000, 100 * 0.002, 1)));
		assertTrue(rms(samples(out, 0), 200, 800) > 0.6);
		assertTrue(rms(samples(out, 1), 200, 800) < 0.05);
	}

	@Test
	public void lowPassFilterRemovesHighFrequencies()
	{
		FilterWorker worker = new FilterWorker();
		worker.parameters = params();
		// At 1 ms sampling these are 10 Hz and 250 Hz sines.
		Ensemble out = run(worker, ensemble(1f, sine(1000, 10 * 0.001, 1), sine(1000, 250 * 0.001, 1)));
		assertTrue(rms(samples(out, 0), 200, 800) > 0.6);
		assertTrue(rms(samples(out, 1), 200, 800) < 0.05);
	}

	/**
	 * Sums the absolute steps between neighbouring samples; an alternating ±0.5 term adds about 1
	 * per step, far more than the smooth sine.
	 */
	static double roughness(float[] a)
	{
		double s = 0;
		for (int i = 1; i < a.length; i++)
			s += Math.abs(a[i] - a[i - 1]);
		return s;
	}

	@Test
	public void fftNoiseFilterTakesTheNoiseOffAGather() throws Exception
	{
		FftNoiseFilterWorker worker = new FftNoiseFilterWorker();
		worker.parameters = params();
		float[][] traces = new float[6][];
		for (int t = 0; t < traces.length; t++)
			traces[t] = sine(200, 0.004, 1);
		for (int i = 0; i < 200; i++)
			traces[2][i] += (i % 2 == 0) ? 0.5f : -0.5f;
		Ensemble in = ensemble(4f, traces);
		// the gather header the worker groups by (its name is a hidden string, null here)
		Tools_Ensemble.setHeaderValue(in, null, null, 0, 1, 0);
		double before = roughness(traces[2]);
		Ensemble out = run(worker, in);
		// The filtered trace must be at least five times smoother than before.
		assertTrue(roughness(samples(out, 2)) < before / 5);
	}
}
