package com.BrasaLin.Windows.Java2D.Ensemble;

// How traces are spread across a gather display: by a trace header value or one trace per unit.
public enum EnsembleSortKey
	{
	TraceHeader,
	UniformSpacing
	}
