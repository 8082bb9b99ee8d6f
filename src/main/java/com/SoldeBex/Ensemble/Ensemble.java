/*
 * Holds a gather's traces in a list, with one header dictionary that gives each header value its
 * slot in every trace's header column. Traces are added, removed, sorted and filtered in place,
 * and sort and filter first look up a slot by group and name. copyToOtherEnsemble rebuilds another
 * ensemble entry by entry and trace by trace, and clone relies on it. Failures in copying, sorting
 * and filtering go to ExceptionMonitor instead of being thrown. prepDelayTimeAnalysisIndices
 * should run after the velocity entries are added, because it stores their slots.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;

/** A gather of traces sharing one header dictionary. */
public class Ensemble
{
	/** Where the delay-time analysis predicts the gather's station to be. */
	public static class PredictedCoordinates
	{
		public int stationIndex;
		public double x, y;
		public double shiftX, shiftY;
		public boolean valid;
	}

	/**
	 * clearTraces(true) replaces this object instead of emptying it, so an ensemble that shares
	 * the old dictionary, as EnsembleGroupManager's groups do, keeps the old entries.
	 */
	protected EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
	protected EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();
	protected PredictedCoordinates predictedCoordinates = new PredictedCoordinates();

	/** Header indices of the velocity of each layer at the receiver and the source (prepDelayTimeAnalysisIndices). */
	public int[] receiverVelocityIndexes = new int[EnsembleTrace.maxLayers];
	/**
	 * A layer with no velocity entry in the dictionary gets -1 here, since getEntryIndex returns
	 * -1 for a missing entry.
	 */
	public int[] sourceVelocityIndexes = new int[EnsembleTrace.maxLayers];


	public boolean centerFound;
	public double centerX, centerY, centerAngle, centerDistance;

	public String label;
	public Color highlightColor;
	public boolean highlightEnabled;

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public int traceCount()
	{
		return traces.size();
	}

	public EnsembleTrace trace(int index)
	{
		return traces.get(index);
	}

	public EnsembleTrace addTrace()
	{
		EnsembleTrace trace = new EnsembleTrace();
		traces.add(trace);
		return trace;
	}

	public void removeTrace(int index)
	{
		traces.remove(index);
	}

	/** Removes all traces; with clearDictionary also the header entries. */
	public void clearTraces(boolean clearDictionary)
	{
		traces.clear();
		if (clearDictionary)
		{
			dictionary = new EnsembleHeaderDictionary();
		}
	}

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return pickPlotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		return predictedCoordinates;
	}

	/** Makes the other ensemble a copy of this one: dictionary, headers, samples and flags. */
	public void copyToOtherEnsemble(Ensemble other)
	{
		try
		{
			// The other dictionary starts empty, so the entries added below get the same indices
			// 0..size-1 as here, which is why header slot e can be copied straight to slot e.
			other.clearTraces(true);
			for (int e = 0; e < dictionary.size(); e++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(e);
				other.dictionary.addEntry(entry.group, entry.name, entry.type);
			}
			for (EnsembleTrace trace : traces)
			{
				EnsembleTrace copy = other.addTrace();
				Column_Abstract header = trace.header();
				for (int e = 0; e < dictionary.size(); e++)
				{
					copy.header().putDouble(e, header.getDouble(e));
				}
				float[] samples = new float[trace.data().length()];
				trace.data().copyToArray(samples);
				copy.data().insertArray(samples, samples.length);
				copy.data().setSampleInterval(trace.data().getSampleInterval());
				// The start is read with its shifts applied, so the copy gets the shifted start as
				// its plain first sample.
				copy.data().setFirstSampleCoord(trace.data().getFirstSampleCoord_WithShifts());
				copy.id = trace.id;
				copy.ensembleKey = trace.ensembleKey;
				copy.killed = trace.killed;
				copy.selected = trace.selected;
			}
			// Only the dictionary, headers, samples, id, ensembleKey, killed, selected and label
			// are copied; highlight, center, predicted coordinates, pick plot data and the other
			// trace flags are not.
			other.label = label;
		}
		catch (Exception e)
		{
			// A failure part way leaves the other ensemble partly filled.
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public Ensemble clone()
	{
		Ensemble copy = new Ensemble();
		copyToOtherEnsemble(copy);
		return copy;
	}

	/** Sorts by two integer headers; mode 0 ascending, otherwise descending. */
	public void sortInt(int mode, String group1, String name1, String group2, String name2)
	{
		sort(mode, group1, name1, group2, name2, DataType.Int);
	}

	public void sortLong(int mode, String group1, String name1, String group2, String name2)
	{
		sort(mode, group1, name1, group2, name2, DataType.Long);
	}

	public void sortDouble(int mode, String group, String name)
	{
		sort(mode, group, name, null, null, DataType.Double);
	}

	protected void sort(int mode, String group1, String name1, String group2, String name2, final DataType type)
	{
		final int key1 = dictionary.getEntryIndex(group1, name1);
		// With no second name key2 is -1, and traces that tie on the first key keep their order,
		// because List.sort is stable.
		final int key2 = name2 == null ? -1 : dictionary.getEntryIndex(group2, name2);
		if (key1 < 0)
		{
			// A missing first key leaves the order unchanged.
			return;
		}
		Comparator<EnsembleTrace> order = new Comparator<EnsembleTrace>()
		{
			public int compare(EnsembleTrace a, EnsembleTrace b)
			{
				int result = compareKey(a, b, key1, type);
				// The second key is used only on a tie: for keys (3, 7) and (3, 2) the first
				// compare gives 0, and the second puts (3, 2) first when ascending.
				return (result != 0 || key2 < 0) ? result : compareKey(a, b, key2, type);
			}
		};
		traces.sort(mode == 0 ? order : order.reversed());
	}

	private static int compareKey(EnsembleTrace a, EnsembleTrace b, int key, DataType type)
	{
		try
		{
			if (type == DataType.Double)
			{
				return Double.compare(a.header().getDouble(key), b.header().getDouble(key));
			}
			// Int and Long headers are both compared as long values.
			return Long.compare(a.header().getLong(key), b.header().getLong(key));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// A pair that fails to compare counts as equal.
			return 0;
		}
	}

	/** Keeps only the traces whose header value lies within [min, max]. */
	public void filter(String group, String name, double min, double max)
	{
		try
		{
			int key = dictionary.getEntryIndex(group, name);
			// Going from the end keeps the indices of the traces not yet visited valid when one is
			// removed.
			for (int i = traces.size() - 1; i >= 0; i--)
			{
				double value = traces.get(i).header().getDouble(key);
				// A NaN value fails both comparisons and is kept.
				if (value < min || value > max)
				{
					traces.remove(i);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Keeps only the traces whose azimuth header the selector selects. */
	public void filterAzimuth(AzimuthSelector selector)
	{
		try
		{
			int key = dictionary.getEntryIndex(Tools_Ensemble.groupTrace, Tools_Ensemble.keyAzimuth);
			for (int i = traces.size() - 1; i >= 0; i--)
			{
				// The azimuth header is taken to be in degrees and is turned into radians for the
				// selector.
				if (!selector.isSelected(Math.toRadians(traces.get(i).header().getDouble(key))))
				{
					traces.remove(i);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void resetAllKillFlags()
	{
		for (EnsembleTrace trace : traces)
		{
			trace.killed = false;
		}
	}

	public void removeKilledTraces()
	{
		traces.removeIf(trace -> trace.killed);
	}

	public void prepDelayTimeAnalysisIndices()
	{
		for (int layer = 0; layer < EnsembleTrace.maxLayers; layer++)
		{
			receiverVelocityIndexes[layer] = dictionary.getEntryIndex(Tools_Ensemble.groupReceiver, Pecos.getColNameVel(layer));
			sourceVelocityIndexes[layer] = dictionary.getEntryIndex(Tools_Ensemble.groupSource, Pecos.getColNameVel(layer));
		}
	}
}
