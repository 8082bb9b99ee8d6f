package com.BrasaLin.Windows.Ensemble.Sequence;

/** Flow guard of WorkerMenuButton: its menu is filled while enabled; active would send it down its fault path. */
class LoopGuard
{
	static boolean isActive() { return false; }

	static boolean isEnabled() { return true; }
}
