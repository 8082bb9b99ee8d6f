/*
 * Runs an ensemble through a processing sequence of workers and checks that each worker's output
 * feeds the next. It also checks that a failing worker ends the run: the sequence returns null and
 * later workers are never reached.
 */
package com.SoldeBex.Ensemble.Worker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootWorker;
import com.BrasaLin.Ensemble.Worker.WorkerTests;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.Test;

public class EnsembleWorker_SequenceTest
{
	@Test
	public void runsTheEnsembleThroughEachWorkerInTurn()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new SquareRootWorker());
		sequence.add(new SquareRootWorker());
		Ensemble input = new Ensemble();
		// Two square roots take 16 to 4 to 2 and -81 to -9 to -3, so the sign is kept, while 0 and
		// 1 stay as they are.
		input.addTrace().data().insertArray(new float[] { 16f, -81f, 0f, 1f }, 4);

		Ensemble output = sequence.work(input);

		float[] samples = new float[4];
		output.trace(0).data().copyToArray(samples);
		assertArrayEquals(new float[] { 2f, -3f, 0f, 1f }, samples, 1e-6f);
		assertTrue(sequence.worker(1).workSucceeded);
	}

	@Test
	public void stopsAtAWorkerThatFailsAndRunsNoFurther() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		AgcWorker agc = new AgcWorker();
		// an AGC window under 4 ms is refused
		agc.parameters = WorkerTests.params("200.0", "2.0");
		SquareRootWorker next = new SquareRootWorker();
		sequence.add(agc);
		sequence.add(next);
		Ensemble input = new Ensemble();
		input.addTrace().data().insertArray(new float[] { 16f }, 1);

		assertNull(sequence.work(input));
		assertFalse(agc.workSucceeded);
		// The worker after the failing one has no output, which shows it never ran.
		assertNull(next.output(0));
	}
}
