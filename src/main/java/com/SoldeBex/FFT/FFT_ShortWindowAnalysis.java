package com.SoldeBex.FFT;

import org.jtransforms.fft.FloatFFT_1D;

// Amplitude spectra of a short window centred on each sample of a trace (times in ms, frequencies in Hz)
public class FFT_ShortWindowAnalysis
{
	protected float[] input, trace;

	protected float sampleInterval;

	protected int windowSamples;

	protected float[][] amp;

	// The time of the first sample is not used: the spectra go by sample
	public void insertTraceData(float[] samples, float firstSampleCoord, float sampleInterval)
	{
		this.input = samples;
		this.sampleInterval = sampleInterval;
	}

	// The trace the analysis uses: a copy of the inserted samples, at their own interval
	public void computeResampledTrace()
	{
		trace = input.clone();
	}

	// Spectra of windowLength ms around each sample (Hann tapered if taper),
	// each smoothed by a running mean smoothingWidth Hz wide
	public void computeAllData(float windowLength, float smoothingWidth, boolean taper)
	{
		windowSamples = Math.max(2, Math.round(windowLength / sampleInterval));
		FloatFFT_1D fft = new FloatFFT_1D(windowSamples);
		float[] buffer = new float[2 * windowSamples];
		float[] raw = new float[windowSamples];
		int half = (int) (0.5f * smoothingWidth / frequencyIncrement());
		amp = new float[trace.length][windowSamples];
		for (int i = 0; i < trace.length; i++)
		{
			java.util.Arrays.fill(buffer, 0);
			for (int j = 0; j < windowSamples; j++)
			{
				int s = i - windowSamples / 2 + j;
				double w = taper ? 0.5 - 0.5 * Math.cos(2 * Math.PI * (j + 0.5) / windowSamples) : 1;
				buffer[2 * j] = (s < 0 || s >= trace.length) ? 0 : (float) (w * trace[s]);
			}
			fft.complexForward(buffer);
			for (int k = 0; k < windowSamples; k++)
			{
				raw[k] = (float) Math.hypot(buffer[2 * k], buffer[2 * k + 1]);
			}
			for (int k = 0; k < windowSamples; k++)
			{
				float sum = 0;
				int n = 0;
				for (int m = Math.max(0, k - half); m <= Math.min(windowSamples - 1, k + half); m++, n++)
				{
					sum += raw[m];
				}
				amp[i][k] = sum / n;
			}
		}
	}

	// amp[sample][frequency index]
	public float[][] fftAmp()
	{
		return amp;
	}

	public float frequencyIncrement()
	{
		return 1000f / (windowSamples * sampleInterval);
	}
}
