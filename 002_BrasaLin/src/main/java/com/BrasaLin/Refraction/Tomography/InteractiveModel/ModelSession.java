package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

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
