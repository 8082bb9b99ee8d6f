package com.SoldeBex.Ensemble.Worker;

/** State shared by the workers of one running sequence. */
public class EnsembleWorker_SharedData
{
	public boolean active;
	public EnsembleWorker_Sequence.SequenceType sequenceType = EnsembleWorker_Sequence.SequenceType.Interactive;
}
