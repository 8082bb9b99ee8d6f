/*
 * Checks the two stacking workers by planting spikes in otherwise silent traces and reading the
 * averaged sample at the spike's index. StackWorker groups traces by offset. TraceStacker averages
 * each trace with its neighbours, including when a neighbour is shorter than the trace itself.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.Test;

public class StackWorkersTest
{
	@Test
	public void stackAveragesTracesOfNearOffsets() throws Exception
	{
		float[] a = spike(50, 10), b = spike(50, 10), c = spike(50, 30);
		// Traces a and b share sample 10 with values 1 and 3, so their average is 2. Trace c's
		// spike sits at 30.
		b[10] = 3f;
		Ensemble in = ensemble(1f, a, b, c);
		int key = in.dictionary().addEntry(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset, DataType.Double);
		// Offsets 0 and 10 count as near each other. Offset 100 is far, so c stacks alone and
		// keeps its 1.
		double[] offsets = { 0, 10, 100 };
		for (int t = 0; t < 3; t++)
			in.trace(t).header().putDouble(key, offsets[t]);
		StackWorker worker = new StackWorker();
		worker.parameters = params();
		Ensemble out = run(worker, in);
		assertEquals(2f, samples(out, 0)[10], 1e-6f);
		// Both near traces receive the average, not just the first one.
		assertEquals(2f, samples(out, 1)[10], 1e-6f);
		assertEquals(1f, samples(out, 2)[30], 1e-6f);
	}

	@Test
	public void traceStackerAveragesEachTraceWithItsNeighbours() throws Exception
	{
		float[][] traces = new float[5][];
		for (int t = 0; t < 5; t++)
			traces[t] = new float[60];
		// Only the middle trace of five has a value: 3 at sample 20.
		traces[2][20] = 3f;
		Ensemble in = ensemble(1f, traces);
		// the bin header the traces are grouped by (a hidden string, as the worker's default names it)
		Tools_Ensemble.setHeaderValue(in, hidden(TraceStacker.class, "strings", 53), hidden(TraceStacker.class, "strings", 25), 0, 1, 0);
		TraceStacker worker = new TraceStacker();
		worker.parameters = params();
		Ensemble out = run(worker, in);
		// Trace 0 stays 0, while traces 1 to 3 each read 1, which is the spike of 3 spread over
		// three traces.
		assertEquals(0f, samples(out, 0)[20], 1e-5f);
		assertEquals(1f, samples(out, 1)[20], 1e-5f);
		assertEquals(1f, samples(out, 2)[20], 1e-5f);
		assertEquals(1f, samples(out, 3)[20], 1e-5f);
	}

	@Test
	public void traceStackerTakesNothingPastTheEndOfAShorterNeighbour() throws Exception
	{
		// The first trace is 80 samples long and the rest are 60, so sample 70 exists only in
		// trace 0.
		float[][] traces = { new float[80], new float[60], new float[60], new float[60], new float[60] };
		// The expected 2 is this 4 divided over two traces: trace 0 and its neighbour, which adds
		// nothing at sample 70.
		traces[0][70] = 4f;
		Ensemble in = ensemble(1f, traces);
		Tools_Ensemble.setHeaderValue(in, hidden(TraceStacker.class, "strings", 53), hidden(TraceStacker.class, "strings", 25), 0, 1, 0);
		TraceStacker worker = new TraceStacker();
		worker.parameters = params();
		// the long trace and its shorter neighbour, which has no sample there
		assertEquals(2f, samples(run(worker, in), 0)[70], 1e-5f);
	}
}
