/*
 * Loads a one-point delay model and one pick into the shared session's model, runs DelayTimeWorker
 * on delayTimeGather, and reads the Horizon0 header it writes on each trace.
 */
package com.BrasaLin.Ensemble.Worker.DelayTime;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.Test;

public class DelayTimeWorkersTest
{
	@Test
	public void delayTimeWorkerModelsFirstBreaksFromVelocitiesAndDelays() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		// one control point: the refractor takes over from 100 m offset
		TestProjects.loadDelayModel(session.getDelayTimeCalculator().getModel(), "0 0 100\n");
		// The pick is committed before the worker runs. The second trace's expected 125 is the
		// first trace's 100 plus the pick's 10 plus a further 15.
		session.getModel().setPick(0, 0, 2000, 10);
		session.getModel().commit();
		try
		{
			DelayTimeWorker worker = new DelayTimeWorker();
			worker.parameters = params();
			Ensemble out = run(worker, delayTimeGather());
			int key = out.dictionary().getEntryIndex(Tools_Ensemble.groupTrace, "Horizon0");
			assertEquals(100f, out.trace(0).header().getFloat(key), 1e-4f);
			assertEquals(100f + 10f + 15f, out.trace(1).header().getFloat(key), 1e-4f);
		}
		finally
		{
			// Sets the session instance back to null after the run, pass or fail.
			RefractionSession.setInstance(null);
		}
	}
}
