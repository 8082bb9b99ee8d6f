package com.SoldeBex.FFT;

import org.jtransforms.fft.FloatFFT_1D;

// Spectra of traces cut or zero-padded to 2^log2Size samples
public class FFT_1D_Wrapper
{
	protected int size;

	protected FloatFFT_1D fft;

	protected float[] buffer;

	public FFT_1D_Wrapper(int log2Size)
	{
		size = 1 << log2Size;
		fft = new FloatFFT_1D(size);
		buffer = new float[2 * size];
	}

	// The amplitude spectrum of the trace, frequencies 0 to Nyquist
	protected float[] amplitudes(float[] trace)
	{
		java.util.Arrays.fill(buffer, 0);
		for (int i = 0; i < Math.min(size, trace.length); i++)
		{
			buffer[2 * i] = trace[i];
		}
		fft.complexForward(buffer);
		float[] amp = new float[size / 2 + 1];
		for (int k = 0; k < amp.length; k++)
		{
			amp[k] = (float) Math.hypot(buffer[2 * k], buffer[2 * k + 1]);
		}
		return amp;
	}

	// How much the strongest frequency (zero frequency left out) stands above the mean amplitude: max / mean
	public float computeFrequencySpike(float[] trace)
	{
		float[] amp = amplitudes(trace);
		float max = 0, sum = 0;
		for (int k = 1; k < amp.length; k++)
		{
			max = Math.max(max, amp[k]);
			sum += amp[k];
		}
		return (sum == 0) ? 0 : max * (amp.length - 1) / sum;
	}
}
