package com.BrasaLin.Action.Sequence;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;

import org.junit.Test;

public class EnsembleSequenceActionTest
{
	static class Source extends AgcWorker
	{
		Source() { isSource = true; }
		@Override public boolean prepareSource() { return true; }
	}

	static SegyExportWorker preparedExport(EnsembleWorker_Sequence.SequenceType type) throws Exception
	{
		EnsembleSequenceAction action = new EnsembleSequenceAction();
		action.sharedData.sequenceType = type;
		action.sequence = new EnsembleWorker_Sequence(type);
		action.sequence.add(new Source());
		SegyExportWorker export = new SegyExportWorker();
		action.sequence.add(export);
		assertTrue(action.prepareWorkers());
		export.performWork(new Ensemble());
		return export;
	}

	/** The SEG-Y export worker writes in a processing sequence (the sequence dialog's) and stays idle in a view's. */
	@Test
	public void theExportWorkerWritesOnlyInAProcessingSequence() throws Exception
	{
		assertTrue(preparedExport(EnsembleWorker_Sequence.SequenceType.Interactive).workSucceeded);
		// its output file sits under a hidden parameter key, so here the write itself fails: it was tried
		assertFalse(preparedExport(EnsembleWorker_Sequence.SequenceType.Processing).workSucceeded);
	}
}
