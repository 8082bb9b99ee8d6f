/*
 * Wraps a processing sequence holding one synthetic gather source in an EnsembleIterator and
 * checks that hasNext, asked before any next, answers true and that the first gather holds 61
 * traces.
 */
package com.BrasaLin.Refraction;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker2;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.Test;

public class EnsembleIteratorTest
{
	/** Asked hasNext first, as an iteration does, the iterator answers from the sequence's source, then hands its gather. */
	@Test
	public void hasNextBeforeTheFirstNextAnswersFromTheSource() throws Exception
	{
		SyntheticEnsembleWorker2 source = new SyntheticEnsembleWorker2();
		source.parameters = params();
		// prepareSource is called on the worker before it is added to the sequence the iterator
		// reads from.
		source.prepareSource();
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(source);
		EnsembleIterator ensembles = new EnsembleIterator(null, false, sequence, "");
		assertTrue(ensembles.hasNext());
		assertEquals(61, ensembles.next().traceCount());
	}
}
