package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/** Flow guard of ModelTimeShiftsWorker: when set, its shift loop stops early. */
class WorkerState
{
	private static boolean set = false;

	static boolean isSet() { return set; }

	static void set(boolean value) { set = value; }
}
