package com.BrasaLin.Ensemble.Worker.Filter;

/** Flow guard of FilterWorker: its trace loop runs while enabled. */
class FilterState
{
	static boolean isEnabled() { return true; }
}
