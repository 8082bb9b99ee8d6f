package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

// Picks a refraction line in a gather: press, drag along the first breaks, release. While picking it reports
// the apparent velocity of the straight line fitted to the picks (x against time); on release pickFinished.
// With the linear moveout on, the display is reduced by that velocity and the picks are restored from it.
public class PickHandler extends CanvasEventHandler implements Paintable
	{
	// what receives the picks, e.g. a velocity model
	public interface Target
		{
		void setPicks(double[] x, double[] time, boolean replace);
		}

	public boolean picking, pickFinished;
	public boolean linearMoveoutOn;
	public double linearMoveoutVelocity;
	protected ArrayList<double[]> picks = new ArrayList<>();
	protected double slope;

	public void mousePressed(MouseEvent e, double worldX, double worldY)
		{
		clear();
		picking = true;
		add(worldX, worldY);
		}

	public void mouseDragged(MouseEvent e, double worldX, double worldY)
		{
		if (!picking)
			return;
		add(worldX, worldY);
		broadcast();
		}

	public void mouseReleased(MouseEvent e, double worldX, double worldY)
		{
		if (!picking)
			return;
		picking = false;
		pickFinished = true;
		broadcast();
		}

	protected void add(double x, double t)
		{
		if (linearMoveoutOn && linearMoveoutVelocity != 0)
			t += 1000.0 * Math.abs(x) / linearMoveoutVelocity;
		picks.add(new double[] {x, t});
		fit();
		}

	// least-squares slope of time against |x|
	protected void fit()
		{
		int n = picks.size();
		double sx = 0, st = 0, sxx = 0, sxt = 0;
		for (double[] p : picks)
			{
			double x = Math.abs(p[0]);
			sx += x;
			st += p[1];
			sxx += x * x;
			sxt += x * p[1];
			}
		double d = n * sxx - sx * sx;
		slope = n > 1 && d != 0 ? (n * sxt - sx * st) / d : 0;
		}

	public boolean isValid()
		{
		return picks.size() > 1 && slope > 0;
		}

	public String getErrorMessage()
		{
		return picks.size() < 2 ? "Drag along the first breaks." : "The picks do not rise with offset.";
		}

	// the apparent velocity of the picks (distance per second; time in ms)
	public double getPickValue()
		{
		return slope > 0 ? 1000.0 / slope : 0;
		}

	public void copyTo(Target target, boolean replace)
		{
		double[] x = new double[picks.size()], t = new double[picks.size()];
		for (int i = 0; i < x.length; i++)
			{
			x[i] = picks.get(i)[0];
			t[i] = picks.get(i)[1];
			}
		target.setPicks(x, t, replace);
		}

	public void clear()
		{
		picks.clear();
		slope = 0;
		picking = pickFinished = false;
		}

	public void paint(Graphics2D g, PlotView view)
		{
		g.setColor(Color.red);
		for (double[] p : picks)
			{
			double t = linearMoveoutOn && linearMoveoutVelocity != 0 ? p[1] - 1000.0 * Math.abs(p[0]) / linearMoveoutVelocity : p[1];
			g.fillOval((int) view.toPixelX(p[0]) - 2, (int) view.toPixelY(t) - 2, 5, 5);
			}
		}
	}
