/*
 * Sums weighted values into the bins of an inline/crossline grid, copied from another grid or read
 * from a file, then averages them, fills empty bins from filled neighbours and paints every bin as
 * a coloured cell. The order is initialize or clear, then addPoint for each point, then
 * interpolate, then paint. setWorldLocation writes the grid's shared location fields, which
 * addPoint, valueAt, inlineAt and crosslineAt read straight after it, so each of these calls
 * replaces the previous location.
 */
package com.BrasaLin.Math;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

// A value per bin of an inline/crossline grid: points are added as weighted sums, then
// averaged and holes filled from their neighbours; it paints itself as a map layer.
public class Field2D extends Grid3D_Conversion implements Paintable
{
	/**
	 * The arrays are indexed [inline - minInline][crossline - minCrossline]. Before interpolate,
	 * data holds sums of value * weight and counts holds sums of weight.
	 */
	public float[][] data, counts;
	public boolean visible = true, showFill = true, showOutline;
	public int mode;
	public boolean[] flags = new boolean[4];
	protected float minValue, maxValue;

	public Field2D(Grid3D_Conversion g)
	{
		originX = g.originX; originY = g.originY;
		inlineAtOrigin = g.inlineAtOrigin; crosslineAtOrigin = g.crosslineAtOrigin;
		inlineIncrement = g.inlineIncrement; crosslineIncrement = g.crosslineIncrement;
		inlineBinSize = g.inlineBinSize; crosslineBinSize = g.crosslineBinSize;
		inlineAngle = g.inlineAngle;
		// The internal factors are computed from the copied origin, increments, sizes and angle
		// before the copied ranges are set and initialize sizes the arrays from them.
		computeInternals(false);
		minInline = g.inlineMin(); maxInline = g.inlineMax();
		minCrossline = g.crosslineMin(); maxCrossline = g.crosslineMax();
		initialize();
	}

	public Field2D(String file)
	{
		read(file);
		initialize();
	}

	public void initialize()
	{
		// This needs the grid's range to be set already, because both arrays are sized from
		// numInline() and numCrossline().
		data = new float[numInline()][numCrossline()];
		counts = new float[numInline()][numCrossline()];
	}

	public void setMode(int mode) {this.mode = mode;}
	public void setFlag(int index, boolean on) {flags[index] = on;}

	public void clear()
	{
		fill(0f);
	}

	public void fill(float value)
	{
		for (int i = 0; i < data.length; i++)
		{
			java.util.Arrays.fill(data[i], value);
			// The counts are zeroed, so every bin counts as empty again even when a nonzero fill
			// value is given.
			java.util.Arrays.fill(counts[i], 0f);
		}
	}

	// adds value with a weight to the bin holding the point (x, y); points off the grid are dropped
	public void addPoint(double x, double y, float value, float weight)
	{
		setWorldLocation(x, y);
		// These indexes come from the fields set by setWorldLocation just above.
		int i = inlineRelativeToMin, j = crosslineRelativeToMin;
		if (i < 0 || j < 0 || i >= data.length || j >= data[i].length)
			return;
		data[i][j] += value * weight;
		counts[i][j] += weight;
	}

	// averages the bins that have points, then gives each empty bin the inverse-distance
	// weighted mean of the filled bins within radius bins of it
	public void interpolate(int radius)
	{
		int ni = data.length, nj = ni == 0 ? 0 : data[0].length;
		boolean[][] known = new boolean[ni][nj];
		for (int i = 0; i < ni; i++)
			for (int j = 0; j < nj; j++)
				if (counts[i][j] > 0f)
				{
					data[i][j] /= counts[i][j];
					// The count becomes 1 so that a second call divides by 1 and leaves the bin
					// unchanged.
					counts[i][j] = 1f;
					known[i][j] = true;
				}
		for (int i = 0; i < ni; i++)
			for (int j = 0; j < nj; j++)
			{
				if (known[i][j])
					continue;
				double sum = 0.0, wsum = 0.0;
				for (int a = Math.max(0, i - radius); a <= Math.min(ni - 1, i + radius); a++)
					for (int b = Math.max(0, j - radius); b <= Math.min(nj - 1, j + radius); b++)
						if (known[a][b])
						{
							// The inverse squared bin distance weights neighbours: a diagonal
							// neighbour gets 1/2 and one two bins away along a line gets 1/4. The
							// divisor is never zero, because the centre bin is empty and is
							// skipped.
							double w = 1.0 / ((a - i) * (a - i) + (b - j) * (b - j));
							sum += w * data[a][b];
							wsum += w;
						}
				// When no filled bin lies within radius, the bin keeps its current value, which is
				// 0 after clear.
				if (wsum > 0.0)
					data[i][j] = (float) (sum / wsum);
			}
	}

	// value range of the filled bins, for painting
	public void build()
	{
		// The range covers every bin, including empty ones that were never filled.
		minValue = Float.MAX_VALUE;
		maxValue = -Float.MAX_VALUE;
		for (float[] row : data)
			for (float v : row)
			{
				minValue = Math.min(minValue, v);
				maxValue = Math.max(maxValue, v);
			}
	}

	// the value of the bin holding (x, y); 0 off the grid
	public float valueAt(double x, double y)
	{
		setWorldLocation(x, y);
		int i = inlineRelativeToMin, j = crosslineRelativeToMin;
		if (i < 0 || j < 0 || i >= data.length || j >= data[i].length)
			return 0f;
		return data[i][j];
	}

	public float[][] getData() {return data;}

	public int inlineAt(double x, double y)
	{
		setWorldLocation(x, y);
		return inlineCoord;
	}

	public int crosslineAt(double x, double y)
	{
		setWorldLocation(x, y);
		return crosslineCoord;
	}

	// world position of bin (i, j) counted from the grid minimums
	public double getX(int i, int j) {return getWorldX(minInline + i, minCrossline + j);}
	public double getY(int i, int j) {return getWorldY(minInline + i, minCrossline + j);}

	public void computeRanges(Range_Double x, Range_Double y, int margin)
	{
		x.clearRange();
		y.clearRange();
		for (int i : new int[] {minInline - margin, maxInline + margin})
			for (int j : new int[] {minCrossline - margin, maxCrossline + margin})
			{
				x.expandRange(getWorldX(i, j));
				y.expandRange(getWorldY(i, j));
			}
	}

	// the world area its bins cover, for fitting the view; none without bins
	public Rectangle2D getExtent()
	{
		if (data == null || data.length == 0 || data[0].length == 0)
			return null;
		Rectangle2D extent = null;
		for (double il : new double[] {minInline - 0.5, minInline - 0.5 + data.length})
			for (double xl : new double[] {minCrossline - 0.5, minCrossline - 0.5 + data[0].length})
			{
				double x = getWorldX(il, xl), y = getWorldY(il, xl);
				if (extent == null)
					extent = new Rectangle2D.Double(x, y, 0, 0);
				else
					extent.add(x, y);
			}
		return extent;
	}

	public void paint(Graphics2D g, PlotView view)
	{
		if (!visible || data == null)
			return;
		try
		{
			if (showFill)
			{
				build();
				// When all bins are equal, span 1 makes f 0 everywhere, so every cell is blue.
				float span = maxValue > minValue ? maxValue - minValue : 1f;
				for (int i = 0; i < data.length; i++)
					for (int j = 0; j < data[i].length; j++)
					{
						// With min 10, max 30 and a value of 20, f is 0.5 and the colour is (0.5,
						// 0.2, 0.5). Colours run from blue at the minimum to red at the maximum.
						float f = (data[i][j] - minValue) / span;
						g.setColor(new Color(f, 0.2f, 1f - f));
						// Each cell runs half a bin either side of the bin's centre index.
						g.fill(cell(view, minInline + i - 0.5, minCrossline + j - 0.5, 1, 1));
					}
			}
			if (showOutline)
			{
				g.setColor(Color.GRAY);
				g.draw(cell(view, minInline - 0.5, minCrossline - 0.5, data.length, data.length == 0 ? 0 : data[0].length));
			}
		}
		catch (Exception e)
		{
			// A failure is passed to the monitor instead of being thrown, so the rest of the view
			// still paints.
			ExceptionMonitor.add(e);
		}
	}

	protected Path2D cell(PlotView view, double il, double xl, double ni, double nj)
	{
		Path2D p = new Path2D.Double();
		// The four corners go around the cell in order in inline/crossline space, so a rotated
		// grid gives a rotated quadrilateral.
		p.moveTo(view.toPixelX(getWorldX(il, xl)), view.toPixelY(getWorldY(il, xl)));
		p.lineTo(view.toPixelX(getWorldX(il + ni, xl)), view.toPixelY(getWorldY(il + ni, xl)));
		p.lineTo(view.toPixelX(getWorldX(il + ni, xl + nj)), view.toPixelY(getWorldY(il + ni, xl + nj)));
		p.lineTo(view.toPixelX(getWorldX(il, xl + nj)), view.toPixelY(getWorldY(il, xl + nj)));
		p.closePath();
		return p;
	}
}
