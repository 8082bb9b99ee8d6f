package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.ColumnMapping;

/** An opened Echos trace file with the survey, line and file it was found by. */
public class TraceRecord
{
	final ColumnMapping columnMap;
	final XtParadigmTraceFile traceFile;
	final String surveyId;
	final String lineName;
	final String fileName;
	final long fileNumber;
	final int sampleCount;
	final int fileIndex;

	public TraceRecord(ColumnMapping columnMap, XtParadigmTraceFile traceFile, String surveyId, String lineName,
			String fileName, long fileNumber, int sampleCount, int fileIndex)
	{
		this.columnMap = columnMap;
		this.traceFile = traceFile;
		this.surveyId = surveyId;
		this.lineName = lineName;
		this.fileName = fileName;
		this.fileNumber = fileNumber;
		this.sampleCount = sampleCount;
		this.fileIndex = fileIndex;
	}

	/** The study list of the running Echos environment. */
	public XtStudyInfoList getStudyInfoList()
	{
		return EchosLibrary.getStudyInfoList();
	}
}
