/*
 * Keeps the vertices in two parallel arrays that clear and load replace whole, and builds a
 * world-coordinate Path2D from them on demand for hit tests and bounds. Fewer than three vertices
 * counts as open: contains is then false, getExtent is null and nothing is painted. save and load
 * use a text file of whitespace-separated pairs, and both send failures to ExceptionMonitor
 * instead of throwing.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

// A closed polygon in world coordinates: the region a screen draws with the mouse and the workers test traces
// against. Saved as one "x y" line per vertex.
public class MutePolygon implements Paintable
	{
	public double[] xValues = new double[0];
	public double[] yValues = new double[0];
	public Color color = Color.magenta;
	protected String label;

	// a polygon needs three vertices
	public boolean isClosed()
		{
		return xValues.length >= 3;
		}

	public void clear()
		{
		xValues = new double[0];
		yValues = new double[0];
		}

	public void setLabel(String label)
		{
		this.label = label;
		}

	protected Path2D.Double path()
		{
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < xValues.length; i++)
			if (i == 0)
				path.moveTo(xValues[i], yValues[i]);
			else
				path.lineTo(xValues[i], yValues[i]);
		// closePath adds the closing edge back to the first vertex, so the first vertex is stored
		// only once.
		path.closePath();
		return path;
		}

	// true when (x, y) lies inside the closed polygon
	public boolean contains(double x, double y)
		{
		// The path uses the default non-zero winding rule of a new Path2D.Double, so every area
		// that a self-crossing outline circles counts as inside.
		return isClosed() && path().contains(x, y);
		}

	public void save(String path)
		{
		// PrintWriter(String) creates or truncates the file. Each coordinate is written with
		// Double's default text form, which Double.parseDouble in load reads back.
		try (PrintWriter out = new PrintWriter(path))
			{
			for (int i = 0; i < xValues.length; i++)
				out.println(xValues[i] + " " + yValues[i]);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public void load(String path)
		{
		try
			{
			List<String> lines = Files.readAllLines(Paths.get(path));
			// Blank lines are dropped first so the array sizes match the vertex lines. Each
			// remaining line needs at least two numbers, and any extra fields are ignored.
			lines.removeIf(line -> line.isBlank());
			double[] xs = new double[lines.size()];
			double[] ys = new double[lines.size()];
			for (int i = 0; i < lines.size(); i++)
				{
				String[] parts = lines.get(i).trim().split("\\s+");
				xs[i] = Double.parseDouble(parts[0]);
				ys[i] = Double.parseDouble(parts[1]);
				}
			// The arrays are assigned only after every line has parsed, so a bad line leaves the
			// previous polygon as it was.
			xValues = xs;
			yValues = ys;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public Rectangle2D getExtent()
		{
		return isClosed() ? path().getBounds2D() : null;
		}

	public void paint(Graphics2D g, PlotView view)
		{
		if (!isClosed())
			return;
		// path() holds world coordinates, so the outline is rebuilt vertex by vertex through the
		// view's pixel mapping.
		Path2D.Double screen = new Path2D.Double();
		for (int i = 0; i < xValues.length; i++)
			if (i == 0)
				screen.moveTo(view.toPixelX(xValues[i]), view.toPixelY(yValues[i]));
			else
				screen.lineTo(view.toPixelX(xValues[i]), view.toPixelY(yValues[i]));
		screen.closePath();
		g.setColor(color);
		g.draw(screen);
		// The label's baseline starts at the first vertex.
		if (label != null)
			g.drawString(label, (int) view.toPixelX(xValues[0]), (int) view.toPixelY(yValues[0]));
		}
	}
