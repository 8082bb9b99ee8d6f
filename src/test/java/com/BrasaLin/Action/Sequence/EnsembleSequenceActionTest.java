/*
 * Builds a sequence of a source worker followed by a SEG-Y export, prepares it through
 * EnsembleSequenceAction, then has the export work on one empty ensemble. The check is the
 * export's workSucceeded flag for an interactive sequence.
 */
package com.BrasaLin.Action.Sequence;

import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Export.SequenceStatus;

import org.junit.Rule;
import org.junit.Test;

public class EnsembleSequenceActionTest
{
	@Rule
	public KeptState kept = new KeptState();

	static class Source extends AgcWorker
	{
		/**
		 * A subclass of AgcWorker that marks itself as a source and whose prepareSource always
		 * reports success, giving the sequence the source it starts from.
		 */
		Source() { isSource = true; }
		@Override public boolean prepareSource() { return true; }
	}

	static SegyExportWorker preparedExport(EnsembleWorker_Sequence.SequenceType type) throws Exception
	{
		EnsembleSequenceAction action = new EnsembleSequenceAction();
		// The action's shared data and its sequence get the same type. prepareWorkers must return
		// true before the export's performWork is called.
		action.sharedData.sequenceType = type;
		action.sequence = new EnsembleWorker_Sequence(type);
		action.sequence.add(new Source());
		SegyExportWorker export = new SegyExportWorker();
		action.sequence.add(export);
		assertTrue(action.prepareWorkers());
		export.performWork(new Ensemble());
		return export;
	}

	/** The SEG-Y export worker stays idle in a view's sequence (SequenceRunTest has it write in a processing run). */
	@Test
	public void theExportWorkerStaysIdleInAViewsSequence() throws Exception
	{
		// SequenceStatus's type field is registered with the kept rule before the sequence is
		// prepared.
		kept.keep(SequenceStatus.class, "type");
		assertTrue(preparedExport(EnsembleWorker_Sequence.SequenceType.Interactive).workSucceeded);
	}
}
