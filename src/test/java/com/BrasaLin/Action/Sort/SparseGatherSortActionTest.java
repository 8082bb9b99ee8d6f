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
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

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
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.dictionary = new Segy_Dictionary();
		exporter.filePath = new File(project, "in.sgy").getPath();
		exporter.sampleCount = 3;
		exporter.sampleInterval = 2f;
		exporter.prepareFile();
		exporter.appendEnsemble(traces);
		Segy segy = new Segy();
		segy.setFileName(exporter.filePath);
		segy.outputCompressedVersion(new File(project, project.getName() + ".csf").getPath(), 3);
		new File(exporter.filePath).delete();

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
