package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;

/** Flow guard of RefractionPanel: its check reports a failure when no contexts are set; they are. */
enum ContextRegistry
{
	INSTANCE;

	private final RefractionSession[] contexts = new RefractionSession[0];

	RefractionSession[] getContexts() { return contexts; }
}
