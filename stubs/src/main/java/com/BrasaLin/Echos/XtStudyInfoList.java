// Stand-in for the Echos system's Java binding XtStudyInfoList (always empty: Echos is not installed).
package com.BrasaLin.Echos;

public class XtStudyInfoList
{
	public boolean getInitError() { return false; }
	public long getTotalNumSamples() { return 0; }
	public void close() { }
}
