/*
 * Paints one symbol per trace of the set ensemble, placed by two header entries looked up by name
 * alone and coloured by a third entry looked up by group and key. paint wraps the whole pass, so a
 * failing header read goes to ExceptionMonitor and the rest of that pass is skipped. Nothing is
 * drawn until setEnsemble has been given an ensemble and setAxisKeys has been given names that the
 * dictionary holds.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.awt.Graphics2D;

// One symbol per trace at (x header, y header + symbolOffset), optionally connected; with an attribute
// header the symbols are coloured blue (low) to red (high).
public class EnsemblePlot implements Paintable
	{
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledOval;
	public Color symbolColor = Color.black;
	public int symbolSize = 5;
	public double symbolOffset;
	public boolean connectSymbols;
	protected Ensemble ensemble;
	protected String xKey, yKey, attributeGroup, attributeKey;

	public void setEnsemble(Ensemble ensemble)
		{
		this.ensemble = ensemble;
		}

	public void setAxisKeys(String xKey, String yKey)
		{
		this.xKey = xKey;
		this.yKey = yKey;
		}

	public void setAttributeKeys(String group, String key)
		{
		attributeGroup = group;
		attributeKey = key;
		}

	// the header entry of that name, in any group
	protected int entry(String name)
		{
		// Walks the dictionary in order and returns the index field of the first entry whose name
		// matches, so when two groups share a name the earlier entry wins; it returns -1 when no
		// name matches, or when the name is null.
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		for (int i = 0; i < dictionary.size(); i++)
			if (dictionary.getEntry(i).name.equals(name))
				return dictionary.getEntry(i).index;
		return -1;
		}

	public void paint(Graphics2D g, PlotView view)
		{
		if (ensemble == null)
			return;
		try
			{
			paintTraces(g, view);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected void paintTraces(Graphics2D g, PlotView view) throws Exception
		{
		// The attribute comes from getEntryIndex with its group, while the axes come from entry()
		// with the name only.
		int ex = entry(xKey), ey = entry(yKey), ea = ensemble.dictionary().getEntryIndex(attributeGroup, attributeKey);
		if (ex < 0 || ey < 0)
			return;
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		// This min/max pass runs only when the attribute entry exists. When ea < 0, min and max
		// keep their sentinel values and the colour step below never runs.
		for (int i = 0; ea >= 0 && i < ensemble.traceCount(); i++)
			{
			min = Math.min(min, ensemble.trace(i).header().getDouble(ea));
			max = Math.max(max, ensemble.trace(i).header().getDouble(ea));
			}
		int lastX = 0, lastY = 0;
		for (int i = 0; i < ensemble.traceCount(); i++)
			{
			int px = (int) view.toPixelX(ensemble.trace(i).header().getDouble(ex));
			int py = (int) view.toPixelY(ensemble.trace(i).header().getDouble(ey) + symbolOffset);
			Color c = symbolColor;
			// The ramp is f = (v - min)/(max - min), with red f and blue 1 - f. For example, min
			// 10, max 30 and v 15 give f 0.25 and the colour (0.25, 0, 0.75). When every value is
			// equal, max > min fails and symbolColor is kept.
			if (ea >= 0 && max > min)
				{
				float f = (float) ((ensemble.trace(i).header().getDouble(ea) - min) / (max - min));
				c = new Color(f, 0f, 1f - f);
				}
			// Connecting lines always use symbolColor, even when the symbols are ramp-coloured.
			// Each one runs from the previous trace's pixel, which is stored at the end of every
			// pass.
			if (connectSymbols && i > 0)
				{
				g.setColor(symbolColor);
				g.drawLine(lastX, lastY, px, py);
				}
			// A null fill and outlined true draw the symbol alone, in the chosen colour.
			PaintableLayer.drawSymbol(g, symbol, px, py, symbolSize, c, null, true);
			lastX = px;
			lastY = py;
			}
		}
	}
