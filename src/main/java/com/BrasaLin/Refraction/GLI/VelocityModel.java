package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The layered velocity model at one GLI location: the straight lines picked on its gather (offset against time in
 * ms), the slowest the direct wave of the top layer, each faster one a refractor. From their velocities and
 * intercept times follow the layer thicknesses, the vertical time to a depth and the delay of a station there.
 * Drawn as its lines on the gather.
 */
public class VelocityModel implements Paintable, PickHandler.Target {

	public double x, y;
	/** The value interpolated from the shot and receiver tables where the location was picked. */
	public double surfaceValue;
	public boolean modified;
	public Color color = Color.BLUE;
	public boolean linearMoveoutOn;
	public double linearMoveoutVelocity;
	protected boolean staticCorrection;
	/** {velocity m/s, intercept ms}, slowest first. */
	protected ArrayList<double[]> lines = new ArrayList<double[]>();

	/** Fits t = t0 + |x| / v to the picks and adds the line; replace drops the lines there were. */
	public void setPicks(double[] x, double[] time, boolean replace) {
		if (replace) lines.clear();
		int n = x.length;
		double sx = 0, st = 0, sxx = 0, sxt = 0;
		for (int i = 0; i < n; i++) {
			double ax = Math.abs(x[i]);
			sx += ax;
			st += time[i];
			sxx += ax * ax;
			sxt += ax * time[i];
		}
		double d = n * sxx - sx * sx;
		if (n < 2 || d == 0) return;
		double slope = (n * sxt - sx * st) / d;
		if (slope <= 0) return;
		lines.add(new double[] {1000.0 / slope, (st - slope * sx) / n});
		lines.sort((a, b) -> Double.compare(a[0], b[0]));
		modified = true;
	}

	public boolean isValid() { return !lines.isEmpty(); }

	/** The velocity (m/s) of the layer, or of the deepest one there is. */
	public double velocity(int layer) { return lines.get(Math.min(layer, lines.size() - 1))[0]; }

	/** Draws the lines shifted by the two delays of a gather at this location. */
	public void setStaticCorrection(boolean on) { staticCorrection = on; }

	protected static double cosTerm(double v, double refractor) {
		return Math.sqrt(Math.max(0.0, 1.0 / (v * v) - 1.0 / (refractor * refractor)));
	}

	/** The thickness (m) of each layer above a refractor, from the intercept times: t_n = sum 2 h_k cos(i_kn) / v_k. */
	public double[] thicknesses() {
		int n = lines.size();
		double[] h = new double[Math.max(n - 1, 0)];
		for (int r = 1; r < n; r++) {
			double v = lines.get(r)[0], t = lines.get(r)[1] / 1000.0;
			for (int k = 0; k < r - 1; k++) t -= 2.0 * h[k] * cosTerm(lines.get(k)[0], v);
			double c = cosTerm(lines.get(r - 1)[0], v);
			h[r - 1] = c > 0 ? Math.max(0.0, t / (2.0 * c)) : 0.0;
		}
		return h;
	}

	/** The vertical one-way time (s) from the surface to depth (m). */
	public double timeToDepth(double depth) {
		double[] h = thicknesses();
		double t = 0;
		for (int k = 0; k < lines.size() && depth > 0; k++) {
			double d = k < h.length ? Math.min(h[k], depth) : depth;
			t += d / lines.get(k)[0];
			depth -= d;
		}
		return t;
	}

	/** The delay (s) of a station here: the time through the layers above the deepest refractor less that at its velocity. */
	public double delay() {
		double[] h = thicknesses();
		if (h.length == 0) return 0.0;
		double v = lines.get(h.length)[0], d = 0;
		for (int k = 0; k < h.length; k++) d += h[k] * (1.0 / lines.get(k)[0] - 1.0 / v);
		return d;
	}

	protected double time(double[] line, double offset) {
		double t = line[1] + 1000.0 * Math.abs(offset) / line[0];
		if (linearMoveoutOn && linearMoveoutVelocity != 0) t -= 1000.0 * Math.abs(offset) / linearMoveoutVelocity;
		return staticCorrection ? t - 2000.0 * delay() : t;
	}

	public void paint(Graphics2D g, PlotView view) {
		g.setColor(color);
		double x0 = view.getViewX(), x1 = x0 + view.getViewWidth();
		double[] xs = x0 < 0 && x1 > 0 ? new double[] {x0, 0, x1} : new double[] {x0, x1};
		for (double[] line : lines)
			for (int i = 1; i < xs.length; i++)
				g.drawLine((int) view.toPixelX(xs[i - 1]), (int) view.toPixelY(time(line, xs[i - 1])),
						(int) view.toPixelX(xs[i]), (int) view.toPixelY(time(line, xs[i])));
	}
}
