package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// An entry of the model table panel's list.
public class ModelEntry
	{
	}
