package com.SoldeBex.Windows.Refraction.Picking;

// The gathers picks are made on
public enum PickPlaneEnum
{
	Shot, Receiver, Bin, Sparse, Offset;

	public final String Description = name();
}
