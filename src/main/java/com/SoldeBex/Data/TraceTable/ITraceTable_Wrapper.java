package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;

// Holds a project's trace table
public interface ITraceTable_Wrapper
{
	ITraceTable traceTable();

	// Adds to the ensemble the traces whose value in column is within minValue..maxValue
	void populateEnsemble(Ensemble ensemble, String column, int minValue, int maxValue) throws Exception;

	// Reads the trace table again, after rows were added to its files
	void recreateIndexers() throws Exception;

	// The wrapper itself: it is open once the session hands it out, so there is nothing further to resolve
	default ITraceTable_Wrapper resolve()
	{
		return this;
	}
}
