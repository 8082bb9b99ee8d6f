/*
 * Holds a gather, computes its semblance with a Stacker and shows both in a split pane. Calls need
 * this order: setEnsemble, then computeStack, then updatePlots and refreshView. computeStack fills
 * the semblance grid and the best column of each row. updatePlots rebuilds the paintables of both
 * canvases from that state, and refreshView resets and repaints them. The owner passed to the
 * constructor is told after each stack that completes.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Stack.Stacker;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Ensemble.ColorEnsembleWidget;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.Grid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import javax.swing.JSplitPane;

// The plots of the stack screen: the gather on the left, on the right the semblance of its linear-moveout
// stacks over the velocities (columns) and times (rows) of the stacker's scan, with the best velocity of
// each time as a line. Times in ms, velocities in distance units per second.
public class ChartDialog extends JSplitPane
	{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected Stacker stacker = new Stacker();
	protected Ensemble ensemble;
	protected String fileName;
	protected ColorEnsembleWidget ensembleWidget;
	protected MapPanel gatherPanel = new MapPanel(false);
	protected MapPanel scanPanel = new MapPanel(false);
	protected EnsemblePaintable gatherPaintable = new EnsemblePaintable();
	protected Grid semblance;
	/**
	 * Holds one entry per semblance row: the column index (not a velocity) of that row's largest
	 * value. FitLine draws these entries.
	 */
	protected double[] bestVelocityIndex = new double[0];
	protected boolean showTraces = true, showFit = true;
	/**
	 * Both are 0 until setTimeRange is called. While timeMax is not above timeMin, refreshView
	 * keeps the scan panel's reset vertical range.
	 */
	protected double timeMin, timeMax;

	public ChartDialog(GenericObjectListener.Listener owner)
		{
		super(JSplitPane.HORIZONTAL_SPLIT);
		broadcaster.addListener(owner);
		setLeftComponent(gatherPanel);
		setRightComponent(scanPanel);
		setResizeWeight(0.5);
		}

	public Stacker getStacker() { return stacker; }

	public void setFileName(String fileName) { this.fileName = fileName; }

	public void setEnsembleWidget(ColorEnsembleWidget widget) { ensembleWidget = widget; }

	public void setEnsemble(Ensemble ensemble) { this.ensemble = ensemble; }

	public void setShowTraces(boolean show)
		{
		showTraces = show;
		updatePlots();
		refreshView();
		}

	public void setShowFit(boolean show)
		{
		showFit = show;
		updatePlots();
		refreshView();
		}

	public void setTimeRange(double min, double max)
		{
		timeMin = min;
		timeMax = max;
		}

	// the semblance of the traces whose offsets lie in the stacker's range, over a window of spacing samples
	public void computeStack()
		{
		try
			{
			// Cleared first, so a null result or an exception leaves updatePlots no grid to draw
			// instead of the previous one.
			semblance = null;
			// values is indexed [velocity column][time row], and the row count is taken from the
			// first column.
			float[][] values = stacker.semblance(ensemble);
			if (values == null)
				return;
			int rows = values[0].length;
			semblance = new Grid(stacker.velocityCount, rows);
			semblance.setAxis(stacker.timeMin, stacker.timeStep);
			bestVelocityIndex = new double[rows];
			for (int row = 0; row < rows; row++)
				{
				// best starts at -1, so the first column is taken on the row's first comparison.
				// Ties keep the lower column because the test is strictly greater: a row of 0.2,
				// 0.7, 0.7 gives index 1.
				double best = -1;
				for (int column = 0; column < stacker.velocityCount; column++)
					{
					semblance.setValue(column, row, values[column][row]);
					if (values[column][row] > best)
						{
						best = values[column][row];
						bestVelocityIndex[row] = column;
						}
					}
				}
			// Listeners hear only of a stack that completed; a null result or an exception leaves
			// before this line.
			broadcaster.broadcast(this, null);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public void updatePlots()
		{
		try
			{
			// Both canvases are cleared on every call, so turning showTraces or showFit off
			// removes that layer on the next update.
			gatherPanel.getCanvas().clearPaintables();
			if (showTraces && ensemble != null)
				{
				gatherPaintable.setEnsemble(ensemble);
				if (ensembleWidget != null)
					ensembleWidget.applyTo(gatherPaintable);
				gatherPanel.getCanvas().addPaintable(gatherPaintable, 0);
				}
			scanPanel.getCanvas().clearPaintables();
			if (semblance != null)
				{
				// The semblance goes in at layer 0 and the fit line at layer 1, so the line is
				// drawn over the grid.
				scanPanel.getCanvas().addPaintable(semblance, 0);
				if (showFit)
					scanPanel.getCanvas().addPaintable(new FitLine(), 1);
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public void refreshView()
		{
		gatherPanel.getCanvas().resetView();
		gatherPanel.getCanvas().refresh();
		scanPanel.getCanvas().resetView();
		if (timeMax > timeMin)
			scanPanel.getCanvas().getView().setVerticalRange(timeMin, timeMax);
		scanPanel.getCanvas().refresh();
		}

	// the velocity of highest semblance at each time
	protected class FitLine implements Paintable
		{
		public void paint(Graphics2D g, PlotView view)
			{
			Path2D.Double path = new Path2D.Double();
			for (int row = 0; row < bestVelocityIndex.length; row++)
				{
				// x passes the column index itself as the plot coordinate. y turns the row back
				// into a time: with timeMin 0 and timeStep 25, row 4 sits at 100 ms.
				double x = view.toPixelX(bestVelocityIndex[row]), y = view.toPixelY(stacker.timeMin + row * stacker.timeStep);
				if (row == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
				}
			g.setColor(Color.red);
			g.draw(path);
			}
		}
	}
