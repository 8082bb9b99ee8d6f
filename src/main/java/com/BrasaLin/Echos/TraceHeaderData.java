package com.BrasaLin.Echos;

/** What the XML of one Echos trace file names: survey, line, file and sample count. */
public class TraceHeaderData
{
	public String surveyId = "";
	public String lineName = "";
	public String fileName = "";
	public int sampleCount;
	public long fileId;
	public int fileIndex = -1;
}
