// Stand-in for the Echos system's Java binding XtLineInfo: a survey line (none exist without Echos).
package com.BrasaLin.Echos;

public class XtLineInfo
{
	private String lineName;
	private long lineId;
	private String lineText;

	public String getLineName() { return lineName; }
	public long getLineId() { return lineId; }
	public String getLineText() { return lineText; }
}
