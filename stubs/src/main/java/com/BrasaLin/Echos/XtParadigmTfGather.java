// Stand-in for the Echos system's Java binding XtParadigmTfGather: a gather with no traces and no headers.
package com.BrasaLin.Echos;

public class XtParadigmTfGather
{
	public int getHeaderIndex(String name) { return -1; }
	public int getHeaderType(String name) { return 0; }
	public int getHeaderInt(int trace, int header) { return 0; }
	public float getHeaderFloat(int trace, int header) { return 0; }
	public double getHeaderDouble(int trace, int header) { return 0; }
	public int getSampleCount() { return 0; }
	public int getTraceCount() { return 0; }
	public double getSampleInterval() { return 0; }
	public boolean readSamples(int trace, TraceHandle samples, int sampleCount) { return false; }
}
