package com.BrasaLin.Refraction;

import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The refraction departures picked on the map, each with the profile (elevation at each offset) it was given.
 * Drawn as points on a basemap view and as the selected departure's profile on the branch view.
 */
public class RefractionModel implements Paintable {

	/** The two views the model is drawn in (the order of its layer). */
	public enum DrawMode { Branch, Map }

	/** A departure: where it was picked, where it sits, and its profile. */
	public static class Departure {
		public double x, y, worldX, worldY;
		public double[] profile;
		public double[] offsets;
	}

	public Departure departure;
	public double spacing = 40.0;
	public boolean gridFill;
	public boolean profileDefined;
	public double[] profileOffsets, profileElevations;
	protected ArrayList<Departure> departures = new ArrayList<Departure>();
	protected ArrayList<String> layerKeys = new ArrayList<String>();
	protected ITraceTable_Wrapper project;

	public void initialize(ITraceTable_Wrapper project) { this.project = project; }

	public ArrayList<Departure> getDepartures() { return departures; }

	public void reload(ITraceTable_Wrapper project) {
		this.project = project;
		departures.clear();
		departure = null;
	}

	public void addLayerKey(String key) { if (!layerKeys.contains(key)) layerKeys.add(key); }

	public void removeLayerKey(String key) { layerKeys.remove(key); }

	/** The number of departures, or of those with a profile. */
	public int departureCount(boolean withProfile) {
		int count = 0;
		for (Departure d : departures)
			if (!withProfile || d.profile != null) count++;
		return count;
	}

	public void clearSelection() { departure = null; }

	/** Selects the departure nearest to (x, y) within the spacing, or none. */
	public void selectNear(double x, double y) {
		departure = null;
		double best = spacing;
		for (Departure d : departures) {
			double distance = Math.hypot(d.x - x, d.y - y);
			if (distance <= best) { best = distance; departure = d; }
		}
	}

	public void setDeparture(double x, double y, double worldX, double worldY) {
		departure = new Departure();
		departure.x = x;
		departure.y = y;
		departure.worldX = worldX;
		departure.worldY = worldY;
		departures.add(departure);
	}

	public void setProfile(int count, double[] offsets, double[] elevations) {
		profileOffsets = Arrays.copyOf(offsets, count);
		profileElevations = Arrays.copyOf(elevations, count);
		profileDefined = true;
	}

	/** Snaps the selected departure to the spacing grid when asked, and gives it the current profile. */
	public void update() {
		if (departure == null) return;
		if (gridFill) {
			departure.x = Math.round(departure.x / spacing) * spacing;
			departure.y = Math.round(departure.y / spacing) * spacing;
		}
		if (profileDefined) {
			departure.profile = profileElevations.clone();
			departure.offsets = profileOffsets.clone();
		}
	}

	public void paint(Graphics2D g, PlotView view) {
		if (view.getMode() == PlotView.PlotViewMode.Basemap) {
			for (Departure d : departures) {
				g.setColor(d == departure ? Color.red : Color.blue);
				g.fillOval((int) view.toPixelX(d.x) - 4, (int) view.toPixelY(d.y) - 4, 8, 8);
			}
			return;
		}
		if (departure == null || departure.profile == null) return;
		g.setColor(Color.red);
		for (int i = 1; i < departure.profile.length; i++)
			g.drawLine((int) view.toPixelX(departure.offsets[i - 1]), (int) view.toPixelY(departure.profile[i - 1]),
					(int) view.toPixelX(departure.offsets[i]), (int) view.toPixelY(departure.profile[i]));
	}
}
