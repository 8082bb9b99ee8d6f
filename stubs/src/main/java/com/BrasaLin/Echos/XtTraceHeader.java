// Stand-in for the Echos system's Java binding XtTraceHeader.
package com.BrasaLin.Echos;

public class XtTraceHeader
{
	public XtTraceHeader(XtParadigmTraceFile file)
	{
	}
}
