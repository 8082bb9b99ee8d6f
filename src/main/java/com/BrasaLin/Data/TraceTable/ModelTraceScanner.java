package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Windows.Java2D.Paintables.ModelLayer;

// Hands the first-break pick of each selected trace, at its midpoint and offset, to the model layer.
public class ModelTraceScanner extends AbstractTraceScanner
{
	protected ModelLayer model;

	public ModelTraceScanner(ModelLayer model)
	{
		this.model = model;
	}

	@Override
	public void processRow() throws Exception
	{
		if (!rowSelected() || pickColumn < 0)
			return;
		float time = traceTable.getFloat(rowCursor, pickColumn);
		if (time > 0f)
			model.addPick(midpointX, midpointY, offsetValue, time);
	}

	@Override
	public void onScanComplete() {}
}
