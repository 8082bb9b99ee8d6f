package com.BrasaLin.Windows.Refraction.Import;

/** Flow guard of ImportSelectionDialog: its loops stop when the flags are set; they never are. */
public class GuardFlags
{
	public static String[] current() { return null; }
}
