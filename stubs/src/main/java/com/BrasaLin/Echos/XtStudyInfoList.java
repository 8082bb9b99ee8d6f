// Stand-in for the Echos system's Java binding XtStudyInfoList (always empty: Echos is not installed).
package com.BrasaLin.Echos;

public class XtStudyInfoList
{
}
