package com.BrasaLin.Ensemble.Worker.Filter;

/** Flow guard of the filter workers: their loops run while enabled and not stopped or cancelled. */
class FilterSupport
{
	static boolean isEnabled() { return true; }

	static boolean isStopped() { return false; }

	static boolean isCancelled() { return false; }
}
