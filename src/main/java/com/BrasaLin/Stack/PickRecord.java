package com.BrasaLin.Stack;

// The picks of one station of a seismic line: its column (the station index) and its pick times (ms).
public class PickRecord
{
	public int position;
	public float[] times = new float[0];

	public int getPickCount() {return times.length;}
}
