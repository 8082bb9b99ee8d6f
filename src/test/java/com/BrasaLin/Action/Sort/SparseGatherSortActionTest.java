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

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

public class SparseGatherSortActionTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** The project's traces (their samples from the compressed file) are sorted into midpoint gathers kept on disk. */
	@Test
	public void sortsTheProjectsTracesIntoGathers() throws Exception
	{
		File project = Files.createTempDirectory("sort").toFile();
		Table_Memory rows = new Table_Memory();
		rows.column_append("FFID", DataType.Int);
		Ensemble traces = new Ensemble();
		for (int i = 0; i < 2; i++)
		{
			rows.row_increment();
			rows.putInt(i, 0, 101 + i);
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
		// without positions in the trace table both traces share one midpoint
		SparseCmpGatherManager gathers = new SparseCmpGatherManager(project.getPath());
		assertEquals(1, gathers.size());
		Ensemble gather = new Ensemble();
		gathers.selectNearestCMP(0, 0, gather);
		assertEquals(2, gather.traceCount());
		float[] values = new float[3];
		gather.trace(1).data().copyToArray(values);
		assertEquals(20f, values[0], 0.2f);
	}
}
