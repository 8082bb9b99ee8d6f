/*
 * Builds a project session in a temporary folder with three receivers carrying a 5 ms delay,
 * installs it as the shared session with delay times switched on, then runs the delay time
 * estimator on a one-shot gather of three traces and checks the shot delay and the predicted
 * shift. The previous session is put back in the finally block, and the KeptState rule restores
 * the delay-times flag.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

public class DelayTimeEstimatorTest
{
	@Rule
	public KeptState kept = new KeptState();

	// a shot gather whose picks are offset / 2000 m/s plus a 10 ms shot and 5 ms receiver delay (the receivers',
	// delay times on, from the receiver table): the first estimate finds the shot's delay on the refractor and no
	// geometry error
	@Test
	public void estimatesTheShotDelayOfAGather() throws Exception
	{
		RefractionSession before = RefractionSession.getInstance();
		File dir = Files.createTempDirectory("estimate").toFile();
		Files.write(new File(dir, "DelayModel").toPath(), "0 0 100\n".getBytes());
		RefractionSession session = new RefractionSession(dir.getPath(), false);
		Table_Abstract receivers = session.receiverTable();
		receivers.column_append("ID", DataType.Int);
		receivers.column_append("DT1", DataType.Float);
		// Receiver stations 200, 300 and 400 match the receiver station each trace gets below, so
		// every trace has a row whose DT1 is 5.
		for (int x = 200; x <= 400; x += 100)
		{
			int r = receivers.row_increment();
			receivers.putInt(r, 0, x);
			receivers.putFloat(r, 1, 5);
		}
		RefractionSession.setInstance(session);
		kept.set(SharedApplicationData.class, "delayTimesOn", true);
		try
		{
			Ensemble gather = new Ensemble();
			EnsembleHeaderDictionary d = gather.dictionary();
			int station = d.addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyStation, DataType.Int);
			int rx = d.addEntry(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX, DataType.Double);
			int[] zero = { d.addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyX, DataType.Double),
				d.addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyY, DataType.Double),
				d.addEntry(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY, DataType.Double),
				d.addEntry(Tools_Ensemble.groupTrace, Tools_Ensemble.keyAzimuth, DataType.Double),
				// the header corrections and the pick, under the names the estimator asks for here
				d.addEntry(null, null, DataType.Float), d.addEntry(null, "", DataType.Float) };
			int pick = d.addEntry(null, "Pick", DataType.Float);
			int sv = d.addEntry(Tools_Ensemble.groupSource, "Vel1", DataType.Float);
			int rv = d.addEntry(Tools_Ensemble.groupReceiver, "Vel1", DataType.Float);
			int receiver = d.addEntry(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyStation, DataType.Int);
			for (int x = 200; x <= 400; x += 100)
			{
				EnsembleTrace trace = gather.addTrace();
				trace.data().insertArray(new float[] { 0 }, 1);
				Column_Abstract h = trace.header();
				// Zeroing source X and Y and receiver Y puts the source at the origin, so each
				// trace's receiver X equals the distance x its pick was built from.
				for (int z : zero) h.putDouble(z, 0);
				h.putInt(station, 11);
				h.putDouble(rx, x);
				h.putFloat(sv, 2000);
				h.putFloat(rv, 2000);
				h.putInt(receiver, x);
				// At 2000 m/s a distance of x metres takes x / 2 ms, so for x = 200 the pick is
				// 100 + 15 = 115 ms: the 10 ms shot delay plus the 5 ms receiver delay.
				h.putFloat(pick, x / 2f + 15);
			}
			DelayTimeEstimator.getInstance().computeDelayTimes(false, gather, "Pick");
			// With every pick exactly on the 2000 m/s line, the entry at index 1 of the source
			// delays is expected to equal the 10 ms shot delay, with no coordinate shift.
			assertEquals(10, gather.trace(0).geometryErrorData().sourceDelays[1], 1e-3);
			assertTrue(gather.predictedCoordinates().valid);
			assertEquals(0, gather.predictedCoordinates().shiftX, 1e-6);
		}
		finally { RefractionSession.setInstance(before); }
	}
}
