package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;

// Stations of a query table: the primary attribute names them, the secondary and tertiary give x and y.
public class StationPaintable extends PaintableLayer
	{
	protected String primaryAttribute;

	public void setPrimaryAttribute(String name)
		{
		primaryAttribute = name;
		}

	public void setSecondaryAttribute(String name)
		{
		setXColumn(name);
		}

	public void setTertiaryAttribute(String name)
		{
		setYColumn(name);
		}

	// the primary value of the station nearest (x, y); -1 when there is none
	public int findPrimaryValueAt(double x, double y)
		{
		try
			{
			int cp = column(primaryAttribute), cx = column(xColumn), cy = column(yColumn);
			int best = -1;
			double bestDistance = Double.MAX_VALUE;
			for (int r = 0; cp >= 0 && cx >= 0 && cy >= 0 && r < table.row_count(); r++)
				{
				double d = Math.hypot(table.getDouble(r, cx) - x, table.getDouble(r, cy) - y);
				if (d < bestDistance)
					{
					bestDistance = d;
					best = r;
					}
				}
			return best < 0 ? -1 : table.getInt(best, cp);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return -1;
		}
	}
