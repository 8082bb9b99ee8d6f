/*
 * Adds the vertical time through the surface layer to the refractor delay times already in an
 * ensemble's headers, for source stations and, by scheme, receiver stations. applyScheme reads the
 * scheme and velocity from the session, and addSurfaceDelay walks every trace once for each DT
 * entry.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;

// Which stations get the delay of their surface layer (thickness Elev0 - Elev1 at the session's
// delay value, a velocity) added to their delay times.
public class DelaySchemeChoice
{
	public enum DelayScheme
	{
		None, Source, SourceAndReceiver;

		public final String Description = name();
	}

	protected static DelaySchemeChoice instance;

	public static DelaySchemeChoice getInstance()
	{
		if (instance == null)
			instance = new DelaySchemeChoice();
		return instance;
	}

	public static int indexOf(DelayScheme scheme) {return scheme.ordinal();}
	/**
	 * Indexes follow declaration order, so 0 is None, 1 is Source and 2 is SourceAndReceiver; any
	 * other index throws.
	 */
	public static DelayScheme fromIndex(int index) {return DelayScheme.values()[index];}

	public void applyScheme(Ensemble ensemble) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		DelayScheme scheme = session.getDelayScheme();
		if (scheme != DelayScheme.None)
			addSurfaceDelay(ensemble, Tools_Ensemble.groupSource, session.getDelayValue());
		if (scheme == DelayScheme.SourceAndReceiver)
			addSurfaceDelay(ensemble, Tools_Ensemble.groupReceiver, session.getDelayValue());
	}

	protected void addSurfaceDelay(Ensemble ensemble, String group, double velocity) throws Exception
	{
		int top = ensemble.dictionary().getEntryIndex(group, Pecos.getColNameElev(0));
		int base = ensemble.dictionary().getEntryIndex(group, Pecos.getColNameElev(1));
		// If either elevation entry is missing from the group, the headers are left untouched.
		if (top < 0 || base < 0)
			return;
		// DT0 is never changed. Each call adds the delay again, so repeated calls accumulate.
		for (int k = 1; k < EnsembleTrace.maxLayers; k++)
		{
			int entry = ensemble.dictionary().getEntryIndex(group, Pecos.getColNameDT(k));
			for (int i = 0; entry >= 0 && i < ensemble.traceCount(); i++)
			{
				Column_Abstract h = ensemble.trace(i).header();
				// For example, Elev0 120, Elev1 110 and velocity 500 give 1000 * 10 / 500 = 20 ms
				// added to each DT entry.
				h.putFloat(entry, h.getFloat(entry) + (float) (1000.0 * (h.getDouble(top) - h.getDouble(base)) / velocity));
			}
		}
	}
}
