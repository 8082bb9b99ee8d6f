package com.BrasaLin.Action.Sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

public class SparseGatherSortActionTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** The project's traces (their samples from the compressed file) are sorted into gathers kept on disk, each at the
	 * bin (inline, crossline) the import wrote for it. */
	@Test
	public void sortsTheProjectsTracesIntoGathers() throws Exception
	{
		File project = Files.createTempDirectory("sort").toFile();
		Table_Memory rows = new Table_Memory();
		rows.column_append("FFID", DataType.Int);
		rows.column_append("Inline", DataType.Int);
		rows.column_append("Crossline", DataType.Int);
		Ensemble traces = new Ensemble();
		for (int i = 0; i < 2; i++)
		{
			rows.row_increment();
			rows.putInt(i, 0, 101 + i);
			rows.putInt(i, 1, 2 + 18 * i);
			float[] samples = { 10f * (i + 1), -5f, 2.5f };
			traces.addTrace().data().insertArray(samples, samples.length);
		}
		TestProjects.traceTable(project.getPath(), rows);
		TestProjects.compressedTraces(project, traces, 3);

		RefractionSession.setInstance(new RefractionSession(project.getPath(), false));
		try
		{
			kept.table(SparseGatherSortAction.class, "strings")[0] = "%d";
			assertTrue(new SparseGatherSortAction().execute(TestProjects.QUIET));
		}
		finally { RefractionSession.setInstance(null); }
		// inlines 2 and 20 of the default 25 m grid: bins at 50 m and 500 m
		SparseCmpGatherManager gathers = new SparseCmpGatherManager(project.getPath());
		assertEquals(2, gathers.size());
		Ensemble gather = new Ensemble();
		gathers.selectNearestCMP(500, 0, gather);
		assertEquals(1, gather.traceCount());
		float[] values = new float[3];
		gather.trace(0).data().copyToArray(values);
		assertEquals(20f, values[0], 0.2f);
	}

	/** Traces that carry the positions of their shot and receiver (the station tables' X and Y) keep them: the gather
	 * lies at the stations' midpoint, not at the centre of the traces' bin. */
	@Test
	public void keepsTheStationPositionsOfTheTraces() throws Exception
	{
		File project = Files.createTempDirectory("sort").toFile();
		DataType[] ints = { DataType.Int, DataType.Int, DataType.Int, DataType.Int };
		TestProjects.traceTable(project.getPath(), TestProjects.rows(new String[] { "shot", "receiver", "Inline", "Crossline" }, ints,
			new double[][] { { 1, 2, 2, 2 } }));
		Ensemble traces = new Ensemble();
		traces.addTrace().data().insertArray(new float[] { 1f, 2f, 3f }, 3);
		TestProjects.compressedTraces(project, traces, 3);
		RefractionSession session = new RefractionSession(project.getPath(), false);
		// shot 1 at (100, 200), receiver 2 at (400, 200)
		String[] columns = { "ID", Tools_Ensemble.keyX, Tools_Ensemble.keyY };
		DataType[] types = { DataType.Int, DataType.Double, DataType.Double };
		session.shotTable().append(TestProjects.rows(columns, types, new double[][] { { 1, 100, 200 } }));
		session.receiverTable().append(TestProjects.rows(columns, types, new double[][] { { 2, 400, 200 } }));
		RefractionSession.setInstance(session);
		try
		{
			kept.table(SparseGatherSortAction.class, "strings")[0] = "%d";
			assertTrue(new SparseGatherSortAction().execute(TestProjects.QUIET));
		}
		finally { RefractionSession.setInstance(null); }
		SparseCmpGatherManager gathers = new SparseCmpGatherManager(project.getPath());
		gathers.selectNearestCMP(0, 0, new Ensemble());
		assertEquals(250, gathers.selectedX, 1e-6);
		assertEquals(200, gathers.selectedY, 1e-6);
	}
}
