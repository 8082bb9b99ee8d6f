// Stand-in for the Echos system's Java binding trace sample buffer.
package com.BrasaLin.Echos;

public class TraceHandle
{
	final float[] samples;

	TraceHandle(int sampleCount)
	{
		samples = new float[sampleCount];
	}
}
