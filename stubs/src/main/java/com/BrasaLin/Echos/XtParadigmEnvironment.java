// Stand-in for the Echos system's Java binding XtParadigmEnvironment, answering as a machine without Echos installed.
package com.BrasaLin.Echos;

public class XtParadigmEnvironment
{
	static final String NOT_INSTALLED = "the Echos system is not installed on this machine";

	public Result initialize(XtStringList arguments)
	{
		return new Result(1, NOT_INSTALLED);
	}

	public XtStudyInfoList getStudyInfoList()
	{
		return new XtStudyInfoList();
	}
}
