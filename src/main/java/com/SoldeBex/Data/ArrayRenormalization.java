package com.SoldeBex.Data;

// Amplitude normalisations of trace samples, done in place
public class ArrayRenormalization
{
	// Where the AGC window lies: centred on the sample, or ending at it (the sample at the window's bottom)
	public enum AgcMethod
	{
		Center, Bottom
	}

	// RMS of a[from..to), clipped to the array
	protected static double windowRms(double[] sumOfSquares, int from, int to)
	{
		from = Math.max(0, from);
		to = Math.min(sumOfSquares.length - 1, to);
		return (to <= from) ? 0 : Math.sqrt((sumOfSquares[to] - sumOfSquares[from]) / (to - from));
	}

	// s[i] = sum of a[0..i)^2
	protected static double[] sumOfSquares(float[] a)
	{
		double[] s = new double[a.length + 1];
		for (int i = 0; i < a.length; i++)
		{
			s[i + 1] = s[i] + (double) a[i] * a[i];
		}
		return s;
	}

	// The RMS of the window of windowSamples at each sample
	protected static double[] windowRms(float[] a, int windowSamples, AgcMethod method)
	{
		double[] s = sumOfSquares(a);
		double[] rms = new double[a.length];
		for (int i = 0; i < a.length; i++)
		{
			int from = (method == AgcMethod.Center) ? i - windowSamples / 2 : i - windowSamples + 1;
			rms[i] = windowRms(s, from, from + windowSamples);
		}
		return rms;
	}

	// Divides each sample by the RMS of its window plus offset (samples whose divisor is 0 become 0)
	public void applyAGC(float[] a, float offset, int windowSamples, AgcMethod method)
	{
		double[] rms = windowRms(a, windowSamples, method);
		for (int i = 0; i < a.length; i++)
		{
			double d = rms[i] + offset;
			a[i] = (d == 0) ? 0 : (float) (a[i] / d);
		}
	}

	// Log amplitude: sign(a) * ln(1 + |a| / (level * window RMS))
	public void applyLogAmp(float[] a, double level, int windowSamples)
	{
		double[] rms = windowRms(a, windowSamples, AgcMethod.Center);
		for (int i = 0; i < a.length; i++)
		{
			double d = level * rms[i];
			a[i] = (d == 0) ? 0 : (float) (Math.signum(a[i]) * Math.log1p(Math.abs(a[i]) / d));
		}
	}

	// Divides by the window RMS plus gain times the trace RMS, flips the sign unless positive,
	// and with clamp limits the result to -1..1
	public void applyPrePost(float[] a, float gain, int windowSamples, boolean positive, boolean clamp)
	{
		double traceRms = windowRms(sumOfSquares(a), 0, a.length);
		double[] rms = windowRms(a, windowSamples, AgcMethod.Center);
		for (int i = 0; i < a.length; i++)
		{
			double d = rms[i] + gain * traceRms;
			double v = (d == 0) ? 0 : (positive ? 1 : -1) * a[i] / d;
			a[i] = (float) (clamp ? Math.max(-1, Math.min(1, v)) : v);
		}
	}

	// Divides the samples by their RMS; returns the RMS
	public float rms(float[] a)
	{
		float rms = (float) windowRms(sumOfSquares(a), 0, a.length);
		for (int i = 0; i < a.length && rms != 0; i++)
		{
			a[i] /= rms;
		}
		return rms;
	}

	// The share of the samples' RMS that is left after a running mean of windowSamples is taken off (0..1 for most traces)
	public float computeNoiseLevel(float[] a, int windowSamples)
	{
		double[] s = new double[a.length + 1];
		for (int i = 0; i < a.length; i++)
		{
			s[i + 1] = s[i] + a[i];
		}
		double noise = 0, total = 0;
		for (int i = 0; i < a.length; i++)
		{
			int from = Math.max(0, i - windowSamples / 2), to = Math.min(a.length, from + Math.max(1, windowSamples));
			double residual = a[i] - (s[to] - s[from]) / (to - from);
			noise += residual * residual;
			total += (double) a[i] * a[i];
		}
		return (total == 0) ? 0 : (float) Math.sqrt(noise / total);
	}
}
