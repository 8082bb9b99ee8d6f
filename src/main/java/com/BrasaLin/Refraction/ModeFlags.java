package com.BrasaLin.Refraction;

/** Flow guard set by SegyImportSettings. */
public class ModeFlags
{
	private static int[] flags;

	public static void apply(int[] values) { flags = values; }
}
