package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// Hears when a delay-time layer model changes.
public interface ModelListener
	{
	void expandAllRows(Object sender, String reason);
	}
