/*
 * Checks the SEG-Y export and import workers and the shot source against real files and an open
 * project. The export test pushes two ensembles through a processing sequence and reads the one
 * output file back. The editor test saves a sample interval, builds the editor and reads it back.
 * The import test lists one file and drains the worker, and the shot test walks the project's shot
 * table. Static state the tests set is put back in finally blocks, so later tests start clean: the
 * sequence type and the session instance.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Ensemble.Worker.Import.ImportKind;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportExportWorkersTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void segyExportWritesEachEnsembleOfAProcessingRun() throws Exception
	{
		// The output file lives in the temporary folder, which the rule deletes after each test.
		String path = new File(folder.getRoot(), "out.sgy").getPath();
		SegyExportWorker worker = new SegyExportWorker();
		// the file name is read with an empty default
		worker.parameters = params("", path);
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(worker);
		// as a processing run sets it
		SequenceStatus.type = EnsembleWorker_Sequence.SequenceType.Processing;
		try
		{
			// The first ensemble has one trace and the second has two, so three traces in the file
			// show that the second call appends to the same file rather than starting a new one.
			sequence.work(ensemble(4f, new float[] { 1f, -2f, 0.5f }));
			sequence.work(ensemble(4f, new float[] { 3f }, new float[] { 0f, 0f, 7f }));
		}
		finally
		{
			SequenceStatus.type = null;
		}
		Segy segy = new Segy();
		segy.setFileName(path);
		assertTrue(segy.isFileOK());
		assertEquals(3, segy.traceCount());
		// The file holds 500 samples per trace although the inputs hold at most three, so the
		// read-back below also checks that the fourth sample is zero.
		assertEquals(500, segy.samplesPerTrace());
		Ensemble read = new Ensemble();
		segy.populateEnsemble(read, 0, 3, true, false);
		assertArrayEquals(new float[] { 1f, -2f, 0.5f, 0f }, Arrays.copyOf(samples(read, 0), 4), 0);
		// Trace 2 overall is the second trace of the second ensemble, so the traces keep the order
		// in which they were worked.
		assertEquals(7f, samples(read, 2)[2], 0);
	}

	// a sample interval the editor saves (it takes 0.25 to 10) is shown again as saved, and saved again unchanged
	@Test
	public void segyExportKeepsASavedSampleIntervalBelowOne() throws Exception
	{
		String[] s = kept.names(SegyExportWorker.class, "STRINGS");
		SegyExportWorker worker = new SegyExportWorker();
		// The key is the ninth kept name, and 4.0 is only the default that would come back if the
		// key were lost.
		worker.parameters.double_put(s[8], 0.5);
		worker.editorWidget();
		worker.getParametersFromWidget();
		assertEquals(0.5, worker.parameters.double_get(s[8], 4.0), 0);
	}

	@Test
	public void segyImportHandsOutTheTracesOfItsFiles() throws Exception
	{
		// Writes one ensemble of two three-sample traces at a 2 ms interval to a SEG-Y file
		// through the test helper.
		Segy_Exporter exporter = TestProjects.segyFile(new File(folder.getRoot(), "in.sgy").getPath(), null, 3, 2f, ensemble(2f, new float[] { 1f, 2f, 3f }, new float[] { -1f, 0f, 4f }));

		SegyImportWorker worker = new SegyImportWorker();
		worker.parameters = params();
		ArrayList<String> files = new ArrayList<String>();
		files.add(exporter.filePath);
		// the file list is kept under a hidden key: the key the worker reads
		worker.parameters.stringList_put(hidden(SegyImportWorker.class, "TEXT", 2), files);
		// prepareSource must succeed before hasMoreEnsembles and nextEnsemble are used.
		assertTrue(worker.prepareSource());
		assertTrue(worker.hasMoreEnsembles());
		Ensemble gather = worker.nextEnsemble();
		assertEquals(2, gather.traceCount());
		assertArrayEquals(new float[] { -1f, 0f, 4f }, samples(gather, 1), 0);
		// The 2 ms interval comes back from the file rather than from a default.
		assertEquals(2f, gather.trace(0).data().getSampleInterval(), 0);
		// Both traces of the file arrived in one gather, so the source is now exhausted.
		assertTrue(!worker.hasMoreEnsembles());
	}

	@Test
	public void shotSourceHandsOutTheProjectShotGathersInTurn() throws Exception
	{
		// The shot values given with the project occur twice as 101 and three times as 102, which
		// are the counts expected below.
		RefractionSession session = openProject(folder.getRoot().getPath(), "shot", 101, 102, 101, 102, 102);
		try
		{
			// the shot table's ids (column 0) are not its row numbers
			session.shotTable().column_append("ID", DataType.Int);
			// Shot 7 has a row but no traces.
			for (int id : new int[] { 101, 102, 7 })
				session.shotTable().putInt(session.shotTable().row_increment(), 0, id);
			ImportKind source = new ImportKind();
			assertTrue(source.prepareSource());
			int[] counts = new int[3];
			// The loop ends when the source reports no more gathers; the array holds three, so a
			// fourth gather would throw ArrayIndexOutOfBoundsException.
			for (int shot = 0; source.hasMoreEnsembles(); shot++)
				counts[shot] = source.nextEnsemble().traceCount();
			// Gathers follow the table's row order, and shot 7 yields an empty gather rather than
			// being skipped.
			assertArrayEquals(new int[] { 2, 3, 0 }, counts);
		}
		finally
		{
			// Clears the session so no later test sees this project.
			RefractionSession.setInstance(null);
		}
	}
}
