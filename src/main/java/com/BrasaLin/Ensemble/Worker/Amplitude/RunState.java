package com.BrasaLin.Ensemble.Worker.Amplitude;

/** Flow guard of the amplitude workers: a set state stops their loops; none is. */
class RunState
{
	static String current() { return null; }
}
