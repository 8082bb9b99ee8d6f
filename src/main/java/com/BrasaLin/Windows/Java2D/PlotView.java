/*
 * Converts between world coordinates and canvas pixels from a stored view rectangle (origin,
 * width, height) and the canvas size in pixels. Each scale is pixels per world unit. In Basemap
 * mode x and y share the smaller scale, and the margins centre the drawing. toPixel and toWorld
 * undo each other, and every mode but Inverted flips y so larger values sit higher. The source and
 * receiver ranges are only stored here.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.geom.Rectangle2D;

// Maps world coordinates to the pixels of a canvas and back.
public class PlotView
	{
	public enum PlotViewMode
		{
		// y grows upward, x and y scaled alike
		Basemap,
		// y grows downward (time, depth)
		Inverted,
		// y grows upward
		Normal
		}

	protected PlotViewMode mode = PlotViewMode.Normal;
	/**
	 * Defaults of 1 keep every scale finite before any setter runs.
	 */
	protected double viewX = 0, viewY = 0, viewWidth = 1, viewHeight = 1;
	protected int pixelWidth = 1, pixelHeight = 1;
	public boolean sourceRangeOn, receiverRangeOn;
	public double sourceMin, sourceMax, receiverMin, receiverMax;

	public static boolean continueFlag()
		{
		return true;
		}

	public static boolean earlyExitFlag()
		{
		return false;
		}

	public void setMode(PlotViewMode mode)
		{
		this.mode = mode;
		}

	public PlotViewMode getMode()
		{
		return mode;
		}

	public void setPixelSize(int width, int height)
		{
		pixelWidth = width;
		pixelHeight = height;
		}

	public void setView(double x, double y, double width, double height)
		{
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
		}

	public void setView(Rectangle2D extent)
		{
		setView(extent.getX(), extent.getY(), extent.getWidth(), extent.getHeight());
		}

	public void setHorizontalRange(double min, double max)
		{
		// The ends may come in either order: min 5, max 2 gives viewX 2 and viewWidth 3.
		viewX = Math.min(min, max);
		viewWidth = Math.abs(max - min);
		}

	public void setVerticalRange(double min, double max)
		{
		viewY = Math.min(min, max);
		viewHeight = Math.abs(max - min);
		}

	// fixed (the range widget's box ticked) shows min..max; else the range stays as fitted
	public void setHorizontalRange(double min, double max, boolean fixed)
		{
		if (fixed)
			setHorizontalRange(min, max);
		}

	public void setVerticalRange(double min, double max, boolean fixed)
		{
		if (fixed)
			setVerticalRange(min, max);
		}

	/**
	 * Same as the other three-argument overload; only the argument order differs.
	 */
	public void setHorizontalRange(boolean fixed, double min, double max)
		{
		setHorizontalRange(min, max, fixed);
		}

	public void setVerticalRange(boolean fixed, double min, double max)
		{
		setVerticalRange(min, max, fixed);
		}

	public void setSourceRange(boolean on, double min, double max)
		{
		sourceRangeOn = on;
		sourceMin = min;
		sourceMax = max;
		}

	public void setReceiverRange(boolean on, double min, double max)
		{
		receiverRangeOn = on;
		receiverMin = min;
		receiverMax = max;
		}

	// false when there is nothing to map
	public boolean prepare()
		{
		// A zero or negative pixel size or view extent would make the scales infinite, zero or
		// negative, so callers check this before mapping.
		return pixelWidth > 0 && pixelHeight > 0 && viewWidth > 0 && viewHeight > 0;
		}

	protected double scaleX()
		{
		double sx = pixelWidth / viewWidth;
		// Basemap example: 400×200 pixels over a 100×100 view gives sx 4 and sy 2, so both scales
		// are 2 and the drawing is 200×200 pixels.
		return mode == PlotViewMode.Basemap ? Math.min(sx, pixelHeight / viewHeight) : sx;
		}

	protected double scaleY()
		{
		double sy = pixelHeight / viewHeight;
		return mode == PlotViewMode.Basemap ? Math.min(sy, pixelWidth / viewWidth) : sy;
		}

	// pixel offsets that centre a basemap in the canvas
	protected double marginX()
		{
		// With that example marginX is (400 − 200) / 2 = 100 and marginY is 0, which centres the
		// drawing horizontally.
		return (pixelWidth - viewWidth * scaleX()) / 2;
		}

	protected double marginY()
		{
		return (pixelHeight - viewHeight * scaleY()) / 2;
		}

	public double toPixelX(double x)
		{
		return marginX() + (x - viewX) * scaleX();
		}

	public double toPixelY(double y)
		{
		if (mode == PlotViewMode.Inverted)
			return marginY() + (y - viewY) * scaleY();
		// Counts from the bottom edge, so viewY maps to pixelHeight − marginY.
		return pixelHeight - marginY() - (y - viewY) * scaleY();
		}

	public double toWorldX(double px)
		{
		return viewX + (px - marginX()) / scaleX();
		}

	public double toWorldY(double py)
		{
		if (mode == PlotViewMode.Inverted)
			return viewY + (py - marginY()) / scaleY();
		// Reverses the flip in toPixelY.
		return viewY + (pixelHeight - marginY() - py) / scaleY();
		}

	public double getViewX()
		{
		return viewX;
		}

	public double getViewY()
		{
		return viewY;
		}

	public double getViewWidth()
		{
		return viewWidth;
		}

	public double getViewHeight()
		{
		return viewHeight;
		}

	public int getPixelWidth()
		{
		return pixelWidth;
		}

	public int getPixelHeight()
		{
		return pixelHeight;
		}

	/**
	 * Both scales return the larger view extent in world units, not pixels.
	 */
	public double getPositionScale()
		{
		return Math.max(viewWidth, viewHeight);
		}

	public double getSizeScale()
		{
		return Math.max(viewWidth, viewHeight);
		}
	}
