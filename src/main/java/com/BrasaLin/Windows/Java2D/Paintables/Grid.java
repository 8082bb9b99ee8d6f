/*
 * Stores values as columns by rows, set one at a time, and paints them as a grey image scaled to
 * the range of all values. getExtent and paint share the same rectangle, so the stretched image
 * covers exactly the bounds that are reported.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

// A grid of values drawn as a grey-scale image: column i at x = i, row j at y = start + j * step.
public class Grid implements Paintable
	{
	protected float[][] values;
	protected double start = 0, step = 1;

	public Grid(int columns, int rows)
		{
		// The dimensions are fixed for the object's life, and every value starts at 0.
		values = new float[columns][rows];
		}

	public void setValue(int column, int row, float value)
		{
		values[column][row] = value;
		}

	public void setAxis(double start, double step)
		{
		this.start = start;
		this.step = step;
		}

	public Rectangle2D getExtent()
		{
		int rows = values.length > 0 ? values[0].length : 0;
		// Cells are centred on their coordinates: column i spans i - 0.5 to i + 0.5, and row j
		// spans start + (j - 0.5) * step. For example, 4 columns, 3 rows, start 100 and step 10
		// give x -0.5..3.5 and y 95..125.
		return new Rectangle2D.Double(-0.5, start - step / 2, values.length, rows * step);
		}

	public void paint(Graphics2D g, PlotView view)
		{
		int columns = values.length, rows = columns > 0 ? values[0].length : 0;
		if (rows == 0)
			return;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (float[] column : values)
			for (float v : column)
				{
				min = Math.min(min, v);
				max = Math.max(max, v);
				}
		BufferedImage image = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				{
				// The grey is linear, with min mapped to 0 and max to 255. When every value is
				// equal, each pixel is mid grey 128.
				int grey = max > min ? (int) (255 * (values[i][j] - min) / (max - min)) : 128;
				image.setRGB(i, j, grey << 16 | grey << 8 | grey);
				}
		Rectangle2D e = getExtent();
		int x0 = (int) view.toPixelX(e.getMinX()), x1 = (int) view.toPixelX(e.getMaxX());
		int y0 = (int) view.toPixelY(e.getMinY()), y1 = (int) view.toPixelY(e.getMaxY());
		// The columns-by-rows image is scaled onto the pixel rectangle between the two mapped
		// corners, with column 0 at the extent's min x and row 0 at its min y.
		g.drawImage(image, x0, y0, x1, y1, 0, 0, columns, rows, null);
		}
	}
