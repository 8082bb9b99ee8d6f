package com.BrasaLin.Windows.Java2D;

// Maps the value range of a LayeredRenderer's charts (e.g. to colours).
public interface Renderer
	{
	void resetRange();

	void setRange(double min, double max);
	}
