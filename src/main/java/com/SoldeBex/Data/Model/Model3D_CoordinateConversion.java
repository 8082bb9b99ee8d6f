package com.SoldeBex.Data.Model;

// Holder of the mode flag Model2D.read checks (0: read normally)
public class Model3D_CoordinateConversion
{
	public static int modeFlag()
	{
		return 0;
	}
}
