package com.BrasaLin.Ensemble.Worker;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Ensemble.Worker.Geometry.GeometryOptimizer;
import com.BrasaLin.Ensemble.Worker.Picker.DifferenceStatsWriter;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

	/** Samples of the local maxima over level. */
	static List<Integer> events(float[] a, float level)
	{
		List<Integer> at = new ArrayList<Integer>();
		for (int i = 0; i < a.length; i++)
			if (a[i] > level && (i == 0 || a[i] > a[i - 1]) && (i + 1 == a.length || a[i] > a[i + 1]))
				at.add(i);
		return at;
	}

	@Test
	public void syntheticEnsembleWorkerWritesTheDirectAndRefractedArrivalsOfItsShot() throws Exception
	{
		// the worker's names apart from its creator's
		String[] w = kept.table(SyntheticEnsembleWorker.class, "stringTable");
		for (int i = 0; i < w.length; i++)
			w[i] = "w" + i;
		String[] c = kept.names(SyntheticCreator.class, "strings");
		// the creator's shot and receiver coordinates and the offset it reads back are the entries the library's
		// offset tool (Tools_Ensemble.computeAzimuthAndOffset, called by the creator) reads and writes
		c[44] = Tools_Ensemble.groupSource;
		c[0] = Tools_Ensemble.groupReceiver;
		c[14] = c[32] = Tools_Ensemble.keyX;
		c[17] = c[24] = Tools_Ensemble.keyY;
		c[36] = Tools_Ensemble.groupTrace;
		c[48] = Tools_Ensemble.keyOffset;
		SyntheticEnsembleWorker source = new SyntheticEnsembleWorker();
		// one shot amid a 3 x 3 receiver grid of 100 m, the data written
		source.parameters.int_put(c[28], 1);
		source.parameters.int_put(c[1], 9);
		source.parameters.int_put(c[49], 9);
		source.parameters.double_put(c[26], 100);
		source.parameters.double_put(c[21], 100);
		source.parameters.bool_put(w[12], true);
		source.editorWidget();
		assertTrue(source.prepareSource());
		assertTrue(source.hasMoreEnsembles());
		Ensemble gather = source.nextEnsemble();
		assertEquals(9, gather.traceCount());
		int offset = gather.dictionary().getEntryIndex(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset);
		assertEquals(Math.hypot(100, 100), gather.trace(0).header().getDouble(offset), 1e-6);
		assertEquals(0, gather.trace(4).header().getDouble(offset), 1e-6);
		// direct arrival at 3000 m/s, then the refractions at 5000, 7000 and 9000 m/s below 300 m layers (4 ms samples)
		assertEquals("[12, 47, 71, 89]", events(samples(gather, 0), 50f).toString());
		assertEquals("[0, 40, 66, 86]", events(samples(gather, 4), 50f).toString());
		assertTrue(!source.hasMoreEnsembles());
	}

	@Test
	public void syntheticTraceWorker2TapersTheVelocityOverTheProjectColumnRange() throws Exception
	{
		String[] id = kept.names(SyntheticTraceWorker2.class, "id");
		RefractionSession session = openProject(folder.getRoot().getPath(), Tools_Ensemble.keyInline, 1);
		try
		{
			// the column whose range over shots and receivers (0 to 1000) the velocity tapers across
			for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			{
				int column = table.column_append(id[42], DataType.Double);
				table.putDouble(table.row_increment(), column, table == session.shotTable() ? 0 : 1000);
			}
			SyntheticTraceWorker2 worker = new SyntheticTraceWorker2();
			worker.parameters.int_put(id[55], 1);
			worker.parameters.double_put(id[11], 200);
			worker.parameters.double_put(id[32], 600);
			worker.parameters.string_put(id[1], "p1");
			worker.parameters.string_put(id[53], "p2");
			Ensemble in = ensemble(4f, new float[1], new float[1], new float[1]);
			// the centre of each trace: the mean of its two entries
			header(in, id[30], id[58], DataType.Double, 0, 400, 1000);
			header(in, id[23], id[58], DataType.Double, 0, 600, 1000);
			for (String[] entry : new String[][] { { id[26], id[49] }, { id[29], id[14] }, { id[3], id[7] }, { id[50], id[7] },
					{ id[23], "p1" }, { id[30], "p1" }, { id[23], "p2" }, { id[30], "p2" }, { id[29], id[51] } })
				header(in, entry[0], entry[1], DataType.Double, 0, 0, 0);
			Ensemble out = run(worker, in);
			// 200 ms up to a quarter into the range, 600 ms from three quarters on, between them linear
			assertEquals(250, samples(out, 0).length);
			assertEquals(50, peak(samples(out, 0)));
			assertEquals(100, peak(samples(out, 1)));
			assertEquals(150, peak(samples(out, 2)));
		}
		finally
		{
			RefractionSession.setInstance(null);
		}
	}
}
