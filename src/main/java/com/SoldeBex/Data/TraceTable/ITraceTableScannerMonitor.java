package com.SoldeBex.Data.TraceTable;

// Told the progress of a scan over a trace table
public interface ITraceTableScannerMonitor
{
	void setPercentDone(double percent);

	void setMessage(String message);
}
