package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.BrasaLin.Refraction.RefractionSession;

/** Flow guard of SyntheticTraceWorker: its loops stop when the array is set; it stays null. */
class RefractionSessionStore
{
	private static RefractionSession[] sessions;

	static RefractionSession[] get_SessionArray() { return sessions; }

	static void set_SessionArray(RefractionSession[] value) { sessions = value; }
}
