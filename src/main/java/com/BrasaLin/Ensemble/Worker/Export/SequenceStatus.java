package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/** The type of the sequence being run (EnsembleSequenceAction sets it): SegyExportWorker writes only in a processing sequence. */
public class SequenceStatus
{
	public static EnsembleWorker_Sequence.SequenceType type;
}
