package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/** Flow guard of TimeShiftWorker: its loops run while active. */
class RuntimeFlags
{
	static boolean isActive() { return true; }
}
