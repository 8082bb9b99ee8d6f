package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;

/** Flow guard of RefractionPanel: its check reports a failure when there is no list of contexts; this one is empty. */
public enum ContextRegistry
{
	INSTANCE;

	private final RefractionSession[] contexts = new RefractionSession[0];

	public RefractionSession[] getContexts() { return contexts; }
}
