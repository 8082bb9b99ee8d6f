/*
 * Looks up, in one ensemble's header dictionary, the indexes of the source and receiver
 * coordinates, the trace azimuth and one delay-time entry per layer on each side. Later code can
 * then read trace headers by index, so setIndexes must run before the fields are used.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;

// Header entry indexes of an ensemble used by the delay-time analysis; -1 where an entry is absent.
public class HeaderIndexes
{
	/**
	 * Only pickTimeKey starts at -1; the other five start at 0 until setIndexes runs, and
	 * setIndexes never assigns pickTimeKey.
	 */
	public int sourceXKey, sourceYKey, receiverXKey, receiverYKey, azimuthKey, pickTimeKey = -1;
	public int[] sourceDelayKeys = new int[EnsembleTrace.maxLayers];
	public int[] receiverDelayKeys = new int[EnsembleTrace.maxLayers];

	public void setIndexes(Ensemble ensemble)
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		sourceXKey = d.getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyX);
		sourceYKey = d.getEntryIndex(Tools_Ensemble.groupSource, Tools_Ensemble.keyY);
		receiverXKey = d.getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX);
		receiverYKey = d.getEntryIndex(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY);
		azimuthKey = d.getEntryIndex(Tools_Ensemble.groupTrace, Tools_Ensemble.keyAzimuth);
		// Layer k's entry name comes from Pecos.getColNameDT(k), and the same name is looked up in
		// both the source and the receiver group.
		for (int k = 0; k < EnsembleTrace.maxLayers; k++)
		{
			sourceDelayKeys[k] = d.getEntryIndex(Tools_Ensemble.groupSource, Pecos.getColNameDT(k));
			receiverDelayKeys[k] = d.getEntryIndex(Tools_Ensemble.groupReceiver, Pecos.getColNameDT(k));
		}
	}
}
