package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.FloatArrayWrapper;

import java.nio.ByteBuffer;
import java.util.Comparator;

// A trace held for an external sort. Written as: primary key (int), secondary key (int),
// trace index (long), scale, first sample time and sample interval (doubles), then the samples
// as 16-bit integers of sample / scale.
public class TraceRecord
{
	public static class KeyComparator implements Comparator<TraceRecord>
	{
		public int compare(TraceRecord a, TraceRecord b)
		{
			int c = Integer.compare(a.primaryKey, b.primaryKey);
			if (c == 0)
				c = Integer.compare(a.secondaryKey, b.secondaryKey);
			return c != 0 ? c : Long.compare(a.traceIndex, b.traceIndex);
		}
	}

	protected int primaryKey, secondaryKey;
	protected long traceIndex;
	protected float[] samples;
	protected double firstSample, sampleInterval;

	public TraceRecord(int samplesPerTrace)
	{
		samples = new float[samplesPerTrace];
	}

	public void set(int primaryKey, int secondaryKey, long traceIndex, FloatArrayWrapper data)
	{
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		this.traceIndex = traceIndex;
		java.util.Arrays.fill(samples, 0f);
		data.copyToArray(samples);
		firstSample = data.getFirstSampleCoord_WithShifts();
		sampleInterval = data.getSampleInterval();
	}

	public void writeTo(ByteBuffer buffer, int offset)
	{
		float max = 0f;
		for (float s : samples)
			max = Math.max(max, Math.abs(s));
		double scale = max > 0f ? max / Short.MAX_VALUE : 1.0;
		buffer.putInt(offset, primaryKey);
		buffer.putInt(offset + 4, secondaryKey);
		buffer.putLong(offset + 8, traceIndex);
		buffer.putDouble(offset + 16, scale);
		buffer.putDouble(offset + 24, firstSample);
		buffer.putDouble(offset + 32, sampleInterval);
		for (int i = 0; i < samples.length; i++)
			buffer.putShort(offset + 40 + 2 * i, (short) Math.round(samples[i] / scale));
	}
}
