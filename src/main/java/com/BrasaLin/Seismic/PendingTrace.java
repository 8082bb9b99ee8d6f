package com.BrasaLin.Seismic;

// A trace of a seismic line waiting to be written: 16-bit samples (value * scale) and its keys.
public class PendingTrace
{
	public short[] samples;
	public float scale;
	public int inline, crossline, offset;
}
