package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// The station whose values the model tree shows: a shot or a receiver, by its row.
public class ModelSelection
	{
	public boolean shot = true;
	public int index;
	}
