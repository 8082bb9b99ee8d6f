package com.BrasaLin.Windows.Refraction.DelayTime;

// Drawing orders of the delay-time model's map layers.
public class DelayTimeConstants
	{
	public static class Layers
		{
		public static final int DATA = 0;
		}
	}
