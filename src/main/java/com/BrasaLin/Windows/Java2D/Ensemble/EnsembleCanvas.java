/*
 * Renders gather displays off screen. render sorts the paintables by layer, fits each automatic
 * axis to the union of their extents, clears the image to white and paints them in layer order
 * through the inverted view. A range set through Axes as fixed is kept across renders; one set
 * with fixed false is replaced at the next render.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.BrasaLin.Windows.Java2D.EnsembleTraceSpec;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;

// Draws gather displays into an image of a fixed size, for export; time runs downward.
public class EnsembleCanvas
	{
	// the view's ranges; an automatic one is fitted to what is drawn
	public static class Axes extends PlotView
		{
		/**
		 * True until a range is set as fixed. render checks these flags before fitting.
		 */
		protected boolean autoX = true, autoY = true;

		public void setXRange(double start, double end, boolean fixed)
			{
			autoX = !fixed;
			setHorizontalRange(start, end);
			}

		public void setYRange(double start, double end, boolean fixed)
			{
			autoY = !fixed;
			setVerticalRange(start, end);
			}

		public double getXStart()
			{
			return viewX;
			}

		public double getXEnd()
			{
			return viewX + viewWidth;
			}

		public double getYStart()
			{
			return viewY;
			}

		public double getYEnd()
			{
			return viewY + viewHeight;
			}
		}

	public static class Plot
		{
		protected ArrayList<EnsembleTraceSpec> paintables = new ArrayList<>();
		protected BufferedImage image;

		public ArrayList<EnsembleTraceSpec> getPaintables()
			{
			return paintables;
			}

		public BufferedImage getImage()
			{
			return image;
			}
		}

	public Axes axes = new Axes();
	public Plot plot = new Plot();

	public EnsembleCanvas(int width, int height)
		{
		// The image has an alpha channel, but render fills it white first, so the exported image
		// is opaque.
		plot.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		axes.setPixelSize(width, height);
		axes.setMode(PlotView.PlotViewMode.Inverted);
		}

	public void render()
		{
		// Sorts the caller's list in place and stably, so paintables of the same layer keep the
		// order they were added in.
		plot.paintables.sort(Comparator.comparingInt(spec -> spec.layer));
		Rectangle2D extent = null;
		for (EnsembleTraceSpec spec : plot.paintables)
			{
			Rectangle2D r = spec.paintable.getExtent();
			if (r != null)
				extent = extent == null ? r : extent.createUnion(r);
			}
		// The fit is exact, with none of the 5% margin MapCanvas.fit adds. For example, extents
		// with x 0..10 and 5..20 give the range 0..20.
		if (extent != null && axes.autoX)
			axes.setHorizontalRange(extent.getMinX(), extent.getMaxX());
		if (extent != null && axes.autoY)
			axes.setVerticalRange(extent.getMinY(), extent.getMaxY());
		Graphics2D g = plot.image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, plot.image.getWidth(), plot.image.getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// When prepare returns false, only the white background ends up in the image.
		if (axes.prepare())
			for (EnsembleTraceSpec spec : plot.paintables)
				spec.paintable.paint(g, axes);
		g.dispose();
		}
	}
