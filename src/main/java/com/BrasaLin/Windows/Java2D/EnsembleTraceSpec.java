package com.BrasaLin.Windows.Java2D;

// A paintable of an EnsembleCanvas with its drawing order.
public class EnsembleTraceSpec
	{
	public Paintable paintable;
	public int layer;
	}
