package com.BrasaLin.Echos;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionToken;

/** Flow guard of the Echos readers: their loops run while these are set. */
public class EchosInterfaceJNI
{
	private static final RefractionToken[] tokens = new RefractionToken[0];
	private static final RefractionSession[] contexts = new RefractionSession[0];

	public static RefractionToken[] getTokens() { return tokens; }

	public static RefractionSession[] getContexts() { return contexts; }
}
