// Stand-in for the Echos system's Java binding XtParadigmFileRec: a trace file record (none exist without Echos).
package com.BrasaLin.Echos;

public class XtParadigmFileRec
{
	private long fileNumber;
	private String fileName;
	private int fileIndex;

	public long getFileNumber() { return fileNumber; }
	public String getFileName() { return fileName; }
	public int getFileIndex() { return fileIndex; }
}
