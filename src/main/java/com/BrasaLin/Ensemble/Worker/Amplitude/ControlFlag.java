package com.BrasaLin.Ensemble.Worker.Amplitude;

/** Flow guard of the amplitude workers: a non-zero value stops them; it stays zero. */
class ControlFlag
{
	static int value() { return 0; }
}
