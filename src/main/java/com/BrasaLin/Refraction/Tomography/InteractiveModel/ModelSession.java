package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Refraction.Tomography.VNS.VelocityField;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Math.Grid3D_Conversion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;

// Velocity picks made on gathers for the interactive tomography: at a map location a velocity
// and depth, with the refractor line picked there. Shown on the map as points.
public class ModelSession implements Paintable
{
	public ArrayList<double[]> picks = new ArrayList<>();   // x, y, velocity, depth
	protected double[] current;
	protected ModelPaintable paintable;
	protected double selectionX = Double.NaN, selectionY = Double.NaN;

	// starts a pick at a location; its line is drawn in the paintable until committed
	public void setPick(double x, double y, double velocity, double depth)
	{
		current = new double[] {x, y, velocity, depth};
		paintable = new ModelPaintable();
	}

	public ModelPaintable getPaintable() {return paintable;}

	// keeps the current pick, with the velocity of its picked line when there is one
	public void commit()
	{
		if (current == null)
			return;
		if (paintable != null)
		{
			paintable.build();
			if (paintable.isReady())
				current[2] = paintable.velocity();
		}
		picks.add(current);
		current = null;
	}

	// before a solver runs: a pick still open is kept
	public void prepare()
	{
		commit();
	}

	// the velocity field of the picks on the grid (on bins around the picks when the grid has none): depths
	// from 0 to twice the deepest pick, each velocity the inverse-distance mean of the picks (map and depth)
	public VelocityField buildField(Grid3D_Conversion grid)
	{
		if (picks.isEmpty())
			return null;
		double maxDepth = 0.0;
		for (double[] p : picks)
			maxDepth = Math.max(maxDepth, p[3]);
		if (grid.numInline() < 1 || grid.numCrossline() < 1)
		{
			grid = grid.clone();
			grid.prepareRangeFinder();
			for (double[] p : picks)
				grid.addToRangeFinder(p[0], p[1], Math.max(grid.inlineBinSize(), grid.crosslineBinSize()));
		}
		float[] depth = new float[21];
		for (int k = 0; k < depth.length; k++)
			depth[k] = (float) (2.0 * maxDepth * k / (depth.length - 1));
		VelocityField field = new VelocityField(grid, depth);
		float[][][] velocity = field.velocities();
		for (int i = 0; i < field.inlineCount(); i++)
			for (int j = 0; j < field.crosslineCount(); j++)
			{
				field.selectTrace(i, j);
				for (int k = 0; k < depth.length; k++)
				{
					double sum = 0.0, weights = 0.0;
					for (double[] p : picks)
					{
						double dx = p[0] - field.worldX, dy = p[1] - field.worldY, dz = p[3] - depth[k];
						double w = 1.0 / Math.max(1e-6, dx * dx + dy * dy + dz * dz);
						sum += w * p[2];
						weights += w;
					}
					velocity[i][j][k] = (float) (sum / weights);
				}
			}
		return field;
	}

	public int countPicks() {return picks.size();}
	public boolean isReady() {return !picks.isEmpty();}

	public void clear()
	{
		picks.clear();
		current = null;
		paintable = null;
	}

	public void setSelection(double x, double y)
	{
		selectionX = x;
		selectionY = y;
	}

	public void paint(Graphics2D g, PlotView view)
	{
		g.setColor(Color.RED);
		for (double[] p : picks)
			g.fill(new Ellipse2D.Double(view.toPixelX(p[0]) - 3, view.toPixelY(p[1]) - 3, 6, 6));
		if (!Double.isNaN(selectionX))
		{
			g.setColor(Color.BLACK);
			g.draw(new Ellipse2D.Double(view.toPixelX(selectionX) - 5, view.toPixelY(selectionY) - 5, 10, 10));
		}
	}
}
