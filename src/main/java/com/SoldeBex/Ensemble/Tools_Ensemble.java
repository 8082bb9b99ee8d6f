package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;

import java.util.Arrays;

/** Header and sample operations on whole ensembles. */
public class Tools_Ensemble
{
	// header entries these tools read and write
	public static final String groupTrace = "Trace", groupSource = "Source", groupReceiver = "Receiver";
	public static final String keyX = "X", keyY = "Y", keyStation = "Station", keyOffset = "Offset", keyAzimuth = "Azimuth";
	public static final String keyInline = "Inline", keyCrossline = "Crossline", keyNoiseLevel = "NoiseLevel";
	public static final String keyDCBias = "DCBias", keyFirstValidSample = "FirstValidSample";

	/** Sets the header of the traces from firstTrace on to value, value + increment, ... */
	public static void setHeaderValue(Ensemble ensemble, String group, String name, int firstTrace, int value, int increment) throws Exception
	{
		int key = ensemble.dictionary().addEntry(group, name, DataType.Int);
		for (int t = firstTrace; t < ensemble.traceCount(); t++)
		{
			ensemble.trace(t).header().putInt(key, value + (t - firstTrace) * increment);
		}
	}

	public static void setHeaderLong(Ensemble ensemble, String group, String name, int firstTrace, long value, long increment) throws Exception
	{
		int key = ensemble.dictionary().addEntry(group, name, DataType.Long);
		for (int t = firstTrace; t < ensemble.traceCount(); t++)
		{
			ensemble.trace(t).header().putLong(key, value + (t - firstTrace) * increment);
		}
	}

	public static void setHeaderFloat(Ensemble ensemble, String group, String name, float value) throws Exception
	{
		int key = ensemble.dictionary().addEntry(group, name, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			ensemble.trace(t).header().putFloat(key, value);
		}
	}

	/** Source-receiver offset and azimuth (degrees clockwise from north) of every trace; false without coordinates. */
	public static boolean computeAzimuthAndOffset(Ensemble ensemble) throws Exception
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int sx = d.getEntryIndex(groupSource, keyX), sy = d.getEntryIndex(groupSource, keyY);
		int rx = d.getEntryIndex(groupReceiver, keyX), ry = d.getEntryIndex(groupReceiver, keyY);
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
		{
			return false;
		}
		int offset = d.addEntry(groupTrace, keyOffset, DataType.Double), azimuth = d.addEntry(groupTrace, keyAzimuth, DataType.Double);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract h = ensemble.trace(t).header();
			double dx = h.getDouble(rx) - h.getDouble(sx), dy = h.getDouble(ry) - h.getDouble(sy);
			h.putDouble(offset, Math.sqrt(dx * dx + dy * dy));
			h.putDouble(azimuth, (Math.toDegrees(Math.atan2(dx, dy)) + 360.0) % 360.0);
		}
		return true;
	}

	/** Inline and crossline of the midpoint of every trace in the grid: the mean of the X and Y entries its header has,
	 * under whatever groups the import gave the source and receiver positions. */
	public static void computeInlineCrossline(Ensemble ensemble, Grid3D_Conversion grid) throws Exception
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int[] x = entriesNamed(d, keyX), y = entriesNamed(d, keyY);
		int inline = d.addEntry(groupTrace, keyInline, DataType.Int), crossline = d.addEntry(groupTrace, keyCrossline, DataType.Int);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract h = ensemble.trace(t).header();
			grid.setWorldLocation(mean(h, x), mean(h, y));
			h.putInt(inline, grid.inlineCoord);
			h.putInt(crossline, grid.crosslineCoord);
		}
	}

	/** Puts the source and receiver of every trace at the centre of the bin of its inline and crossline entries, where
	 * the traces came without positions of their shot and receiver. */
	public static void positionsFromInlineCrossline(Ensemble ensemble, Grid3D_Conversion grid) throws Exception
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int[] inline = entriesNamed(d, keyInline), crossline = entriesNamed(d, keyCrossline);
		if (inline.length == 0 || crossline.length == 0 || d.getEntryIndex(groupSource, keyX) >= 0)
		{
			return;
		}
		int sx = d.addEntry(groupSource, keyX, DataType.Double), sy = d.addEntry(groupSource, keyY, DataType.Double);
		int rx = d.addEntry(groupReceiver, keyX, DataType.Double), ry = d.addEntry(groupReceiver, keyY, DataType.Double);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract h = ensemble.trace(t).header();
			grid.setInlineCrossline(h.getInt(inline[0]), h.getInt(crossline[0]));
			h.putDouble(sx, grid.worldX);
			h.putDouble(rx, grid.worldX);
			h.putDouble(sy, grid.worldY);
			h.putDouble(ry, grid.worldY);
		}
	}

	/** The header entries of that name, of every group. */
	private static int[] entriesNamed(EnsembleHeaderDictionary d, String name)
	{
		int[] keys = new int[0];
		for (int i = 0; i < d.size(); i++)
		{
			if (name.equals(d.getEntry(i).name))
			{
				keys = Arrays.copyOf(keys, keys.length + 1);
				keys[keys.length - 1] = d.getEntry(i).index;
			}
		}
		return keys;
	}

	private static double mean(Column_Abstract h, int[] keys) throws Exception
	{
		double sum = 0;
		for (int key : keys)
		{
			sum += h.getDouble(key);
		}
		return keys.length == 0 ? 0 : sum / keys.length;
	}

	public static int isShotEnsemble(Ensemble ensemble) throws Exception
	{
		return commonStation(ensemble, groupSource);
	}

	public static int isReceiverEnsemble(Ensemble ensemble) throws Exception
	{
		return commonStation(ensemble, groupReceiver);
	}

	/** The station all traces share, or -1. */
	private static int commonStation(Ensemble ensemble, String group) throws Exception
	{
		int key = ensemble.dictionary().getEntryIndex(group, keyStation);
		if (key < 0 || ensemble.traceCount() < 1)
		{
			return -1;
		}
		int station = ensemble.trace(0).header().getInt(key);
		for (int t = 1; t < ensemble.traceCount(); t++)
		{
			if (ensemble.trace(t).header().getInt(key) != station)
			{
				return -1;
			}
		}
		return station;
	}

	public static double maximumOffset(Ensemble ensemble) throws Exception
	{
		int key = ensemble.dictionary().getEntryIndex(groupTrace, keyOffset);
		double max = 0;
		for (int t = 0; key >= 0 && t < ensemble.traceCount(); t++)
		{
			max = Math.max(max, Math.abs(ensemble.trace(t).header().getDouble(key)));
		}
		return max;
	}

	/** Shifts each trace by offset / velocity (ms for m/s), or back when remove; false without offsets. */
	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity, boolean remove) throws Exception
	{
		return shiftByOffset(ensemble, velocity, remove, false);
	}

	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity) throws Exception
	{
		return shiftByOffset(ensemble, velocity, false, false);
	}

	/** As applyLinearMoveout, with the mean shift taken out. */
	public static boolean applyLinearMoveout_ZeroMean(Ensemble ensemble, double velocity, boolean remove) throws Exception
	{
		return shiftByOffset(ensemble, velocity, remove, true);
	}

	private static boolean shiftByOffset(Ensemble ensemble, double velocity, boolean remove, boolean zeroMean) throws Exception
	{
		int key = ensemble.dictionary().getEntryIndex(groupTrace, keyOffset);
		if (key < 0 || Math.abs(velocity) < 1e-6)
		{
			return false;
		}
		double[] shifts = new double[ensemble.traceCount()];
		double mean = 0;
		for (int t = 0; t < shifts.length; t++)
		{
			shifts[t] = 1000.0 * Math.abs(ensemble.trace(t).header().getDouble(key)) / velocity;
			mean += shifts[t] / shifts.length;
		}
		for (int t = 0; t < shifts.length; t++)
		{
			double shift = shifts[t] - (zeroMean ? mean : 0);
			ensemble.trace(t).data().addShiftToFirstSampleCoord((float) (remove ? shift : -shift));
		}
		return true;
	}

	/** Normal moveout correction of the traces up to maxOffset; false without offsets. */
	public static boolean applyNormalMoveout(Ensemble ensemble, double velocity, double maxOffset) throws Exception
	{
		int key = ensemble.dictionary().getEntryIndex(groupTrace, keyOffset);
		if (key < 0 || Math.abs(velocity) < 1e-6)
		{
			return false;
		}
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double x = Math.abs(trace.header().getDouble(key));
			if (x > maxOffset || !trace.hasData())
			{
				continue;
			}
			float dt = trace.data().getSampleInterval();
			float[] in = new float[trace.data().length()], out = new float[in.length];
			trace.data().copyToArray(in);
			double xv = 1000.0 * x / velocity;
			for (int s = 0; s < out.length; s++)
			{
				double t0 = s * dt, position = Math.sqrt(t0 * t0 + xv * xv) / dt;
				int i = (int) position;
				if (i + 1 < in.length)
				{
					out[s] = (float) (in[i] + (position - i) * (in[i + 1] - in[i]));
				}
			}
			trace.data().insertArray(out, out.length);
		}
		return true;
	}

	/** Puts the mean absolute amplitude of each trace into the trace header entry. */
	public static void computeAverageAmplitude(Ensemble ensemble, String name) throws Exception
	{
		amplitudes(ensemble, name, false);
	}

	public static void computeMaximumAmplitude(Ensemble ensemble, String name) throws Exception
	{
		amplitudes(ensemble, name, true);
	}

	/** Puts the energy (sum of squares) of the first windowMs of each trace into the trace header entry. */
	public static void computeEnergy(Ensemble ensemble, String name, float windowMs) throws Exception
	{
		int key = ensemble.dictionary().addEntry(groupTrace, name, DataType.Double);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			float[] s = samples(ensemble.trace(t));
			int end = (int) Math.min(s.length, windowMs / ensemble.trace(t).data().getSampleInterval());
			double energy = 0;
			for (int i = 0; i < end; i++)
			{
				energy += s[i] * s[i];
			}
			ensemble.trace(t).header().putDouble(key, energy);
		}
	}

	private static void amplitudes(Ensemble ensemble, String name, boolean maximum) throws Exception
	{
		int key = ensemble.dictionary().addEntry(groupTrace, name, DataType.Double);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			double sum = 0, max = 0;
			float[] s = samples(ensemble.trace(t));
			for (float v : s)
			{
				sum += Math.abs(v);
				max = Math.max(max, Math.abs(v));
			}
			ensemble.trace(t).header().putDouble(key, maximum ? max : (s.length > 0 ? sum / s.length : 0));
		}
	}

	/** Puts the index of the first non-zero sample of each trace into its header. */
	public static void findFirstValidSample(Ensemble ensemble) throws Exception
	{
		int key = ensemble.dictionary().addEntry(groupTrace, keyFirstValidSample, DataType.Int);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			float[] s = samples(ensemble.trace(t));
			int first = 0;
			while (first < s.length && s[first] == 0f)
			{
				first++;
			}
			ensemble.trace(t).header().putInt(key, first);
		}
	}

	/** Kills the traces that have no samples or only zeros. */
	public static void killTraces(Ensemble ensemble)
	{
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			trace.killed = trace.killed || trace.data().absoluteMax() == 0f;
		}
	}

	/** Flags the traces whose header value lies within [min, max]. */
	public static void flagTracesForInputEnsemble(Ensemble ensemble, String group, String name, double min, double max) throws Exception
	{
		int key = ensemble.dictionary().getEntryIndex(group, name);
		for (int t = 0; key >= 0 && t < ensemble.traceCount(); t++)
		{
			double value = ensemble.trace(t).header().getDouble(key);
			ensemble.trace(t).flagged = value >= min && value <= max;
		}
	}

	public static void clearFlagTracesForInputEnsemble(Ensemble ensemble)
	{
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			ensemble.trace(t).flagged = false;
		}
	}

	/** True when the bits of mask are set in the integer header value. */
	public static boolean getFlag(EnsembleTrace trace, int headerIndex, int mask) throws Exception
	{
		return (trace.header().getInt(headerIndex) & mask) != 0;
	}

	/** A table without rows with one column for each header entry of the ensemble. */
	public static Table_Abstract createEmptyTable(Ensemble ensemble, String name) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		for (int e = 0; e < ensemble.dictionary().size(); e++)
		{
			EnsembleHeaderDictionary.Entry entry = ensemble.dictionary().getEntry(e);
			table.column_append(entry.name, entry.type);
		}
		return table;
	}

	/** Noise level of each trace: the percentile of its absolute samples, in % of its largest one when relative.
	 * Above maxLevel the trace is noise-flagged when flag is set and killed when kill is set. */
	public void computeNoiseLevel(Ensemble ensemble, boolean relative, boolean flag, float maxLevel, float percentile, boolean kill) throws Exception
	{
		int key = ensemble.dictionary().addEntry(groupTrace, keyNoiseLevel, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float[] s = samples(trace);
			if (s.length == 0)
			{
				continue;
			}
			for (int i = 0; i < s.length; i++)
			{
				s[i] = Math.abs(s[i]);
			}
			Arrays.sort(s);
			float level = s[Math.min(s.length - 1, (int) (percentile / 100f * s.length))];
			if (relative && s[s.length - 1] > 0)
			{
				level = 100f * level / s[s.length - 1];
			}
			trace.header().putFloat(key, level);
			trace.noiseFlag = flag && level > maxLevel;
			trace.killed = trace.killed || (kill && level > maxLevel);
		}
	}

	/** DC bias of each trace: its mean sample in % of its largest absolute one; flagged above threshold when flag. */
	public void computeDCBias(Ensemble ensemble, boolean flag, double threshold) throws Exception
	{
		int key = ensemble.dictionary().addEntry(groupTrace, keyDCBias, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float[] s = samples(trace);
			double sum = 0;
			for (float v : s)
			{
				sum += v;
			}
			float max = trace.data().absoluteMax();
			double bias = (s.length > 0 && max > 0) ? 100.0 * Math.abs(sum / s.length) / max : 0;
			trace.header().putFloat(key, (float) bias);
			trace.dcBiasFlag = flag && bias > threshold;
		}
	}

	private static float[] samples(EnsembleTrace trace)
	{
		float[] s = new float[trace.data().length()];
		trace.data().copyToArray(s);
		return s;
	}
}
