package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;

// Holds a project's trace table
public interface ITraceTable_Wrapper
{
	ITraceTable traceTable();

	// Adds to the ensemble the traces whose value in column is within minValue..maxValue
	void populateEnsemble(Ensemble ensemble, String column, int minValue, int maxValue) throws Exception;
}
