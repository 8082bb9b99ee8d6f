/*
 * Checks that a StackWindow made for a fresh project session gets a two-step default worker
 * sequence: an AgcWorker first, then an RmsWorker.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class StackSequenceTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** A new project's stack window gains its gathers with AGC and then scales each trace to an RMS of one. */
	@Test
	public void theDefaultSequenceIsAgcThenRms() throws Exception
	{
		// Constructing a window throws HeadlessException without a display, so the test is skipped
		// rather than failed in a headless run.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(new RefractionSession(Files.createTempDirectory("stack").toString(), false));
		StackWindow window = new StackWindow();
		assertEquals(2, window.worker.size());
		assertTrue(window.worker.worker(0) instanceof AgcWorker);
		assertTrue(window.worker.worker(1) instanceof RmsWorker);
	}
}
