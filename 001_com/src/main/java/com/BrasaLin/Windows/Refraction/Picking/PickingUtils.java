package com.BrasaLin.Windows.Refraction.Picking;

/** Flow guard of the picking widgets: a set reason, flag or token stops them; none is. */
public class PickingUtils
{
	public static String getStopReason() { return null; }

	public static String getStateFlag() { return null; }

	public static String getCancelToken() { return null; }
}
