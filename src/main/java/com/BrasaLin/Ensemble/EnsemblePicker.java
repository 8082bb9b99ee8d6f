package com.BrasaLin.Ensemble;

import com.BrasaLin.Refraction.PickType;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

// First-break picking on the traces of an ensemble. A pick is a time (ms) in the trace header
// entry of its name; a trace where nothing is found keeps the pick it had.
public class EnsemblePicker
{
	protected static float[] samples(EnsembleTrace trace)
	{
		float[] s = new float[trace.data().length()];
		trace.data().copyToArray(s);
		return s;
	}

	protected static int sampleAt(FloatArrayWrapper d, double time)
	{
		double s = (time - d.getFirstSampleCoord_WithShifts()) / d.getSampleInterval();
		return (int) Math.round(Math.max(-1.0, Math.min(1.0e9, s)));
	}

	protected static float timeOf(FloatArrayWrapper d, int sample)
	{
		return d.getFirstSampleCoord_WithShifts() + sample * d.getSampleInterval();
	}

	// the amplitude as the event type sees it: peaks positive, troughs negated, else its size
	protected static float signed(float a, PickType type)
	{
		return type == PickType.Peak ? a : type == PickType.Trough ? -a : Math.abs(a);
	}

	protected static int entry(Ensemble e, String name)
	{
		return e.dictionary().addEntry(Tools_Ensemble.groupTrace, name, DataType.Float);
	}

	// first sample in [from, to) reaching fraction of the largest (signed) amplitude there, or
	// (relative false) reaching fraction itself; moved to the top of its lobe when toPeak; -1 if none.
	// width[0] gets the lobe's length in samples.
	protected static int firstBreak(float[] s, PickType type, float fraction, boolean relative, boolean toPeak, int from, int to, int[] width)
	{
		from = Math.max(0, from);
		to = Math.min(s.length, to);
		float max = 0f;
		for (int i = from; i < to; i++)
			max = Math.max(max, signed(s[i], type));
		float level = relative ? fraction * max : fraction;
		if (!(level > 0f))
			return -1;
		for (int i = from; i < to; i++)
			if (signed(s[i], type) >= level)
			{
				int top = i, end = i;
				while (end + 1 < to && signed(s[end + 1], type) >= level)
					end++;
				for (int k = i; k <= end; k++)
					if (signed(s[k], type) > signed(s[top], type))
						top = k;
				width[0] = end - i + 1;
				return toPeak ? top : i;
			}
		return -1;
	}

	// nearest local extremum of the type to sample i
	protected static int snap(float[] s, PickType type, int i)
	{
		for (int d = 0; d < s.length; d++)
			for (int k : new int[] {i - d, i + d})
				if (k > 0 && k < s.length - 1 && signed(s[k], type) >= signed(s[k - 1], type) && signed(s[k], type) >= signed(s[k + 1], type))
					return k;
		return i;
	}

	// picks every trace in the time window [from, to) (ms); widthMin/widthMax (ms) bound the lobe when set
	protected static void pickWindow(Ensemble e, String name, PickType type, float fraction, boolean relative, boolean toPeak, double from, double to, float widthMin, float widthMax) throws Exception
	{
		int out = entry(e, name);
		int[] width = new int[1];
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			if (!trace.hasData())
				continue;
			FloatArrayWrapper d = trace.data();
			int i = firstBreak(samples(trace), type, fraction, relative, toPeak, sampleAt(d, from), sampleAt(d, to), width);
			float w = width[0] * d.getSampleInterval();
			if (i >= 0 && w >= widthMin && w <= widthMax)
				trace.header().putFloat(out, timeOf(d, i));
		}
	}

	public static void computePicks(Ensemble e, String name, PickType type, float threshold, boolean widthEnabled, float widthMin, float widthMax, boolean timeLimits, double minTime, double maxTime) throws Exception
	{
		pickWindow(e, name, type, threshold, true, true, timeLimits ? minTime : -Double.MAX_VALUE / 4, timeLimits ? maxTime : Double.MAX_VALUE / 4,
				widthEnabled ? widthMin : 0f, widthEnabled ? widthMax : Float.MAX_VALUE);
	}

	public static void applyPicks(Ensemble e, String typeName, String name, float fraction) throws Exception
	{
		PickType type = PickType.Peak;
		for (PickType p : PickType.values())
			if (p.name().equalsIgnoreCase(typeName))
				type = p;
		computePicks(e, name, type, fraction, false, 0f, 0f, false, 0.0, 0.0);
	}

	// the first sample whose size reaches percent % of the trace's largest, up to cutoff ms (0: no cutoff)
	public static void pick(Ensemble e, String name, float cutoff, float percent) throws Exception
	{
		pickWindow(e, name, PickType.NoEvent, 0.01f * percent, true, false, -Double.MAX_VALUE / 4, cutoff > 0f ? cutoff : Double.MAX_VALUE / 4, 0f, Float.MAX_VALUE);
	}

	// threshold relative to the trace's largest amplitude (relative) or absolute; the lobe top when
	// toPeak; only the first limit samples when limit > 0
	public static void pick(Ensemble e, String name, PickType type, float threshold, boolean toPeak, int limit, boolean relative) throws Exception
	{
		int out = entry(e, name);
		int[] width = new int[1];
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			if (!trace.hasData())
				continue;
			float[] s = samples(trace);
			int i = firstBreak(s, type, threshold, relative, toPeak, 0, limit > 0 ? limit : s.length, width);
			if (i >= 0)
				trace.header().putFloat(out, timeOf(trace.data(), i));
		}
	}

	// moves the required picks of the ensemble to the nearest event of the type, plus shift ms
	public static void pick(Ensemble e, PickType type, float shift) throws Exception
	{
		for (String name : e.pickPlotData().requiredPicks)
		{
			adjustPicks(e, name, type);
			int in = entry(e, name);
			for (int t = 0; t < e.traceCount(); t++)
				e.trace(t).header().putFloat(in, e.trace(t).header().getFloat(in) + shift);
		}
	}

	public static void adjustPicks(Ensemble e, String name, PickType type) throws Exception
	{
		int in = entry(e, name);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			if (!trace.hasData())
				continue;
			float[] s = samples(trace);
			int i = sampleAt(trace.data(), trace.header().getFloat(in));
			if (i >= 0 && i < s.length)
				trace.header().putFloat(in, timeOf(trace.data(), snap(s, type, i)));
		}
	}

	// re-picks each trace within window ms of its pick
	public static void refinePick(Ensemble e, String name, float threshold, float window) throws Exception
	{
		int in = entry(e, name);
		int[] width = new int[1];
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			if (!trace.hasData())
				continue;
			FloatArrayWrapper d = trace.data();
			float p = trace.header().getFloat(in);
			int i = firstBreak(samples(trace), PickType.NoEvent, threshold, true, true, sampleAt(d, p - window), sampleAt(d, p + window), width);
			if (i >= 0)
				trace.header().putFloat(in, timeOf(d, i));
		}
	}

	// limits each pick's step from the mean of its neighbours to a size within [min, max] ms
	public static void clampPicks(Ensemble e, String name, float min, float max) throws Exception
	{
		int in = entry(e, name);
		int n = e.traceCount();
		float[] p = new float[n];
		for (int t = 0; t < n; t++)
			p[t] = e.trace(t).header().getFloat(in);
		for (int t = 1; t < n - 1; t++)
		{
			float mean = 0.5f * (p[t - 1] + p[t + 1]), step = p[t] - mean;
			float size = Math.max(min, Math.min(max, Math.abs(step)));
			e.trace(t).header().putFloat(in, mean + Math.signum(step) * size);
		}
	}

	// picks the first lobe over fraction of the largest amplitude (the largest sample itself when
	// atMaximum) between start and width ms
	public static void createPicks(Ensemble e, String name, float fraction, boolean atMaximum, int start, float width) throws Exception
	{
		pickWindow(e, name, PickType.NoEvent, atMaximum ? 1f : fraction, true, true, start, width, 0f, Float.MAX_VALUE);
	}

	// picks later than limit ms are set to limit
	public static void limitPicks(Ensemble e, String name, float limit) throws Exception
	{
		int in = entry(e, name);
		for (int t = 0; t < e.traceCount(); t++)
			e.trace(t).header().putFloat(in, Math.min(limit, e.trace(t).header().getFloat(in)));
	}

	// moves each pick to the largest amplitude within [pick + start, pick + size] ms
	public static void searchPicks(Ensemble e, String name, int start, float size) throws Exception
	{
		int in = entry(e, name);
		int[] width = new int[1];
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			if (!trace.hasData())
				continue;
			FloatArrayWrapper d = trace.data();
			float p = trace.header().getFloat(in);
			int i = firstBreak(samples(trace), PickType.NoEvent, 1f, true, true, sampleAt(d, p + start), sampleAt(d, p + size) + 1, width);
			if (i >= 0)
				trace.header().putFloat(in, timeOf(d, i));
		}
	}
}
