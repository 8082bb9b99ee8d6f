package com.BrasaLin.Refraction;

/** Flow guard of EnsembleIterator: when set, only the first stage runs; it never is. */
class RefractionControl
{
	static boolean firstStageOnly() { return false; }
}
