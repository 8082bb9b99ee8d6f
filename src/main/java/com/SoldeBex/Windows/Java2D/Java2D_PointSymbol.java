package com.SoldeBex.Windows.Java2D;

// The marker shapes a point layer can draw
public enum Java2D_PointSymbol
{
	FilledSquare, HollowSquare, FilledOval, Plus, X
}
