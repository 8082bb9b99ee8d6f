package com.BrasaLin.Ensemble.Worker.Export;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.Sequence.EnsembleSequenceAction;
import com.BrasaLin.Ensemble.Worker.Amplitude.PowerWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.KeptState;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A processing run as the sequence dialog submits it: the source's ensembles through each worker to the sink. */
public class SequenceRunTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public KeptState kept = new KeptState();

	@Test
	public void processingRunCarriesEachSourceEnsembleThroughTheWorkersToTheSink() throws Exception
	{
		Segy_Exporter input = TestProjects.segyFile(new File(folder.getRoot(), "in.sgy").getPath(), null, 3, 2f, ensemble(2f, new float[] { 1f, -2f, 3f }, new float[] { 0.5f, 0f, 4f }));

		SegyImportWorker source = new SegyImportWorker();
		source.parameters = params();
		ArrayList<String> files = new ArrayList<String>();
		files.add(input.filePath);
		source.parameters.stringList_put(hidden(SegyImportWorker.class, "TEXT", 2), files);
		PowerWorker square = new PowerWorker();
		square.parameters = params("1.0", "2.0");
		SegyExportWorker sink = new SegyExportWorker();
		String output = new File(folder.getRoot(), "out.sgy").getPath();
		sink.parameters = params("", output);

		EnsembleSequenceAction action = new EnsembleSequenceAction();
		action.sharedData.sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
		action.sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		for (EnsembleWorker_Base worker : new EnsembleWorker_Base[] { source, square, sink })
		{
			// the run compares each worker's type name (its uniqueID, a hidden string) with the one that runs the
			// sequence itself: give each worker a name of its own
			worker.typeName = worker.getClass().getName();
			action.sequence.add(worker);
		}
		// the run itself sets the sequence type the sink writes under
		kept.keep(SequenceStatus.class, "type");
		assertTrue(action.execute(TestProjects.QUIET));
		Segy segy = new Segy();
		segy.setFileName(output);
		assertEquals(2, segy.traceCount());
		Ensemble read = new Ensemble();
		segy.populateEnsemble(read, 0, 2, true, false);
		assertArrayEquals(new float[] { 1f, -4f, 9f }, java.util.Arrays.copyOf(samples(read, 0), 3), 0);
		assertArrayEquals(new float[] { 0.25f, 0f, 16f }, java.util.Arrays.copyOf(samples(read, 1), 3), 0);
	}
}
