/*
 * Runs each amplitude worker on small synthetic ensembles built with the WorkerTests helpers. Each
 * test checks a value that follows from the worker's scaling, such as an rms ratio, a single
 * sample or a sign. Every worker except RmsWorker gets its parameters from params before running.
 * For LogAmp, the editor widget is built before the run and its level slider is read afterwards.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.Test;

public class AmplitudeWorkersTest
{
	/**
	 * Scales sample i of the sine by 1 + i/10, so amplitude rises from 1 at sample 0 to 100.9 at
	 * sample 999.
	 */
	static float[] growingSine(int n)
	{
		float[] a = sine(n, 0.05, 1);
		for (int i = 0; i < n; i++)
			a[i] *= 1 + i / 10f;
		return a;
	}

	@Test
	public void agcFlattensAGrowingTrace()
	{
		AgcWorker worker = new AgcWorker();
		worker.parameters = params();
		float[] out = samples(run(worker, ensemble(1f, growingSine(1000))), 0);
		// An rms ratio near 1 between a late window and an early one shows the growth has been
		// evened out.
		assertEquals(1.0, rms(out, 700, 900) / rms(out, 100, 300), 0.15);
	}

	@Test
	public void powerRaisesEachSampleKeepingItsSign()
	{
		PowerWorker worker = new PowerWorker();
		worker.parameters = params("1.0", "2.0");
		float[] out = samples(run(worker, ensemble(1f, new float[] { 4f, -3f, 0.5f, 0f })), 0);
		// 4 becomes 16, -3 becomes -9 with its sign kept, 0.5 becomes 0.25, and 0 stays 0.
		assertArrayEquals(new float[] { 16f, -9f, 0.25f, 0f }, out, 1e-4f);
	}

	@Test
	public void amplitudeNormalizeDividesByTheWindowRms()
	{
		AmplitudeNormalizeWorker worker = new AmplitudeNormalizeWorker();
		worker.parameters = params();
		float[] in = sine(1000, 0.05, 10);
		float[] out = samples(run(worker, ensemble(1f, in)), 0);
		// The input has amplitude 10, yet the middle window ends near 1/1.02 rms, and a sample's
		// sign is unchanged.
		assertEquals(1 / 1.02, rms(out, 300, 700), 0.03);
		assertEquals(Math.signum(in[5]), Math.signum(out[5]), 0);
	}

	@Test
	public void logAmpGivesTheSameTraceForAnyAmplitude() throws Exception
	{
		LogAmpWorker worker = new LogAmpWorker();
		worker.parameters = params();
		worker.editorWidget();
		Ensemble out = run(worker, ensemble(1f, sine(600, 0.05, 1), sine(600, 0.05, 1000)));
		// Inputs of amplitude 1 and 1000 must give the same output to within 1e-3.
		assertArrayEquals(samples(out, 0), samples(out, 1), 1e-3f);
		// at the level the editor shows
		assertEquals(Math.log1p(Math.sqrt(2) / (0.01 * worker.levelSlider.getDoubleValue())), samples(out, 0)[5], 0.01);
	}

	@Test
	public void smoothedGainLowersLateSamplesByTheWindowShare()
	{
		SmoothedGainWorker worker = new SmoothedGainWorker();
		worker.parameters = params();
		float[] out = samples(run(worker, ensemble(1f, constant(200, 1f))), 0);
		assertEquals(1f, out[0], 0);
		// On a constant trace of 1, the first sample is untouched and the last is lowered to 0.25.
		assertEquals(0.25f, out[199], 1e-4f);
	}

	@Test
	public void thresholdClipCutsASpikeToThreeTimesTheMeanAmplitude()
	{
		ThresholdClipWorker worker = new ThresholdClipWorker();
		worker.parameters = params();
		float[] in = constant(100, 1f);
		in[50] = 100f;
		float[] out = samples(run(worker, ensemble(1f, in)), 0);
		// The spike of 100 is cut to about three times the mean absolute amplitude: (99 + 100)
		// over 100 samples is about 1.99, times 3 is about 5.97. Its neighbours stay at 1.
		assertEquals(3 * 199 / 100.01, out[50], 1e-3);
		assertEquals(1f, out[49], 0);
	}

	@Test
	public void rmsWorkerScalesEachTraceToUnitRms()
	{
		Ensemble out = run(new RmsWorker(), ensemble(1f, sine(400, 0.05, 4), constant(10, -5f)));
		assertEquals(1.0, rms(samples(out, 0), 0, 400), 1e-3);
		// The constant -5 trace has rms 5, so each of its samples scales to -1.
		assertEquals(-1f, samples(out, 1)[3], 1e-6f);
	}
}
