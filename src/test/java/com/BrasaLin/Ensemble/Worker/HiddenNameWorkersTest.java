package com.BrasaLin.Ensemble.Worker;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Ensemble.Worker.Geometry.GeometryOptimizer;
import com.BrasaLin.Ensemble.Worker.Picker.DifferenceStatsWriter;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Workers whose header names, parameter keys or formats are hidden strings: their tables hold distinct placeholders
 * s0, s1, ... here, so entries the code keeps apart stay apart. */
public class HiddenNameWorkersTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public KeptState kept = new KeptState();

	/** Puts the values into the trace headers under the entry (group, name). */
	static void header(Ensemble e, String group, String name, DataType type, double... values) throws Exception
	{
		int key = e.dictionary().addEntry(group, name, type);
		for (int t = 0; t < values.length; t++)
			e.trace(t).header().putDouble(key, values[t]);
	}

	@Test
	public void geometryOptimizerFindsTheCentreNearTheThickestReceiver() throws Exception
	{
		String[] s = kept.names(GeometryOptimizer.class, "strings");
		Ensemble in = ensemble(1f, new float[10], new float[10], new float[10]);
		// a receiver gather, with the coordinates the offset tools read
		Tools_Ensemble.setHeaderValue(in, Tools_Ensemble.groupReceiver, Tools_Ensemble.keyStation, 0, 7, 0);
		for (String group : new String[] { Tools_Ensemble.groupSource, Tools_Ensemble.groupReceiver })
			for (String key : new String[] { Tools_Ensemble.keyX, Tools_Ensemble.keyY })
				Tools_Ensemble.setHeaderFloat(in, group, key, 0f);
		// the worker's own entries: source at (1000, 2000), receivers, the thickness read at each, skip and reject flags
		header(in, s[5], s[7], DataType.Double, 1000, 1000, 1000);
		header(in, s[11], s[20], DataType.Double, 2000, 2000, 2000);
		header(in, s[3], s[0], DataType.Double, 1300, 0, 4000);
		header(in, s[26], s[6], DataType.Double, 1500, 0, 4000);
		header(in, s[2], s[21], DataType.Double, 5, 1, 1);
		header(in, s[26], s[9], DataType.Bool, 0, 0, 0);
		header(in, s[11], s[14], DataType.Bool, 0, 0, 0);
		openProject(folder.getRoot().getPath(), Tools_Ensemble.keyInline, 1);
		try
		{
			Ensemble out = run(new GeometryOptimizer(), in);
			assertTrue(out.centerFound);
			assertEquals(1300, out.centerX, 1e-6);
			assertEquals(1500, out.centerY, 1e-6);
			assertEquals(Math.hypot(300, 500), out.centerDistance, 1e-3);
			// the source is put back where it was
			assertEquals(1000, out.trace(0).header().getDouble(out.dictionary().getEntryIndex(s[5], s[7])), 0);
		}
		finally
		{
			RefractionSession.setInstance(null);
		}
	}

	@Test
	public void differenceStatsWriterWritesMinimumMaximumAndMeanOfTheDifferences() throws Exception
	{
		String[] s = kept.names(DifferenceStatsWriter.class, "strings");
		s[22] = "%s %s %s";
		File file = folder.newFile();
		DifferenceStatsWriter worker = new DifferenceStatsWriter();
		worker.parameters.string_put(s[2], "p1");
		worker.parameters.string_put(s[14], "p2");
		worker.parameters.string_put(s[28], file.getPath());
		Ensemble in = ensemble(1f, new float[4], new float[4], new float[4], new float[4]);
		header(in, s[3], "p1", DataType.Float, 10, 20, 30, 100);
		header(in, s[3], "p2", DataType.Float, 12, 15, 30, 0);
		// the last trace killed, not counted
		header(in, s[9], s[1], DataType.Bool, 0, 0, 0, 1);
		header(in, s[11], s[20], DataType.Bool, 0, 0, 0, 0);
		header(in, s[16], s[20], DataType.Bool, 0, 0, 0, 0);
		run(worker, in);
		assertEquals("0.0 5.0 " + 7 / 3.0, new String(Files.readAllBytes(file.toPath())).trim());
	}
}
