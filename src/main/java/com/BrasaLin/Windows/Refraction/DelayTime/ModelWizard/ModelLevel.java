package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

// A step of the delay-time model screen: the profile from (x1, y1) to (x2, y2) drawn on the map, in its colour,
// with the model it was set on, absolute or relative, and its scale.
public class ModelLevel implements Paintable
	{
	public int index;
	public Color color = Color.BLACK;
	public double x1, y1, x2, y2;
	protected DelayModel model;
	protected boolean absolute;
	protected double scale = 1;

	public ModelLevel(DelayModel model) { this.model = model; }

	public void apply(DelayModel model, double x1, double y1, double x2, double y2, boolean absolute, double scale)
		{
		this.model = model;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.absolute = absolute;
		this.scale = scale;
		}

	public void paint(Graphics2D g, PlotView view)
		{
		g.setColor(color);
		g.drawLine((int) view.toPixelX(x1), (int) view.toPixelY(y1), (int) view.toPixelX(x2), (int) view.toPixelY(y2));
		}

	public Rectangle2D getExtent()
		{
		if (x1 == x2 && y1 == y2) return null;
		return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		}
	}
