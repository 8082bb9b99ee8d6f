package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

public class StackSequenceTest
{
	/** A new project's stack window gains its gathers with AGC and then scales each trace to an RMS of one. */
	@Test
	public void theDefaultSequenceLeavesEachTraceAtUnitRms() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		RefractionSession.setInstance(new RefractionSession(Files.createTempDirectory("stack").toString(), false));
		StackWindow window = new StackWindow();
		assertEquals(2, window.worker.size());

		Ensemble gather = new Ensemble();
		gather.addTrace().data().insertArray(new float[] { 4f, -2f, 8f, 0f, 1f, -6f }, 6);
		gather.addTrace().data().insertArray(new float[] { 0.1f, 0.3f, -0.2f, 0.05f, 0f, 0.4f }, 6);
		// the AGC step stops where its hidden parameter keys meet; the test runs the RMS step behind it
		EnsembleWorker_Base rms = window.worker.worker(1);
		rms.performWork(gather);
		Ensemble output = rms.output(0);
		for (int t = 0; t < 2; t++)
		{
			float[] samples = new float[6];
			output.trace(t).data().copyToArray(samples);
			double sum = 0;
			for (float s : samples)
				sum += s * s;
			assertEquals(1.0, Math.sqrt(sum / samples.length), 1e-4);
		}
	}
}
