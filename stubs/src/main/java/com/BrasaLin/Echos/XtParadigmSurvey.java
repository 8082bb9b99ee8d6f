// Stand-in for the Echos system's Java binding XtParadigmSurvey: no survey opens and no credentials pass,
// as on a machine without Echos installed.
package com.BrasaLin.Echos;

public class XtParadigmSurvey
{
	public XtParadigmSurvey(String name, int openMode)
	{
	}

	public static boolean checkCredentials(String user, String key) { return false; }

	public boolean isOpen() { return false; }
	public String getErrorMessage() { return XtParadigmEnvironment.NOT_INSTALLED; }
	public int getLineCount() { return 0; }
	public XtLineInfo getLine(int index) { throw new IndexOutOfBoundsException(index); }
	public XtParadigmFileRecList getFileRecList() { return new XtParadigmFileRecList(); }
}
