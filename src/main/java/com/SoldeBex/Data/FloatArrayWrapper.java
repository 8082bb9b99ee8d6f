package com.SoldeBex.Data;

import java.util.Arrays;

// The samples of a trace, with their sample interval and the time of the first sample
public class FloatArrayWrapper
{
	protected float[] data = new float[0];

	protected float sampleInterval = 1;

	protected float firstSampleCoord = 0;

	protected float shift = 0;

	public int polarity = 1;

	public int length()
	{
		return data.length;
	}

	// The samples become the first count values of array
	public void insertArray(float[] array, int count)
	{
		data = Arrays.copyOf(array, count);
	}

	// Copies the samples into the start of array
	public void copyToArray(float[] array)
	{
		System.arraycopy(data, 0, array, 0, Math.min(data.length, array.length));
	}

	public Object getStringValue(int index)
	{
		return Float.toString(data[index]);
	}

	public float absoluteMax()
	{
		float max = 0;
		for (float f : data)
		{
			max = Math.max(max, Math.abs(f));
		}
		return max;
	}

	public float getSampleInterval()
	{
		return sampleInterval;
	}

	public void setSampleInterval(float sampleInterval)
	{
		this.sampleInterval = sampleInterval;
	}

	public void setFirstSampleCoord(float coord)
	{
		firstSampleCoord = coord;
	}

	public void addShiftToFirstSampleCoord(float s)
	{
		shift += s;
	}

	public float getFirstSampleCoord_WithShifts()
	{
		return firstSampleCoord + shift;
	}

	public void setPolarity(int polarity)
	{
		this.polarity = polarity;
	}
}
