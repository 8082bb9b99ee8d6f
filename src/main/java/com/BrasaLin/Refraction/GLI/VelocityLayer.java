package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The GLI locations of the project, each with its layered velocity model, drawn on the basemap; one is selected.
 * Its listeners hear when the models change.
 */
public class VelocityLayer extends GenericObjectListener implements Paintable {

	protected ArrayList<VelocityModel> models = new ArrayList<VelocityModel>();
	protected VelocityModel selected;

	public VelocityModel getModel() { return selected; }

	/** Selects the model nearest (x, y) within threshold; with none there, starts a new one at (x, y). */
	public void selectModel(double x, double y, double value, double threshold) {
		selected = nearest(x, y, threshold);
		if (selected != null) return;
		selected = new VelocityModel();
		selected.x = x;
		selected.y = y;
		selected.surfaceValue = value;
	}

	/** Keeps the selected model and its picks in the layer. */
	public void commitModel() {
		if (selected == null) return;
		if (!models.contains(selected)) models.add(selected);
		selected.modified = false;
		notifyChanged();
	}

	public void reset() {
		models.clear();
		selected = null;
		notifyChanged();
	}

	public void notifyChanged() { broadcast(this, null); }

	/** The kept model with lines nearest (x, y) within distance, or null. */
	public VelocityModel nearest(double x, double y, double distance) {
		VelocityModel best = null;
		for (VelocityModel m : models) {
			double d = Math.hypot(m.x - x, m.y - y);
			if (d <= distance && m.isValid()) {
				distance = d;
				best = m;
			}
		}
		return best;
	}

	/** The station delay (s) of the model nearest (x, y); 0 without one. */
	public double delayAt(double x, double y) {
		VelocityModel m = nearest(x, y, Double.MAX_VALUE);
		return m == null ? 0.0 : m.delay();
	}

	/** The vertical time (ms) to depth at (x, y) from the nearest model, two-way when asked. */
	public float getTime(double x, double y, float depth, boolean twoWay) {
		VelocityModel m = nearest(x, y, Double.MAX_VALUE);
		double t = m == null ? 0.0 : 1000.0 * m.timeToDepth(depth);
		return (float) (twoWay ? 2.0 * t : t);
	}

	public void paint(Graphics2D g, PlotView view) {
		for (VelocityModel m : models) {
			g.setColor(m == selected ? Color.RED : Color.BLUE);
			g.fillOval((int) view.toPixelX(m.x) - 4, (int) view.toPixelY(m.y) - 4, 8, 8);
		}
		if (selected != null && !models.contains(selected)) {
			g.setColor(Color.RED);
			g.drawOval((int) view.toPixelX(selected.x) - 4, (int) view.toPixelY(selected.y) - 4, 8, 8);
		}
	}
}
