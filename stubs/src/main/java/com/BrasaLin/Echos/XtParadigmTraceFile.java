// Stand-in for the Echos system's Java binding XtParadigmTraceFile: nothing scans or reads without Echos.
package com.BrasaLin.Echos;

public class XtParadigmTraceFile
{
	public XtParadigmTraceFile(XtParadigmFileRec record)
	{
	}

	public int getSampleCount() { return 0; }
	public long getTraceCount() { return 0; }
	public int getScanCount() { return 0; }
	public boolean scan() { return false; }
	public String getErrorMessage() { return XtParadigmEnvironment.NOT_INSTALLED; }
	public void setOpenMode(String mode) { }
	public void setReadMode(String mode) { }

	public boolean readTrace(TraceHandle samples, int sampleCount, int firstSample, XtTraceHeader header, long trace)
	{
		return false;
	}
}
