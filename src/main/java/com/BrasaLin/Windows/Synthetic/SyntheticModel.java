package com.BrasaLin.Windows.Synthetic;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

// The velocity model the synthetic screen edits: velocities on a grid of distance (x) by depth (y),
// drawn as a colour image. Saved as "columns rows step" and then one velocity per line.
public class SyntheticModel implements Paintable
	{
	protected int columns = 100, rows = 100;
	protected double step = 50;
	protected double[][] velocity = new double[columns][rows];
	protected String name;

	public SyntheticModel()
		{
		setUniformValue(2000);
		}

	protected double x(int column) { return (column + 0.5) * step; }
	protected double depth(int row) { return (row + 0.5) * step; }

	public void setUniformValue(double value)
		{
		for (double[] column : velocity)
			java.util.Arrays.fill(column, value);
		}

	// two velocities above and below a plane through (0, depth) dipping by dipDegrees
	public void buildTwoVelocityModel(double velocity1, double velocity2, double dipDegrees, double depth)
		{
		double slope = Math.tan(Math.toRadians(dipDegrees));
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				velocity[i][j] = depth(j) < depth + x(i) * slope ? velocity1 : velocity2;
		}

	// two flat layers of the given thicknesses and velocities over a half-space of velocity bottomVelocity
	public void buildLayeredModel(double thickness1, double velocity1, double thickness2, double velocity2, double bottomVelocity)
		{
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				velocity[i][j] = depth(j) < thickness1 ? velocity1 : depth(j) < thickness1 + thickness2 ? velocity2 : bottomVelocity;
		}

	public void setValueInPolygon(MutePolygon polygon, double value)
		{
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				if (polygon.contains(x(i), depth(j)))
					velocity[i][j] = value;
		}

	// inside the polygon, the cells below depth take the velocity at the bottom of their column
	public void setDepthInPolygon(MutePolygon polygon, double depth)
		{
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				if (depth(j) >= depth && polygon.contains(x(i), depth(j)))
					velocity[i][j] = velocity[i][rows - 1];
		}

	// a two-velocity model whose refractor depth and velocity vary at random along the line by up to
	// depthError and velocityError percent; the same seed gives the same model
	public void simulate(String name, double depth, double velocityKm, double velocityError, double depthError, int seed)
		{
		this.name = name;
		Random random = new Random(seed);
		double refractorDepth = depth;
		for (int i = 0; i < columns; i++)
			{
			refractorDepth += depth * depthError / 100 * (random.nextDouble() - 0.5) / 10;
			double bottom = velocityKm * 1000 * (1 + velocityError / 100 * (random.nextDouble() - 0.5));
			for (int j = 0; j < rows; j++)
				velocity[i][j] = depth(j) < refractorDepth ? bottom / 2 : bottom;
			}
		}

	public void save(String fileName) throws Exception
		{
		try (PrintWriter out = new PrintWriter(fileName))
			{
			out.println(columns + " " + rows + " " + step);
			for (double[] column : velocity)
				for (double v : column)
					out.println(v);
			}
		}

	public void load(String fileName) throws Exception
		{
		String[] lines = Files.readAllLines(Paths.get(fileName)).toArray(new String[0]);
		String[] size = lines[0].trim().split("\\s+");
		int c = Integer.parseInt(size[0]), r = Integer.parseInt(size[1]);
		double[][] v = new double[c][r];
		for (int i = 0; i < c; i++)
			for (int j = 0; j < r; j++)
				v[i][j] = Double.parseDouble(lines[1 + i * r + j].trim());
		columns = c;
		rows = r;
		step = Double.parseDouble(size[2]);
		velocity = v;
		}

	public Rectangle2D getExtent()
		{
		return new Rectangle2D.Double(0, 0, columns * step, rows * step);
		}

	public void paint(Graphics2D g, PlotView view)
		{
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double[] column : velocity)
			for (double v : column)
				{
				min = Math.min(min, v);
				max = Math.max(max, v);
				}
		BufferedImage image = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				{
				float f = max > min ? (float) ((velocity[i][j] - min) / (max - min)) : 0.5f;
				image.setRGB(i, j, Color.HSBtoRGB(0.66f * (1 - f), 0.8f, 0.9f));
				}
		Rectangle2D e = getExtent();
		int x0 = (int) view.toPixelX(e.getMinX()), x1 = (int) view.toPixelX(e.getMaxX());
		int y0 = (int) view.toPixelY(e.getMinY()), y1 = (int) view.toPixelY(e.getMaxY());
		g.drawImage(image, x0, y0, x1, y1, 0, 0, columns, rows, null);
		}
	}
