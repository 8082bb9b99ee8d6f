/*
 * Keeps one record per trace of a stacked volume (inline, crossline, x, y) in four parallel arrays
 * that share the index i and the fill count. Traces come in through setTraceCount then addTrace
 * and complete, or through load. Map lookups use a nearest-trace scan, and paint and getExtent
 * read the same arrays. save and load use one binary layout, so a saved file reads back in the
 * same trace order.
 */
package com.BrasaLin.Geometry;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

// Inline, crossline and position of each trace of a stacked volume, in trace order; drawn on maps as a dot a trace.
public class Geometry implements Paintable
{
	protected int[] inlines = new int[0], crosslines = new int[0];
	protected double[] xs = new double[0], ys = new double[0];
	/**
	 * Number of filled slots; the arrays may be longer than this until complete trims them.
	 */
	protected int count;

	public void setTraceCount(long traces)
	{
		// Presizes every array to the expected total so addTrace fills them without copying, and
		// restarts filling at slot 0.
		int n = (int) traces;
		inlines = new int[n];
		crosslines = new int[n];
		xs = new double[n];
		ys = new double[n];
		count = 0;
	}

	public void addTrace(int inline, int crossline, double x, double y)
	{
		// Grows by 2*count+16 once full: capacity goes 0, 16, 48, 112, so appends stay amortised
		// constant.
		if (count == inlines.length)
			setCapacity(2 * count + 16);
		inlines[count] = inline;
		crosslines[count] = crossline;
		xs[count] = x;
		ys[count] = y;
		count++;
	}

	protected void setCapacity(int n)
	{
		inlines = Arrays.copyOf(inlines, n);
		crosslines = Arrays.copyOf(crosslines, n);
		xs = Arrays.copyOf(xs, n);
		ys = Arrays.copyOf(ys, n);
	}

	// drops the room reserved for traces that never came
	public void complete()
	{
		setCapacity(count);
	}

	protected int nearest(double x, double y)
	{
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		// Linear scan on squared distance, which ranks points the same as true distance without a
		// sqrt; on ties the lower index wins, and with no traces best stays -1.
		for (int i = 0; i < count; i++)
		{
			double d = (xs[i] - x) * (xs[i] - x) + (ys[i] - y) * (ys[i] - y);
			if (d < bestDistance)
			{
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	// inline and crossline of the trace nearest (x, y); -1 when there are none
	public int firstIndexAt(double x, double y)
	{
		int i = nearest(x, y);
		return i < 0 ? -1 : inlines[i];
	}

	public int secondIndexAt(double x, double y)
	{
		int i = nearest(x, y);
		return i < 0 ? -1 : crosslines[i];
	}

	public Rectangle2D getExtent()
	{
		Rectangle2D r = null;
		// Seeds the rectangle with the first point at zero size, then add stretches it; with no
		// traces it returns null.
		for (int i = 0; i < count; i++)
		{
			if (r == null)
				r = new Rectangle2D.Double(xs[i], ys[i], 0, 0);
			r.add(xs[i], ys[i]);
		}
		return r;
	}

	public void paint(Graphics2D g, PlotView view)
	{
		g.setColor(Color.gray);
		// Each trace is a 2x2 pixel square whose top-left is one pixel up and left of the mapped
		// point.
		for (int i = 0; i < count; i++)
			g.fillRect((int) view.toPixelX(xs[i]) - 1, (int) view.toPixelY(ys[i]) - 1, 2, 2);
	}

	public void save(String file) throws Exception
	{
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file))))
		{
			// Layout is a big-endian int count, then per trace int inline, int crossline, double
			// x, double y: 24 bytes a trace after the 4-byte header.
			out.writeInt(count);
			for (int i = 0; i < count; i++)
			{
				out.writeInt(inlines[i]);
				out.writeInt(crosslines[i]);
				out.writeDouble(xs[i]);
				out.writeDouble(ys[i]);
			}
		}
	}

	public void load(String file) throws Exception
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			setTraceCount(in.readInt());
			// Reads exactly as many records as the count allocated; a file shorter than that
			// raises EOFException from DataInputStream.
			for (int i = 0; i < inlines.length; i++)
				addTrace(in.readInt(), in.readInt(), in.readDouble(), in.readDouble());
		}
	}
}
