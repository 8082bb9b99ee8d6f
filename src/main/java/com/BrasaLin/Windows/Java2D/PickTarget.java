package com.BrasaLin.Windows.Java2D;

// A paintable that pending picks are drawn on.
public interface PickTarget extends Paintable
	{
	}
