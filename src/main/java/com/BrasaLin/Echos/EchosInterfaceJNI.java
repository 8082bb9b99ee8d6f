package com.BrasaLin.Echos;

import com.BrasaLin.Refraction.RefractionToken;

/** Flow guard of EchosLibrary: its loops run while the tokens are set. */
public class EchosInterfaceJNI
{
	private static final RefractionToken[] tokens = new RefractionToken[0];

	public static RefractionToken[] getTokens() { return tokens; }
}
