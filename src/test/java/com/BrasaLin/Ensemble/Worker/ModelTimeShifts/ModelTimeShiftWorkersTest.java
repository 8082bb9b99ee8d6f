/*
 * Checks that the model-based time shift workers move each trace's first sample back by the time
 * their model gives. The GLI and hybrid workers read a velocity model that gliModel commits to the
 * session. The model worker reads an eikonal model written into a folder and is compared against
 * the same solver run directly. Each test opens or installs a session and clears the instance in
 * finally, since the workers find the project through it.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;
import com.BrasaLin.Refraction.GLI.ModelSaveTask;
import com.BrasaLin.Refraction.GLI.VelocityLayer;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelTimeShiftWorkersTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public KeptState kept = new KeptState();

	/** 10 m at 500 m/s over 2000 m/s: 15 ms delay at each station (as in the GLI model test). */
	static void gliModel(RefractionSession session)
	{
		// 20 m times sqrt(1/500² − 1/2000²) s/m, in ms: about 38.73 ms.
		double intercept = 20.0 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 2000.0 / 2000.0) * 1000.0;
		VelocityLayer layer = session.getVelocityLayer();
		layer.selectModel(150, 200, 0, 300);
		// The first picks rise 50 ms per 100 m, a 2000 m/s refractor with that intercept; the
		// second picks are 100 ms at ±50 m, a 500 m/s direct wave.
		layer.getModel().setPicks(new double[] { 400, 300, 200 }, new double[] { intercept + 200, intercept + 150, intercept + 100 }, false);
		layer.getModel().setPicks(new double[] { -50, 0, 50 }, new double[] { 100, 0, 100 }, false);
		layer.commitModel();
	}

	@Test
	public void gliShiftRemovesTheSavedStationDelays() throws Exception
	{
		RefractionSession session = openProject(folder.getRoot().getPath(), Tools_Ensemble.keyInline, 1);
		try
		{
			gliModel(session);
			// a shot and a receiver numbered 0 at (150, 250)
			for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			{
				// Column 0 holds the id, and columns 1 and 2 hold X and Y; the shot and the
				// receiver get the same row.
				table.column_append("ID", DataType.Int);
				table.column_append(Tools_Ensemble.keyX, DataType.Double);
				table.column_append(Tools_Ensemble.keyY, DataType.Double);
				int row = table.row_increment();
				table.putInt(row, 0, 0);
				table.putDouble(row, 1, 150);
				table.putDouble(row, 2, 250);
			}
			ModelSaveTask save = session.getModelSaveTask();
			save.setOutputName("GLI");
			// The model must save before the worker runs; it is saved under the output name GLI.
			assertTrue(save.execute(null));
			Ensemble in = ensemble(2f, new float[10]);
			// the trace's shot and receiver numbers and its keep-time flags, under hidden names: all 0
			int[] pairs = { 14, 13, 17, 18, 17, 1, 10, 16, 23, 21, 23, 8 };
			// The list is read in pairs of group and name indices into the worker's hidden string
			// table, and each entry holds 0 in the single trace.
			for (int i = 0; i < pairs.length; i += 2)
				in.trace(0).header().putDouble(in.dictionary().addEntry(hidden(TimeShiftWorker.class, "stringTable", pairs[i]),
						hidden(TimeShiftWorker.class, "stringTable", pairs[i + 1]), DataType.Int), 0);
			TimeShiftWorker worker = new TimeShiftWorker();
			worker.parameters = params();
			Ensemble out = run(worker, in);
			// The shot and receiver delays of 15 ms each give a first sample at -30 ms.
			assertEquals(-30.0, out.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3);
			// with the names told apart, a gather without the shot numbers keeps its time and the work goes on
			kept.names(TimeShiftWorker.class, "stringTable");
			in = ensemble(2f, new float[10]);
			// Leaves out both entries whose group is hidden string 17.
			for (int i = 0; i < pairs.length; i += 2)
				if (pairs[i] != 17)
					in.trace(0).header().putDouble(in.dictionary().addEntry(hidden(TimeShiftWorker.class, "stringTable", pairs[i]),
							hidden(TimeShiftWorker.class, "stringTable", pairs[i + 1]), DataType.Int), 0);
			// No shift is applied and no exception is thrown.
			assertEquals(0.0, run(worker, in).trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3);
		}
		finally
		{
			RefractionSession.setInstance(null);
		}
	}

	@Test
	public void hybridShiftRemovesTheGliDelaysAndTheOffsetTime() throws Exception
	{
		// the project opened as Load opens it
		RefractionSession session = new RefractionSession(null, false);
		session.open(folder.getRoot().getPath());
		// The worker reaches the project through the instance, so the session is installed once it
		// is open.
		RefractionSession.setInstance(session);
		try
		{
			gliModel(session);
			Ensemble in = ensemble(2f, new float[10]);
			// Source at (100, 200) and receiver at (200, 200): an offset of 100 m.
			Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupSource, Tools_Ensemble.keyX, 100f);
			Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX, 200f);
			Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupSource, Tools_Ensemble.keyY, 200f);
			Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY, 200f);
			HybridTimeShiftWorker worker = new HybridTimeShiftWorker();
			worker.parameters = params();
			// Expected result: -(15 + 15 + 200) = -230 ms.
			Ensemble out = run(worker, in);
			// the delays of both stations and 100 m at the direct-wave velocity, removed
			assertEquals(-(15 + 15 + 100 / 0.5), out.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3);
		}
		finally
		{
			RefractionSession.setInstance(null);
		}
	}

	@Test
	public void modelShiftRemovesTheEikonalTravelTimeOfEachTrace() throws Exception
	{
		openProject(folder.getRoot().getPath(), Tools_Ensemble.keyInline, 1);
		try
		{
			File model = folder.newFolder("model");
			// top at 100 m, 10 m steps: 1000 m/s down to 50 m, 3000 m/s below
			Files.write(new File(model, "EikonalModel").toPath(), "100 10 11 1000 1000 1000 1000 1000 3000 3000 3000 3000 3000 3000".getBytes());
			Ensemble in = ensemble(2f, new float[10], new float[10]);
			Tools_Ensemble.setHeaderValue(in, Tools_Ensemble.groupSource, Tools_Ensemble.keyStation, 0, 7, 0);
			// source and receiver coordinates, elevation and depth under the header names the worker reads (hidden strings)
			int[] pairs = { 25, 22, 18, 10, 18, 24, 18, 0, 18, 7, 1, 15, 8, 6, 8, 3 };
			// Every listed entry holds 40 in both traces, so both traces share one source and
			// receiver position and must get the same shift.
			for (int i = 0; i < pairs.length; i += 2)
			{
				int key = in.dictionary().addEntry(hidden(ModelTimeShiftsWorker.class, "lookupStrings", pairs[i]),
						hidden(ModelTimeShiftsWorker.class, "lookupStrings", pairs[i + 1]), DataType.Double);
				in.trace(0).header().putDouble(key, 40);
				in.trace(1).header().putDouble(key, 40);
			}
			ModelTimeShiftsWorker worker = new ModelTimeShiftsWorker();
			// the model folder is read with an empty default
			worker.parameters = params("", model.getPath());
			Ensemble out = run(worker, in);
			// The expected time comes from a separate solver on the same folder and the same
			// values, so the test checks how the worker calls the solver, not the solver's
			// numbers.
			EikonalModel solver = new EikonalModel(model.getPath());
			solver.setSource(-9999, 40, 40, 40, 40, 0);
			float time = solver.travelTime(-9999, 40, 40, 40);
			assertEquals(-time, out.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3);
			assertEquals(-time, out.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-3);
			// Guards against both sides being zero, which would pass without any shift.
			assertTrue(time > 0);
		}
		finally
		{
			// Clears the session so no later test sees this project.
			RefractionSession.setInstance(null);
		}
	}
}
