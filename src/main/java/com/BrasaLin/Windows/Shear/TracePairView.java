/*
 * Plots the samples of one trace against those of another as a single curve about the panel
 * centre. setTraces copies both traces' samples but takes the start time and sample interval from
 * the horizontal trace only. setRange narrows the times drawn. Each paint first finds the largest
 * absolute sample in range, sets the scale so that sample reaches 90% of the smaller
 * half-dimension, and then draws the axes and the path.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import javax.swing.JPanel;

// The particle motion of two components: the samples of one trace against those of the other, within a
// time range (all samples until setRange is called).
public class TracePairView extends JPanel
	{
	protected float[] first = new float[0], second = new float[0];
	/**
	 * Sample i sits at time firstTime + i * interval. The vertical trace's samples are timed with
	 * these same two values.
	 */
	protected double firstTime, interval = 1;
	protected double minTime = -Double.MAX_VALUE, maxTime = Double.MAX_VALUE;

	public TracePairView()
		{
		setBackground(Color.white);
		setPreferredSize(new Dimension(150, 150));
		}

	public void setTraces(EnsembleTrace horizontal, EnsembleTrace vertical)
		{
		first = samples(horizontal.data());
		second = samples(vertical.data());
		firstTime = horizontal.data().getFirstSampleCoord_WithShifts();
		interval = horizontal.data().getSampleInterval();
		repaint();
		}

	protected float[] samples(FloatArrayWrapper data)
		{
		float[] values = new float[data.length()];
		data.copyToArray(values);
		return values;
		}

	public void setRange(double minTime, double maxTime)
		{
		this.minTime = minTime;
		this.maxTime = maxTime;
		repaint();
		}

	@Override
	protected void paintComponent(Graphics graphics)
		{
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics;
		// When the traces differ in length, only the first n pairs are used.
		int n = Math.min(first.length, second.length);
		double max = 0;
		for (int i = 0; i < n; i++)
			if (inRange(i))
				max = Math.max(max, Math.max(Math.abs(first[i]), Math.abs(second[i])));
		// Example: a 200x150 panel with max 3 gives cx 100, cy 75 and scale 75 * 0.9 / 3 = 22.5
		// pixels per unit. When no sample is in range, or every in-range sample is zero, scale is
		// 0 and every point lands on the centre.
		double cx = getWidth() / 2.0, cy = getHeight() / 2.0, scale = max > 0 ? Math.min(cx, cy) * 0.9 / max : 0;
		g.setColor(Color.lightGray);
		g.drawLine(0, (int) cy, getWidth(), (int) cy);
		g.drawLine((int) cx, 0, (int) cx, getHeight());
		Path2D.Double path = new Path2D.Double();
		boolean started = false;
		for (int i = 0; i < n; i++)
			{
			if (!inRange(i))
				continue;
			// y is subtracted because screen y grows downward, so positive values of the second
			// trace plot upward.
			double x = cx + first[i] * scale, y = cy - second[i] * scale;
			if (started)
				path.lineTo(x, y);
			else
				path.moveTo(x, y);
			// The first in-range sample opens the path with moveTo, so the samples skipped before
			// it draw no line.
			started = true;
			}
		g.setColor(Color.blue);
		g.draw(path);
		}

	protected boolean inRange(int sample)
		{
		double time = firstTime + sample * interval;
		return time >= minTime && time <= maxTime;
		}
	}
