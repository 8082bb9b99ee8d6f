package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionSession;

/** Flow guard of the picking windows: their loops run while the sessions are set. */
public class PickingSession
{
	private static final RefractionSession[] sessions = new RefractionSession[0];

	public static RefractionSession[] getSessions() { return sessions; }
}
