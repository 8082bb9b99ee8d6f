/*
 * Holds the plotting style of each named pick header and a separate list of the names of required
 * picks. Either list can take the same name more than once.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

/** Which pick headers of an ensemble are plotted, and how. */
public class EnsembleFirstBreakPickPlotData
{
	public static class PickStyle
	{
		public String name;
		public Color color;
		public int size;
		public Java2D_PointSymbol symbol;
	}

	public ArrayList<PickStyle> picks = new ArrayList<PickStyle>();
	public ArrayList<String> requiredPicks = new ArrayList<String>();

	public void add(String name, Color color, int size, Java2D_PointSymbol symbol)
	{
		PickStyle style = new PickStyle();
		style.name = name;
		style.color = color;
		style.size = size;
		style.symbol = symbol;
		picks.add(style);
	}

	public void addRequiredPick(String name)
	{
		requiredPicks.add(name);
	}

	public void clear()
	{
		// Only the styles are cleared; clearRequiredList empties the required names.
		picks.clear();
	}

	public void clearRequiredList()
	{
		requiredPicks.clear();
	}
}
