package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// What a node of a layer in the model tree holds: the elevation of the layer's top or its velocity.
public enum NodeType
	{
	Elevation, Velocity
	}
