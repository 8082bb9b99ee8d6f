package com.BrasaLin.Math;

import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeStation;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * The uphole corrections on a grid of bins over the model's stations: in each bin the stations' corrections
 * weighted by inverse squared distance, or the nearest station's; only stations within maxRadius count
 * (all when it is 0). Draws the bins in grey, darker for larger corrections.
 */
public class CorrectionCalculator implements Paintable {

	protected double x0, y0, binSize;
	protected double[][] values;
	protected double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;

	public CorrectionCalculator(UpholeModel model, double binSize, boolean inverseDistance, double maxRadius) {
		this.binSize = binSize;
		Rectangle2D r = null;
		for (UpholeStation s : model.stations) {
			if (r == null)
				r = new Rectangle2D.Double(s.x, s.y, 0, 0);
			r.add(s.x, s.y);
		}
		if (r == null)
			return;
		x0 = r.getX();
		y0 = r.getY();
		values = new double[(int) (r.getWidth() / binSize) + 1][(int) (r.getHeight() / binSize) + 1];
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++) {
				double v = interpolate(model.stations, x0 + (i + 0.5) * binSize, y0 + (j + 0.5) * binSize, maxRadius, inverseDistance);
				values[i][j] = v;
				if (!Double.isNaN(v)) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
	}

	/** The correction at (x, y) from the stations within maxRadius (all when 0); NaN when there are none. */
	public static double interpolate(List<UpholeStation> stations, double x, double y, double maxRadius, boolean inverseDistance) {
		double sum = 0, weights = 0, nearest = Double.MAX_VALUE, value = Double.NaN;
		for (UpholeStation s : stations) {
			double d = Math.hypot(s.x - x, s.y - y);
			if (maxRadius > 0 && d > maxRadius)
				continue;
			if (d < 1e-9)
				return s.correction;
			if (d < nearest) {
				nearest = d;
				value = s.correction;
			}
			sum += s.correction / (d * d);
			weights += 1 / (d * d);
		}
		return inverseDistance && weights > 0 ? sum / weights : value;
	}

	public Rectangle2D getExtent() {
		if (values == null)
			return null;
		return new Rectangle2D.Double(x0, y0, values.length * binSize, values[0].length * binSize);
	}

	public void paint(Graphics2D g, PlotView view) {
		if (values == null)
			return;
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++) {
				if (Double.isNaN(values[i][j]))
					continue;
				float f = max > min ? (float) ((values[i][j] - min) / (max - min)) : 0.5f;
				g.setColor(new Color(1 - 0.8f * f, 1 - 0.8f * f, 1 - 0.8f * f));
				int px = (int) view.toPixelX(x0 + i * binSize), py = (int) view.toPixelY(y0 + (j + 1) * binSize);
				int qx = (int) view.toPixelX(x0 + (i + 1) * binSize), qy = (int) view.toPixelY(y0 + j * binSize);
				g.fillRect(Math.min(px, qx), Math.min(py, qy), Math.abs(qx - px) + 1, Math.abs(qy - py) + 1);
			}
	}
}
