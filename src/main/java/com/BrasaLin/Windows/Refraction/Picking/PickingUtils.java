package com.BrasaLin.Windows.Refraction.Picking;

/** Flow guard of the picking widgets: a set token stops them; none is. */
public class PickingUtils
{
	public static String getCancelToken() { return null; }
}
