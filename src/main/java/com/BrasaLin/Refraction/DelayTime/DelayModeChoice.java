package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;

// How the shot delay times enter the delay-time analysis (the session's delay mode).
public class DelayModeChoice
{
	public enum DelayMode
	{
		None, JustUseUpholeTime, SoftwareDeterminesBest;

		public final String Description = name();
	}

	protected static DelayModeChoice instance;

	public static DelayModeChoice getInstance()
	{
		if (instance == null)
			instance = new DelayModeChoice();
		return instance;
	}

	public static int indexOf(DelayMode mode) {return mode.ordinal();}
	public static DelayMode fromIndex(int index) {return DelayMode.values()[index];}

	// None: no shot delays; JustUseUpholeTime: every refractor's shot delay is the shot's
	// surface-layer delay (its uphole time, DT0); SoftwareDeterminesBest: the solved delays stay
	public void applyMode(Ensemble ensemble) throws Exception
	{
		DelayMode mode = RefractionSession.getInstance().getDelayMode();
		if (mode == DelayMode.SoftwareDeterminesBest)
			return;
		int uphole = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupSource, Pecos.getColNameDT(0));
		for (int k = 1; k < EnsembleTrace.maxLayers; k++)
		{
			int entry = ensemble.dictionary().getEntryIndex(Tools_Ensemble.groupSource, Pecos.getColNameDT(k));
			for (int i = 0; entry >= 0 && i < ensemble.traceCount(); i++)
			{
				Column_Abstract h = ensemble.trace(i).header();
				h.putFloat(entry, mode == DelayMode.None || uphole < 0 ? 0f : h.getFloat(uphole));
			}
		}
	}
}
