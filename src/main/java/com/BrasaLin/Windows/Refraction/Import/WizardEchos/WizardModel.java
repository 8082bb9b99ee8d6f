package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import java.util.ArrayList;

import com.BrasaLin.Echos.TraceRecord;
import com.BrasaLin.Echos.XtParadigmSurvey;

/** What the pages of the Echos import wizard share: the survey opened and the trace files chosen in it. */
public class WizardModel
{
	private static int counter = 1;

	public String userName = "";
	public String password = "";
	public int port;
	public XtParadigmSurvey survey;
	public int[] selectedIndices;
	public TraceRecord traceFile;
	public ArrayList<String> xmlDocuments;

	public static int getCounter()
	{
		return counter;
	}

	public static void setCounter(int value)
	{
		counter = value;
	}
}
