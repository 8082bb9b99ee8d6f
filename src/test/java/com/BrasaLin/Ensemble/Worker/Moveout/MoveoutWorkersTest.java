/*
 * Checks the moveout workers on ramp traces whose sample i holds 4i, its own time in ms. A pure
 * shift therefore shows in the first-sample time, and a stretch shows in the sample values. The
 * trend and stack tests use the current session instance without opening a project. The trend test
 * removes the points it adds.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.MoveoutTrends;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MoveoutWorkersTest
{
	/** Traces at the offsets whose samples are their own times (a ramp), 4 ms apart. */
	static Ensemble atOffsets(double... offsets) throws Exception
	{
		Ensemble e = new Ensemble();
		// The offset entry is added to the dictionary once, and each trace then gets its own value
		// under it.
		int key = e.dictionary().addEntry(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset, DataType.Double);
		for (double offset : offsets)
		{
			float[] ramp = new float[300];
			for (int i = 0; i < ramp.length; i++)
				ramp[i] = 4f * i;
			e.addTrace().data().insertArray(ramp, ramp.length);
			// The 4 ms interval is set on each trace after its samples are inserted.
			e.trace(e.traceCount() - 1).data().setSampleInterval(4f);
			e.trace(e.traceCount() - 1).header().putDouble(key, offset);
		}
		return e;
	}

	static float start(Ensemble e, int trace)
	{
		return e.trace(trace).data().getFirstSampleCoord_WithShifts();
	}

	@Test
	public void linearMoveoutShiftsByOffsetOverVelocity() throws Exception
	{
		LinearMoveoutWorker worker = new LinearMoveoutWorker();
		worker.parameters = params("0.0", "1000.0");
		Ensemble out = run(worker, atOffsets(100, -300));
		// At 1000 m/s, 100 m gives 100 ms and -300 m gives 300 ms; both shifts are negative, so
		// the offset's magnitude is used.
		assertEquals(-100f, start(out, 0), 1e-3);
		assertEquals(-300f, start(out, 1), 1e-3);
	}

	@Test
	public void gravityLinearMoveoutShiftsByOffsetOverVelocity() throws Exception
	{
		com.BrasaLin.Ensemble.Worker.Gravity.LinearMoveoutWorker worker = new com.BrasaLin.Ensemble.Worker.Gravity.LinearMoveoutWorker();
		worker.parameters = params("0.0", "2000.0");
		// 500 m at 2000 m/s gives 250 ms.
		assertEquals(-250f, start(run(worker, atOffsets(500)), 0), 1e-3);
	}

	@Test
	public void normalMoveoutFlattensAHyperbola() throws Exception
	{
		MoveoutNormalCorrection worker = new MoveoutNormalCorrection();
		worker.parameters = params("0.0", "1000.0");
		float[] out = samples(run(worker, atOffsets(200)), 0);
		// At 1000 m/s and 200 m, output sample 150 (600 ms) takes the input time sqrt(600² + 200²)
		// ≈ 632.5 ms.
		assertEquals(Math.hypot(600, 200), out[150], 0.5);
	}

	@Test
	public void trendWorkersApplyAndRemoveTheProjectTrend() throws Exception
	{
		MoveoutTrends trends = RefractionSession.getInstance().getMoveoutTrends();
		// The trend line runs from 0 ms at 0 m to 400 ms at 1000 m, so it is 200 ms at 500 m.
		trends.points.add(new double[] { 0, 0 });
		trends.points.add(new double[] { 1000, 400 });
		try
		{
			MoveoutTrendWorker apply = new MoveoutTrendWorker();
			apply.parameters = params();
			assertEquals(-200f, start(run(apply, atOffsets(500)), 0), 1e-3);
			MoveoutTrendToggle remove = new MoveoutTrendToggle();
			remove.parameters = params();
			// The toggle shifts the other way by the same 200 ms.
			assertEquals(200f, start(run(remove, atOffsets(500)), 0), 1e-3);
		}
		finally
		{
			// The session is shared, so the points are removed even if an assertion fails.
			trends.points.clear();
		}
	}

	@Test
	public void stackPickerCorrectsByTheProjectStackVelocity() throws Exception
	{
		// The function file is removed when the JVM exits.
		File function = File.createTempFile("stack", ".txt");
		function.deleteOnExit();
		Files.write(function.toPath(), "0 0\n0 1000\n2000 1000\n".getBytes());
		RefractionSession.getInstance().getStackingMethods().getStack("velocity").addFile(function.getPath());
		Ensemble in = atOffsets(0);
		// The receiver lies 200 m from the source while the offset header stays 0, so the 200 m
		// the result needs must come from the coordinates.
		Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX, 200f);
		Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY, 0f);
		Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupSource, Tools_Ensemble.keyX, 0f);
		Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupSource, Tools_Ensemble.keyY, 0f);
		float[] out = samples(run(new MoveoutStackPicker(), in), 0);
		// Same result as normal moveout at 1000 m/s and 200 m: about 632.5 ms at 600 ms.
		assertEquals(Math.hypot(600, 200), out[150], 0.5);
	}
}
