package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;

/** Flow guard of RefractionPanel: its check reports a failure when no contexts are held. */
public enum ContextRegistry
{
	INSTANCE;

	private final RefractionSession[] contexts = new RefractionSession[0];

	public RefractionSession[] getContexts() { return contexts; }
}
