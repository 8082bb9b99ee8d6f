package com.BrasaLin.Refraction;

/** Flow guard called by ElevationModelPage; it holds nothing. */
public class RefractionState
{
	public static void update() { }
}
