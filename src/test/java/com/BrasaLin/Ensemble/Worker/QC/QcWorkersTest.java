/*
 * Runs three quality-control workers on small synthetic traces through the shared sequence runner
 * and checks that each worker's flags or measures separate the clean trace from the odd one. Where
 * a worker writes a measure, the test reads it from the last dictionary entry.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.Test;

public class QcWorkersTest
{
	/**
	 * Signs alternate +1, -1, so the trace swings at half the sample rate, which is the fastest
	 * change a sampled trace can hold.
	 */
	static float[] alternating(int n)
	{
		float[] a = new float[n];
		for (int i = 0; i < n; i++)
			a[i] = (i % 2 == 0) ? 1f : -1f;
		return a;
	}

	@Test
	public void dcBiasFlagsATraceOffZero() throws Exception
	{
		DcBiasWorker worker = new DcBiasWorker();
		// A parameter read whose default is 150.0 answers 50.0 here, and every other read keeps
		// its default.
		worker.parameters = params("150.0", "50.0");
		Ensemble out = run(worker, ensemble(1f, constant(100, 2f), sine(100, 0.05, 2)));
		assertTrue(out.trace(0).dcBiasFlag);
		assertFalse(out.trace(1).dcBiasFlag);
		assertEquals(100.0, out.trace(0).header().getDouble(out.dictionary().size() - 1), 1e-4);
	}

	@Test
	public void frequencySpikeIsHighForAPureToneAndLowForNoise() throws Exception
	{
		Ensemble out = run(new FrequencySpikeWorker(), ensemble(1f, sine(1024, 0.125, 1), spike(1024, 100)));
		// The worker's measure is the last header entry added to the dictionary.
		int key = out.dictionary().size() - 1;
		assertTrue(out.trace(0).header().getDouble(key) > 100);
		// A single spike has a flat spectrum, so no frequency stands above the rest and the
		// measure is 1.
		assertEquals(1.0, out.trace(1).header().getDouble(key), 1e-3);
	}

	@Test
	public void noiseLevelFlagsTheNoisyTraceOnly()
	{
		NoiseLevelWorker worker = new NoiseLevelWorker();
		worker.parameters = params();
		// At 0.0005 cycles per sample, the sine makes only 0.3 of a cycle over 600 samples, which
		// is smooth next to the alternating trace.
		Ensemble out = run(worker, ensemble(1f, sine(600, 0.0005, 1), alternating(600)));
		assertFalse(out.trace(0).noiseFlag);
		assertTrue(out.trace(1).noiseFlag);
	}
}
