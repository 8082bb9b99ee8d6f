/*
 * Plots the selected departure's profile against its offsets as one blue polyline layer of its own
 * map panel. In Velocity mode the raw values are drawn; in Time mode they are summed into travel
 * time. curve() recomputes from the shared model on every paint and extent request, so changes to
 * model.departure appear on the next repaint.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/** The selected departure's profile against offset: its values (Velocity) or the time they add up to (Time). */
public class RefractionCurvePanel extends MapPanel implements Paintable
{
  public enum PlotType { Velocity, Time }

  protected RefractionModel model;
  protected PlotType type;

  public RefractionCurvePanel(RefractionModel model, PlotType type)
  {
    super(false);
    this.model = model;
    this.type = type;
    getCanvas().addLayer(this, 0);
  }

  /** The curve's values at the profile offsets, or null without a selected profile. */
  protected double[] curve()
  {
    // A missing departure or profile draws nothing and gives no extent.
    if (model.departure == null || model.departure.profile == null) return null;
    // The clone keeps Time mode from overwriting the model's profile in place.
    double[] v = model.departure.profile.clone();
    if (type == PlotType.Velocity) return v;
    double time = 0;
    for (int i = 0; i < v.length; i++)
    {
      double velocity = v[i];
      // Time at point i adds the offset step divided by the velocity at i, and points with zero or
      // negative velocity add nothing. For example, offsets 0, 100, 300 with velocities 2000,
      // 2000, 4000 give times 0, 0.05, 0.1.
      if (i > 0 && velocity > 0) time += (model.departure.offsets[i] - model.departure.offsets[i - 1]) / velocity;
      v[i] = time;
    }
    return v;
  }

  public void paint(Graphics2D g, PlotView view)
  {
    double[] v = curve();
    if (v == null) return;
    g.setColor(Color.blue);
    // Connects consecutive points, so a single point draws nothing.
    for (int i = 1; i < v.length; i++)
      g.drawLine((int) view.toPixelX(model.departure.offsets[i - 1]), (int) view.toPixelY(v[i - 1]),
          (int) view.toPixelX(model.departure.offsets[i]), (int) view.toPixelY(v[i]));
  }

  public Rectangle2D getExtent()
  {
    double[] v = curve();
    if (v == null || v.length == 0) return null;
    // Starts from a zero-size box at the first point and grows it to cover every point.
    Rectangle2D.Double extent = new Rectangle2D.Double(model.departure.offsets[0], v[0], 0, 0);
    for (int i = 1; i < v.length; i++) extent.add(model.departure.offsets[i], v[i]);
    return extent;
  }
}
