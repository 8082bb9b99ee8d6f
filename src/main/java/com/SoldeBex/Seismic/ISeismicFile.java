package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;

/** A file of seismic traces that can add a trace, with its samples, to an ensemble. */
public interface ISeismicFile
{
	int samplesPerTrace();

	void populateEnsembleWithData(Ensemble ensemble, int traceIndex) throws Exception;
}
