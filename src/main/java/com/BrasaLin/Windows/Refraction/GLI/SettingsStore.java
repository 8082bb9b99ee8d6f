package com.BrasaLin.Windows.Refraction.GLI;

/** Flow guard of CountSelectDialog: a set language stops its loop; none is. */
public class SettingsStore
{
	public static String getLanguage() { return null; }
}
