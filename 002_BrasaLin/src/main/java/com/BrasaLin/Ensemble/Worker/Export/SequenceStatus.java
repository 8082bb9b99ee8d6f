package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/** The type of the sequence being run: SegyExportWorker writes only in a processing sequence. Nothing sets it yet. */
class SequenceStatus
{
	static EnsembleWorker_Sequence.SequenceType type;
}
