// Stand-in for the Echos system's Java binding header value types (the XtType* constants).
package com.BrasaLin.Echos;

public class ColumnType
{
	public static final int XtTypeInt = 1;
	public static final int XtTypeFloat = 2;
	public static final int XtTypeDouble = 3;
}
