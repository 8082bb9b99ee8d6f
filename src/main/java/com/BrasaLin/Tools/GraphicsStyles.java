/*
 * Shared drawing styles: a set of solid and dashed strokes, a colour-lightening helper, and a
 * string array that ButtonIcons.buildButton checks for null.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class GraphicsStyles
{
	/**
	 * A width of 0 draws the thinnest line the output device can render.
	 */
	public static Stroke hairlineStroke = new BasicStroke( 0 );
	
	public static Stroke normalStroke = new BasicStroke( 1 );
	
	public static Stroke thickStroke = new BasicStroke( 2 );
		
	public static Stroke heavyStroke = new BasicStroke( 3 );
	public static Stroke extraHeavyStroke = new BasicStroke( 4 );
	
	/**
	 * The dash array {10} means 10 units drawn, then 10 units skipped.
	 */
	public static Stroke dashedStroke = new BasicStroke( 1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, new float[] { 10 }, 0 );
	
	public static Stroke thickDashedStroke = new BasicStroke( 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, new float[] { 10 }, 0 );
	/**
	 * A phase of 5 starts the pattern halfway through the first 10-unit dash.
	 */
	public static Stroke heavyDashedStroke = new BasicStroke( 3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15, new float[] { 10, 10 }, 5 );
	public static Stroke extraDashedStroke = new BasicStroke( 5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15, new float[] { 10, 10 }, 5 );

	/**
	 * Each channel moves halfway toward 255, so (100, 0, 200) becomes (177, 127, 227). The result
	 * is opaque. On an exception, the input colour is returned unchanged.
	 */
	public static Color lighten( Color in )
	{
		Color c = in;
		try
		{
			int r = ( in.getRed() + 255 ) / 2; 
			int g = ( in.getGreen() + 255 ) / 2;
			int b = ( in.getBlue() + 255 ) / 2;
			c = new Color( r, g, b );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return c;
	}

	private static String[] strings;

	static
	{
		// Starts as an array of five nulls, which keeps getStrings() non-null.
		setStrings( new String[5] );
	}

	public static void setStrings(String[] strings)
	{
		GraphicsStyles.strings = strings;
	}

	public static String[] getStrings()
	{
		return strings;
	}
	
}
