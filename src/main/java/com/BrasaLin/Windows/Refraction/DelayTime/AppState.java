package com.BrasaLin.Windows.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionSession;

/** Flow guard of the delay-time windows: their loops run while the sessions are set. */
public class AppState
{
	private static final RefractionSession[] sessions = new RefractionSession[0];

	public static RefractionSession[] getSessions() { return sessions; }
}
