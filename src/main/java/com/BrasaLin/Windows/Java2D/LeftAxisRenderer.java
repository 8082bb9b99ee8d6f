package com.BrasaLin.Windows.Java2D;

// The axis down the left edge of an exported image.
public class LeftAxisRenderer extends TopAxisRenderer
	{
	public LeftAxisRenderer()
		{
		vertical = true;
		}
	}
