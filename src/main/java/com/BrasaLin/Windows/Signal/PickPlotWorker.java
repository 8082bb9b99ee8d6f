package com.BrasaLin.Windows.Signal;

import com.SoldeBex.Ensemble.Ensemble;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import javax.swing.JPanel;

// Draws the traces of an ensemble as wiggles side by side, one sample a pixel down: traceSpacing pixels apart,
// the largest amplitude of the ensemble traceSize pixels wide; with toggleOption the positive lobes are filled.
public class PickPlotWorker extends JPanel
	{
	public float traceSize = 64, traceSpacing = 8;
	public boolean toggleOption;
	protected Ensemble ensemble;

	public PickPlotWorker()
		{
		setBackground(Color.white);
		}

	public void setEnsemble(Ensemble ensemble)
		{
		this.ensemble = ensemble;
		repaint();
		}

	@Override
	protected void paintComponent(Graphics graphics)
		{
		super.paintComponent(graphics);
		if (ensemble == null)
			return;
		Graphics2D g = (Graphics2D) graphics;
		g.setColor(Color.black);
		float max = 0;
		for (int t = 0; t < ensemble.traceCount(); t++)
			max = Math.max(max, ensemble.trace(t).data().absoluteMax());
		float scale = max > 0 ? traceSize / max : 0;
		for (int t = 0; t < ensemble.traceCount(); t++)
			{
			float[] samples = new float[ensemble.trace(t).data().length()];
			ensemble.trace(t).data().copyToArray(samples);
			double x0 = traceSpacing * (t + 1);
			Path2D.Double wiggle = new Path2D.Double(), fill = new Path2D.Double();
			fill.moveTo(x0, 0);
			for (int i = 0; i < samples.length; i++)
				{
				double x = x0 + samples[i] * scale;
				if (i == 0)
					wiggle.moveTo(x, i);
				else
					wiggle.lineTo(x, i);
				fill.lineTo(Math.max(x, x0), i);
				}
			fill.lineTo(x0, samples.length);
			fill.closePath();
			if (toggleOption)
				g.fill(fill);
			g.draw(wiggle);
			}
		}
	}
