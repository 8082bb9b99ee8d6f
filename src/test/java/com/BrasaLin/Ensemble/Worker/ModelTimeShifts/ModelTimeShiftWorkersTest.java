package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.GLI.VelocityLayer;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelTimeShiftWorkersTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void hybridShiftRemovesTheGliDelaysAndTheOffsetTime() throws Exception
	{
		RefractionSession session = openProject(folder.getRoot().getPath(), Tools_Ensemble.keyInline, 1);
		try
		{
			// 10 m at 500 m/s over 2000 m/s: 15 ms delay at each station (as in the GLI model test)
			double intercept = 20.0 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 2000.0 / 2000.0) * 1000.0;
			VelocityLayer layer = session.getVelocityLayer();
			layer.selectModel(150, 200, 0, 300);
			layer.getModel().setPicks(new double[] { 400, 300, 200 }, new double[] { intercept + 200, intercept + 150, intercept + 100 }, false);
			layer.getModel().setPicks(new double[] { -50, 0, 50 }, new double[] { 100, 0, 100 }, false);
			layer.commitModel();
			Ensemble in = ensemble(2f, new float[10]);
			Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupSource, Tools_Ensemble.keyX, 100f);
			Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX, 200f);
			Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupSource, Tools_Ensemble.keyY, 200f);
			Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY, 200f);
			HybridTimeShiftWorker worker = new HybridTimeShiftWorker();
			worker.parameters = params();
			Ensemble out = run(worker, in);
			// the delays of both stations and 100 m at the direct-wave velocity, removed
			assertEquals(-(15 + 15 + 100 / 0.5), out.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3);
		}
		finally
		{
			RefractionSession.setInstance(null);
		}
	}
}
