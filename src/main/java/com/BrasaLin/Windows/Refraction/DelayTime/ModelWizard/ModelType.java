package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// The kind of a layer of the delay-time model.
public enum ModelType
	{
	Refracting, Base, Free, UpholeSurvey
	}
