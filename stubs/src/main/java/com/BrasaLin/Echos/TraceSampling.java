// Stand-in for the Echos system's Java binding calls that make and read a trace sample buffer.
package com.BrasaLin.Echos;

public class TraceSampling
{
	public static TraceHandle createHandle(int sampleCount) { return new TraceHandle(sampleCount); }
	public static float getSample(TraceHandle handle, int index) { return handle.samples[index]; }
}
