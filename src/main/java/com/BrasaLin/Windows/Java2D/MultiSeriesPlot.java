/*
 * Stacks count MapCanvases in one column. When linked, each wheel event on a canvas copies its
 * horizontal range to the others, while vertical ranges stay per plot.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.GridLayout;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

// Plots stacked one above the other, each a MapCanvas; when linked, a zoom in one sets the
// horizontal range of the others.
public class MultiSeriesPlot extends JPanel
	{
	protected ArrayList<MapCanvas> canvases = new ArrayList<>();
	protected boolean linked;

	public MultiSeriesPlot(int count)
		{
		super(new GridLayout(0, 1));
		setWindowCount(count);
		}

	// keeps the first count plots, adding empty ones as needed
	public void setWindowCount(int count)
		{
		while (canvases.size() > count)
			remove(canvases.remove(canvases.size() - 1));
		while (canvases.size() < count)
			{
			MapCanvas canvas = new MapCanvas();
			// Each new canvas gets its own listener, beside the canvas's own zoom listener, and
			// names itself as the source.
			canvas.addMouseWheelListener(e -> link(canvas));
			canvases.add(canvas);
			add(canvas);
			}
		revalidate();
		}

	protected void link(MapCanvas source)
		{
		if (!linked)
			return;
		PlotView view = source.getView();
		for (MapCanvas canvas : canvases)
			if (canvas != source)
				{
				canvas.getView().setHorizontalRange(view.getViewX(), view.getViewX() + view.getViewWidth());
				canvas.refresh();
				}
		}

	public MapCanvas getCanvas(int index)
		{
		return canvases.get(index);
		}

	public void setSeriesEnabled(int index, boolean enabled)
		{
		canvases.get(index).setVisible(enabled);
		}

	public void setSeriesLineWidth(int index, double width)
		{
		// Becomes the starting stroke of the canvas's next paint.
		canvases.get(index).lineWidth = (float) width;
		canvases.get(index).refresh();
		}

	public void setLinked(boolean linked)
		{
		this.linked = linked;
		}

	public void setMode(PlotView.PlotViewMode mode)
		{
		for (MapCanvas canvas : canvases)
			canvas.getView().setMode(mode);
		}

	public void setPlotTitle(int index, String title)
		{
		canvases.get(index).setBorder(BorderFactory.createTitledBorder(title));
		}

	public void clearPlots()
		{
		for (MapCanvas canvas : canvases)
			{
			canvas.clearLayers();
			canvas.clearPaintables();
			}
		}

	public void refresh()
		{
		// Refits every plot to its own content, replacing any range copied by linking.
		for (MapCanvas canvas : canvases)
			canvas.resetView();
		}
	}
