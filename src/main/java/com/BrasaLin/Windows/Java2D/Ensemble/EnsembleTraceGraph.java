package com.BrasaLin.Windows.Java2D.Ensemble;

import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CanvasEventHandler;
import com.SoldeBex.Ensemble.Ensemble;

import java.awt.GridLayout;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

// Gather displays side by side, one canvas each, time downward; a ColorEnsembleWidget sets how traces are drawn.
public class EnsembleTraceGraph extends JPanel
	{
	protected ArrayList<MapCanvas> canvases = new ArrayList<>();
	protected ArrayList<EnsemblePaintable> painters = new ArrayList<>();
	protected ColorEnsembleWidget colorWidget;
	protected boolean autoTime = true;
	protected double timeMin, timeMax;
	public int activeIndex;
	public int ensembleSize;

	public EnsembleTraceGraph(int count)
		{
		super(new GridLayout(1, 0));
		setGraphCount(count);
		}

	public void setGraphCount(int count)
		{
		while (canvases.size() > count)
			{
			remove(canvases.remove(canvases.size() - 1));
			painters.remove(painters.size() - 1);
			}
		while (canvases.size() < count)
			{
			MapCanvas canvas = new MapCanvas();
			canvas.getView().setMode(PlotView.PlotViewMode.Inverted);
			EnsemblePaintable painter = new EnsemblePaintable();
			canvas.addLayer(painter, 0);
			canvases.add(canvas);
			painters.add(painter);
			add(canvas);
			}
		revalidate();
		}

	public void setMargins(int horizontal, int vertical)
		{
		setBorder(BorderFactory.createEmptyBorder(vertical, horizontal, vertical, horizontal));
		}

	public void setSortKey(EnsembleSortKey key)
		{
		for (EnsemblePaintable painter : painters)
			painter.setSortKey(key);
		}

	public void setAxisHeader(String group, String name)
		{
		for (EnsemblePaintable painter : painters)
			painter.setGroup(group, name);
		}

	public void setColorWidget(ColorEnsembleWidget widget)
		{
		colorWidget = widget;
		}

	public void setHandler(int index, CanvasEventHandler handler)
		{
		canvases.get(index).addEventHandler(handler);
		}

	public void clearHandlers()
		{
		for (MapCanvas canvas : canvases)
			canvas.clearEventHandlers();
		}

	// fixed: show min..max; else fit the time axis to the traces
	public void setTimeRange(boolean fixed, double min, double max)
		{
		autoTime = !fixed;
		timeMin = min;
		timeMax = max;
		}

	public void setTimeRange(double min, double max, boolean fixed)
		{
		setTimeRange(fixed, min, max);
		}

	public void setEnsemble(int index, Ensemble ensemble)
		{
		painters.get(index).setEnsemble(ensemble);
		ensembleSize = ensemble == null ? 0 : ensemble.traceCount();
		}

	// limits of one display; an automatic axis is fitted to the traces
	public void setAxisLimits(int index, boolean autoX, double minX, double maxX, boolean autoY, double minY, double maxY)
		{
		MapCanvas canvas = canvases.get(index);
		canvas.resetView();
		if (!autoX)
			canvas.getView().setHorizontalRange(minX, maxX);
		if (!autoY)
			canvas.getView().setVerticalRange(minY, maxY);
		}

	// amplitude scaling of every display: fixed by the ensemble with gain max, else auto per trace
	public void setScale(boolean fixed, double min, double max)
		{
		for (EnsemblePaintable painter : painters)
			{
			painter.autoScale = !fixed;
			painter.upperBound = (float) max;
			}
		}

	// draws every step-th trace of display index
	public void setSkip(int index, int step)
		{
		painters.get(index).step = Math.max(1, step);
		}

	// the layer drawn over the traces of display index, in place of the one given before
	public void addLayer(int index, Paintable layer, int order)
		{
		canvases.get(index).clearPaintables();
		canvases.get(index).addPaintable(layer, order);
		}

	public void removeGraphs()
		{
		for (EnsemblePaintable painter : painters)
			painter.setEnsemble(null);
		refresh();
		}

	// applies the colour widget's settings and redraws every display
	public void refresh()
		{
		for (int i = 0; i < canvases.size(); i++)
			{
			if (colorWidget != null)
				colorWidget.applyTo(painters.get(i));
			MapCanvas canvas = canvases.get(i);
			if (!autoTime)
				canvas.getView().setVerticalRange(timeMin, timeMax);
			canvas.refresh();
			}
		}
	}
