package com.BrasaLin.Math.Filter;

import java.util.function.DoubleUnaryOperator;

// Zero-phase FIR filter: the operator is the Hann-windowed inverse transform of the amplitude
// response of its parameters, convolved with the trace (samples past the ends count as zero).
public class BandpassFilter
{
	protected DoubleUnaryOperator response;
	protected float sampleInterval = 1f;   // milliseconds
	protected int length = 41;             // operator samples, odd

	public void setParams(BandpassParams p) {response = p::response;}
	public void setParams(FilterParams p) {response = p::response;}
	public void setSampleInterval(float sampleInterval) {this.sampleInterval = sampleInterval;}
	public void setSampleCount(int count) {length = 2 * (count / 2) + 1;}
	public void setTaper(int halfLength) {length = 2 * halfLength - 1;}

	protected float[] operator()
	{
		int m = length / 2, steps = 1024;
		double dt = 0.001 * sampleInterval, nyquist = 0.5 / dt, df = nyquist / steps;
		float[] h = new float[2 * m + 1];
		for (int k = 0; k <= m; k++)
		{
			double sum = 0.0;
			for (int s = 0; s < steps; s++)
			{
				double f = (s + 0.5) * df;
				sum += response.applyAsDouble(f) * Math.cos(2.0 * Math.PI * f * k * dt);
			}
			double w = 0.5 + 0.5 * Math.cos(Math.PI * k / (m + 1));
			h[m + k] = h[m - k] = (float) (2.0 * dt * df * sum * w);
		}
		return h;
	}

	public void apply(float[] data, int n)
	{
		float[] h = operator();
		int m = h.length / 2;
		float[] in = java.util.Arrays.copyOf(data, n);
		for (int i = 0; i < n; i++)
		{
			double sum = 0.0;
			for (int k = -m; k <= m; k++)
				if (i - k >= 0 && i - k < n)
					sum += h[m + k] * in[i - k];
			data[i] = (float) sum;
		}
	}
}
