/*
 * Keeps a static RefractionSession array that setSessions replaces; enter does nothing.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.BrasaLin.Refraction.RefractionSession;

/** Flow guard called by SegyExportWorker. */
class ExportSupport
{
	private static RefractionSession[] sessions;

	static void enter() { }

	static void setSessions(RefractionSession[] values) { sessions = values; }
}
