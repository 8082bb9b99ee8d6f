// Stand-in for the Echos system's Java binding SurveyAccess, which names the study and survey to open next;
// without Echos installed there is nothing to tell.
package com.BrasaLin.Echos;

public class SurveyAccess
{
	public static void recordOpen(String directory, String surveyName)
	{
	}
}
