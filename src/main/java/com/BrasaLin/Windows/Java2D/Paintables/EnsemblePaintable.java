package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortKey;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

// Draws the traces of an ensemble as wiggles, time downward in y: trace i at x = i, or by the sort key TraceHeader
// at its value of the header entry (group, name).
// upperBound is the gain and lowerBound the clip, both in trace spacings; autoScale scales each trace by its own
// maximum instead of the ensemble's. firstColor draws the line, secondColor fills the positive lobes
// (the negative ones when firstOptionSelected is false); flagEnabled leaves out killed traces.
// count is kept for ColorEnsembleWidget and not drawn.
public class EnsemblePaintable implements Paintable
	{
	public boolean enabled = true, autoScale = true, firstColorEnabled = true, secondColorEnabled, flagEnabled, firstOptionSelected = true;
	public Color firstColor = Color.black, secondColor = Color.black;
	public float upperBound = 1.2f, lowerBound = 1.2f;
	public int count = 5;
	// every step-th trace is drawn
	public int step = 1;
	public Ensemble ensemble;
	protected EnsembleSortKey sortKey = EnsembleSortKey.UniformSpacing;
	protected String group, name;

	public void setEnsemble(Ensemble ensemble)
		{
		this.ensemble = ensemble;
		}

	public void setSortKey(EnsembleSortKey sortKey)
		{
		this.sortKey = sortKey;
		}

	public void setGroup(String group, String name)
		{
		this.group = group;
		this.name = name;
		}

	// where trace i is drawn: its header value by the sort key, else its index
	protected double xOf(int i)
		{
		if (sortKey == EnsembleSortKey.TraceHeader && name != null)
			{
			int entry = ensemble.dictionary().getEntryIndex(group, name);
			try
				{
				if (entry >= 0)
					return ensemble.trace(i).header().getDouble(entry);
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			}
		return i;
		}

	public Rectangle2D getExtent()
		{
		if (ensemble == null || ensemble.traceCount() == 0)
			return null;
		FloatArrayWrapper data = ensemble.trace(0).data();
		double t0 = data.getFirstSampleCoord_WithShifts();
		double a = xOf(0), b = xOf(ensemble.traceCount() - 1), pad = Math.max(Math.abs(b - a) / Math.max(ensemble.traceCount() - 1, 1), 1);
		return new Rectangle2D.Double(Math.min(a, b) - pad, t0, Math.abs(b - a) + 2 * pad, Math.max(data.length() * data.getSampleInterval(), 1e-6));
		}

	public void paint(Graphics2D g, PlotView view)
		{
		if (!enabled || ensemble == null)
			return;
		float ensembleMax = 0;
		for (int i = 0; i < ensemble.traceCount(); i++)
			ensembleMax = Math.max(ensembleMax, ensemble.trace(i).data().absoluteMax());
		int n = ensemble.traceCount();
		double spacing = n > 1 ? Math.abs(view.toPixelX(xOf(n - 1)) - view.toPixelX(xOf(0))) / (n - 1) : Math.abs(view.toPixelX(1) - view.toPixelX(0));
		for (int i = 0; i < ensemble.traceCount(); i += step)
			{
			EnsembleTrace trace = ensemble.trace(i);
			if (flagEnabled && trace.killed)
				continue;
			FloatArrayWrapper data = trace.data();
			float[] samples = new float[data.length()];
			data.copyToArray(samples);
			float max = autoScale ? data.absoluteMax() : ensembleMax;
			double scale = max > 0 ? upperBound * spacing / max : 0;
			double clip = lowerBound * spacing, x0 = view.toPixelX(xOf(i));
			double t0 = data.getFirstSampleCoord_WithShifts(), dt = data.getSampleInterval();
			Path2D.Double line = new Path2D.Double(), fill = new Path2D.Double();
			for (int s = 0; s < samples.length; s++)
				{
				double a = Math.max(-clip, Math.min(clip, samples[s] * scale));
				double y = view.toPixelY(t0 + s * dt);
				if (s == 0)
					{
					line.moveTo(x0 + a, y);
					fill.moveTo(x0, y);
					}
				else
					line.lineTo(x0 + a, y);
				boolean lobe = firstOptionSelected ? a > 0 : a < 0;
				fill.lineTo(lobe ? x0 + a : x0, y);
				}
			if (secondColorEnabled)
				{
				fill.lineTo(x0, view.toPixelY(t0 + samples.length * dt));
				g.setColor(secondColor);
				g.fill(fill);
				}
			if (firstColorEnabled)
				{
				g.setColor(firstColor);
				g.draw(line);
				}
			}
		}
	}
