package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.BrasaLin.Refraction.RefractionSession;

/** Flow guard of the synthetic workers: set sessions stop their loops; none are. */
class RefractionCache
{
	static RefractionSession[] getSessions() { return null; }
}
