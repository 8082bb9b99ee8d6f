package com.BrasaLin.Windows.Java2D;

// A pick target waiting to be drawn, with its drawing order.
public class PendingPick
	{
	public PickTarget target;
	public int index;
	}
