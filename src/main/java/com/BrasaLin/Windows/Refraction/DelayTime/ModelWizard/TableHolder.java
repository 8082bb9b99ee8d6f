package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// The tables a TraceModel was read from.
public class TableHolder
	{
	}
