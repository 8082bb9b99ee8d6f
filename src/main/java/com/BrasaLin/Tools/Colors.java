package com.BrasaLin.Tools;

import java.awt.Color;

// Colours the plots share.
public class Colors
	{
	public static Color background = Color.white;
	}
