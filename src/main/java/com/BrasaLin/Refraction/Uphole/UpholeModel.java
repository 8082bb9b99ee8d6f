package com.BrasaLin.Refraction.Uphole;

import com.BrasaLin.Math.CorrectionCalculator;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.ContourPaintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The project's upholes (time-depth curves at map positions) and the stations laid along them, each with the
 * uphole time down to the model's depth. Uphole files are text, a line "x y depth time" per reading; the readings
 * of one uphole follow each other.
 */
public class UpholeModel implements Paintable, ContourPaintable.Model {

	// one uphole: its position and its readings, by growing depth
	public static class Uphole {
		public double x, y;
		public ArrayList<double[]> readings = new ArrayList<double[]>();

		// the time at depth: linear between the surface and the readings, and through the last two below them
		public double timeAt(double depth) {
			double[] a = {0, 0};
			for (double[] b : readings) {
				if (b[0] >= depth || b == readings.get(readings.size() - 1))
					return b[0] == a[0] ? b[1] : a[1] + (b[1] - a[1]) * (depth - a[0]) / (b[0] - a[0]);
				a = b;
			}
			return 0;
		}
	}

	// the time-depth curve of the selected uphole: time across, depth down
	public class Section implements Paintable {
		protected Uphole uphole;

		Section(Uphole uphole) {
			this.uphole = uphole;
		}

		public Rectangle2D getExtent() {
			double[] last = uphole.readings.get(uphole.readings.size() - 1);
			return new Rectangle2D.Double(0, 0, Math.max(last[1], 1e-6), Math.max(Math.max(last[0], depth), 1e-6));
		}

		public void paint(Graphics2D g, PlotView view) {
			g.setColor(Color.blue);
			double px = view.toPixelX(0), py = view.toPixelY(0);
			for (double[] r : uphole.readings) {
				double qx = view.toPixelX(r[1]), qy = view.toPixelY(r[0]);
				g.drawLine((int) px, (int) py, (int) qx, (int) qy);
				g.fillRect((int) qx - 2, (int) qy - 2, 5, 5);
				px = qx;
				py = qy;
			}
			g.setColor(Color.red);
			int y = (int) view.toPixelY(depth);
			g.drawLine((int) view.toPixelX(0), y, (int) view.toPixelX(uphole.timeAt(depth)), y);
		}
	}

	public ArrayList<Uphole> upholes = new ArrayList<Uphole>();
	public ArrayList<UpholeStation> stations = new ArrayList<UpholeStation>();
	public Section section;
	public UpholeStation selectedStation;
	protected double depth;

	public void clearStations() {
		stations.clear();
		selectedStation = null;
	}

	// count stations evenly from the first uphole to the last, each with the upholes' time at depth
	// weighted by inverse squared distance
	public void createStations(int count, double depth) {
		this.depth = depth;
		if (upholes.isEmpty())
			return;
		Uphole first = upholes.get(0), last = upholes.get(upholes.size() - 1);
		ArrayList<UpholeStation> points = new ArrayList<UpholeStation>();
		for (Uphole u : upholes)
			points.add(new UpholeStation(u.x, u.y, u.timeAt(depth)));
		for (int i = 0; i < count; i++) {
			double f = count == 1 ? 0 : i / (double) (count - 1);
			double x = first.x + f * (last.x - first.x), y = first.y + f * (last.y - first.y);
			stations.add(new UpholeStation(x, y, CorrectionCalculator.interpolate(points, x, y, 0, true)));
		}
	}

	public void readFile(String fileName) throws Exception {
		UpholeModel file = new UpholeModel();
		file.importFile(fileName);
		upholes.clear();
		section = null;
		upholes.addAll(file.upholes);
	}

	// adds the upholes of the file to the model's
	public void importFile(String fileName) throws Exception {
		ArrayList<Uphole> read = new ArrayList<Uphole>();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			Uphole u = null;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] f = line.trim().split("[\\s,;]+");
				if (f.length < 4)
					continue;
				double x = Double.parseDouble(f[0]), y = Double.parseDouble(f[1]);
				if (u == null || u.x != x || u.y != y) {
					u = new Uphole();
					u.x = x;
					u.y = y;
					read.add(u);
				}
				u.readings.add(new double[] {Double.parseDouble(f[2]), Double.parseDouble(f[3])});
			}
		}
		upholes.addAll(read);
	}

	public void writeFile(String fileName) throws Exception {
		try (PrintWriter out = new PrintWriter(fileName)) {
			for (Uphole u : upholes)
				for (double[] r : u.readings)
					out.println(u.x + " " + u.y + " " + r[0] + " " + r[1]);
		}
	}

	// the uphole nearest (x, y) becomes the one the section shows
	public void selectPoint(double x, double y) {
		Uphole best = null;
		for (Uphole u : upholes)
			if (best == null || Math.hypot(u.x - x, u.y - y) < Math.hypot(best.x - x, best.y - y))
				best = u;
		section = best == null ? null : new Section(best);
	}

	public void selectStation(double x, double y) {
		for (UpholeStation s : stations)
			if (selectedStation == null || Math.hypot(s.x - x, s.y - y) < Math.hypot(selectedStation.x - x, selectedStation.y - y))
				selectedStation = s;
	}

	public double valueAt(double x, double y) {
		return CorrectionCalculator.interpolate(stations, x, y, 0, true);
	}

	// on maps: the upholes as squares, the stations as dots, the selected ones in red
	public void paint(Graphics2D g, PlotView view) {
		if (view.getMode() != PlotView.PlotViewMode.Basemap)
			return;
		for (UpholeStation s : stations) {
			g.setColor(s == selectedStation ? Color.red : Color.darkGray);
			g.fillOval((int) view.toPixelX(s.x) - 2, (int) view.toPixelY(s.y) - 2, 5, 5);
		}
		for (Uphole u : upholes) {
			g.setColor(section != null && section.uphole == u ? Color.red : Color.blue);
			g.drawRect((int) view.toPixelX(u.x) - 4, (int) view.toPixelY(u.y) - 4, 8, 8);
		}
	}

	public Rectangle2D getExtent() {
		Rectangle2D r = null;
		for (Uphole u : upholes) {
			if (r == null)
				r = new Rectangle2D.Double(u.x, u.y, 0, 0);
			r.add(u.x, u.y);
		}
		return r;
	}
}
