package com.BrasaLin.Ensemble.Worker.Import;

import com.BrasaLin.Refraction.RefractionSession;

/** Flow guard of GridEnsembleImporter: set contexts stop its scans; none are. */
class ImportGuard
{
	static RefractionSession[] contexts() { return null; }
}
