package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// A table cell value that stands for a layer of the model.
public class LoopGuard
	{
	protected Layer layer;

	public Layer getLayerItem() { return layer; }
	}
