package com.SoldeBex.Data.Seismic;

/** Cubic (Catmull-Rom) interpolation of a regularly sampled trace at any time. */
public class CubicTraceInterpolator
{
	protected float[] samples;
	protected float firstCoord;
	protected float sampleInterval;

	public void prepareInput(float[] input, float firstCoord, float sampleInterval)
	{
		samples = input.clone();
		this.firstCoord = firstCoord;
		this.sampleInterval = sampleInterval;
	}

	public boolean inputValid()
	{
		return samples != null && samples.length > 1 && sampleInterval > 0;
	}

	/** The trace at the time; 0 outside it. */
	public float interpolate(float time)
	{
		float position = (time - firstCoord) / sampleInterval;
		int i = (int) Math.floor(position);
		if (i < 0 || position > samples.length - 1)
		{
			return 0f;
		}
		float f = position - i;
		float p0 = samples[Math.max(i - 1, 0)], p1 = samples[i];
		float p2 = samples[Math.min(i + 1, samples.length - 1)], p3 = samples[Math.min(i + 2, samples.length - 1)];
		return p1 + 0.5f * f * (p2 - p0 + f * (2f * p0 - 5f * p1 + 4f * p2 - p3 + f * (3f * (p1 - p2) + p3 - p0)));
	}

	/** Fills output with the trace resampled from firstCoord at the interval. */
	public void interpolate(float[] output, float firstCoord, float interval)
	{
		for (int s = 0; s < output.length; s++)
		{
			output[s] = interpolate(firstCoord + s * interval);
		}
	}
}
