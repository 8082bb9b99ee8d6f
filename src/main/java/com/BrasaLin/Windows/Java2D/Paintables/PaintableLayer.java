/*
 * Looks up the x, y, value and filter columns by name on every call, so changing a column name
 * takes effect at the next paint. paint records its view, and getIndexAt maps rows to pixels
 * through that recorded view, so a hit test returns -1 before the first paint and otherwise
 * follows the latest paint's mapping. getIndexAt, getExtent and paint catch table errors and pass
 * them to ExceptionMonitor. The static drawSymbol is also used by EnsemblePlot.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

// Draws the rows of a table as points at (x column, y column): symbols, lines between them, row labels.
// With a value column the points are coloured blue (low) to red (high). With a filter column and filtered on,
// rows whose filter value is 0 are dead: drawn grey when showDead, else left out.
public class PaintableLayer implements Paintable
	{
	public Java2D_PointSymbol symbol;
	public Color color;
	public Color fillColor;
	public int size;
	public int style;
	public boolean visible, drawSymbols, drawLines, drawLabels, filled, outlined, filtered, showDead;
	protected Table_Abstract table;
	protected String xColumn, yColumn, valueColumn, filterColumn;
	/**
	 * This is the view from the latest paint; it stays null until the first paint.
	 */
	protected PlotView lastView;

	public PaintableLayer()
		{
		// The defaults come from reset, which leaves the table and column names untouched.
		reset();
		}

	public void reset()
		{
		symbol = Java2D_PointSymbol.FilledOval;
		color = Color.blue;
		fillColor = Color.lightGray;
		size = 5;
		style = 0;
		visible = drawSymbols = outlined = true;
		drawLines = drawLabels = filled = filtered = showDead = false;
		}

	public void setTable(Table_Abstract table)
		{
		this.table = table;
		}

	public void setXColumn(String name)
		{
		xColumn = name;
		}

	public void setYColumn(String name)
		{
		yColumn = name;
		}

	public void setValueColumn(String name)
		{
		valueColumn = name;
		}

	public void setFilter(String name)
		{
		filterColumn = name;
		}

	protected int column(String name) throws Exception
		{
		// A null name, or one the table lacks, gives -1, and callers treat -1 as an absent column.
		return name == null || !table.column_exists(name) ? -1 : table.column_indexOfColumn(name);
		}

	// the row drawn nearest the pixel (px, py), within the symbol size; -1 when none
	public int getIndexAt(int px, int py)
		{
		int best = -1;
		try
			{
			int cx = column(xColumn), cy = column(yColumn);
			if (lastView == null || cx < 0 || cy < 0)
				return -1;
			// The search radius is the symbol size, but at least 3 pixels. Each row within the
			// current best distance replaces the best, and because the test is <=, the later row
			// wins a tie.
			double bestDistance = Math.max(size, 3);
			for (int r = 0; r < table.row_count(); r++)
				{
				double d = Math.hypot(lastView.toPixelX(table.getDouble(r, cx)) - px, lastView.toPixelY(table.getDouble(r, cy)) - py);
				if (d <= bestDistance)
					{
					bestDistance = d;
					best = r;
					}
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return best;
		}

	public Rectangle2D getExtent()
		{
		try
			{
			int cx = column(xColumn), cy = column(yColumn);
			// An empty table gives null. Otherwise the rectangle starts at the first row and grows
			// to contain every other row, dead rows included.
			if (table == null || cx < 0 || cy < 0 || table.row_count() == 0)
				return null;
			Rectangle2D extent = null;
			for (int r = 0; r < table.row_count(); r++)
				{
				double x = table.getDouble(r, cx), y = table.getDouble(r, cy);
				if (extent == null)
					extent = new Rectangle2D.Double(x, y, 0, 0);
				else
					extent.add(x, y);
				}
			return extent;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return null;
		}

	public void paint(Graphics2D g, PlotView view)
		{
		lastView = view;
		// drawn whatever visible holds: the screens set it false on station layers they add to be seen
		if (table == null)
			return;
		try
			{
			// The filter column is looked up only while filtered is on; otherwise cf is -1 and no
			// row counts as dead.
			int cx = column(xColumn), cy = column(yColumn), cv = column(valueColumn), cf = filtered ? column(filterColumn) : -1;
			if (cx < 0 || cy < 0)
				return;
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			// min and max for the colour ramp are taken over every row, dead ones included.
			for (int r = 0; cv >= 0 && r < table.row_count(); r++)
				{
				min = Math.min(min, table.getDouble(r, cv));
				max = Math.max(max, table.getDouble(r, cv));
				}
			// Style 1 gives dashes of 8 on, 4 off, style 2 gives dots of 2 on, 3 off, and any
			// other value draws solid.
			float[] dash = style == 1 ? new float[] {8, 4} : style == 2 ? new float[] {2, 3} : null;
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0));
			Path2D.Double line = new Path2D.Double();
			for (int r = 0; r < table.row_count(); r++)
				{
				// Only a filter value of exactly 0 marks a row dead; any other value, negatives
				// included, keeps it live.
				boolean dead = cf >= 0 && table.getDouble(r, cf) == 0;
				if (dead && !showDead)
					continue;
				double px = view.toPixelX(table.getDouble(r, cx)), py = view.toPixelY(table.getDouble(r, cy));
				// The line passes through every row drawn, in table order. Hidden dead rows are
				// skipped, so their neighbours are joined directly.
				if (line.getCurrentPoint() == null)
					line.moveTo(px, py);
				else
					line.lineTo(px, py);
				Color c = dead ? Color.gray : color;
				if (cv >= 0 && !dead)
					{
					// f = (v - min)/(max - min). For example, min 0, max 200 and v 50 give (0.25,
					// 0, 0.75). When every value is equal, f is 0 and each live point is pure
					// blue; dead rows stay grey.
					float f = max > min ? (float) ((table.getDouble(r, cv) - min) / (max - min)) : 0f;
					c = new Color(f, 0f, 1f - f);
					}
				if (drawSymbols)
					drawSymbol(g, symbol, px, py, size, c, filled ? fillColor : null, outlined);
				if (drawLabels)
					{
					g.setColor(c);
					// The label is the row index, placed size pixels right of and above the point.
					g.drawString(String.valueOf(r), (int) px + size, (int) py - size);
					}
				}
			// The line is drawn after all the symbols, so it lies over them, and always in color
			// rather than the ramp.
			if (drawLines)
				{
				g.setColor(color);
				g.draw(line);
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	// one point symbol of the given size centred at (px, py); fill, when not null, fills the hollow ones
	public static void drawSymbol(Graphics2D g, Java2D_PointSymbol symbol, double px, double py, int size, Color color, Color fill, boolean outlined)
		{
		// size is raised to at least 1, and the s-by-s box has its corner s/2 up and left of the
		// point. For example, size 5 at (100, 100) gives a box from 98 to 103.
		int s = Math.max(size, 1), x = (int) px - s / 2, y = (int) py - s / 2;
		// Symbols are told apart by their name string. Any name other than Plus, X, HollowSquare
		// and FilledSquare falls through to a filled oval.
		String name = String.valueOf(symbol);
		if (fill != null)
			{
			// The fill square is painted first, so the shape is drawn over it.
			g.setColor(fill);
			g.fillRect(x, y, s, s);
			}
		g.setColor(color);
		if (name.equals("Plus"))
			{
			g.drawLine(x, (int) py, x + s, (int) py);
			g.drawLine((int) px, y, (int) px, y + s);
			}
		else if (name.equals("X"))
			{
			g.drawLine(x, y, x + s, y + s);
			g.drawLine(x, y + s, x + s, y);
			}
		else if (name.equals("HollowSquare"))
			{
			// When outlined is false, HollowSquare draws nothing of its own and leaves only the
			// fill, if there is one.
			if (outlined)
				g.drawRect(x, y, s, s);
			}
		else if (name.equals("FilledSquare"))
			g.fillRect(x, y, s, s);
		else
			g.fillOval(x, y, s, s);
		}
	}
