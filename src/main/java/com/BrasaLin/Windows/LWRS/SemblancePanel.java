/*
 * Shows the semblance of one ensemble of a seismic line as a grid image. selectEnsemble reads the
 * ensemble at the given index into a single reused Ensemble and passes it to showSemblance.
 * showSemblance configures a new Stacker from the public parameters, computes the values and
 * replaces whatever the canvas held. setLine must come first, because selectEnsemble does nothing
 * while the line is null.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.PickParameters;
import com.BrasaLin.Stack.Stacker;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.Grid;

/**
 * The semblance of the ensemble of one station of the seismic line over the pick parameters: velocities across,
 * times down. The listener is not known to be told of anything; the panel keeps it.
 */
public class SemblancePanel extends MapPanel
{
	protected GenericObjectListener.Listener listener;
	protected SeismicLine line;
	/**
	 * Reused for every read, so each selection overwrites the ensemble shown before.
	 */
	protected Ensemble ensemble = new Ensemble();
	public PickParameters parameters = new PickParameters();
	protected Grid semblance;

	public SemblancePanel(GenericObjectListener.Listener listener)
	{
		super(false);
		this.listener = listener;
	}

	public void setLine(SeismicLine line)
	{
		this.line = line;
		getCanvas().clearPaintables();
		getCanvas().refresh();
	}

	public void selectEnsemble(int index)
	{
		try
		{
			if (line == null)
				return;
			line.readTrace(index, ensemble);
			showSemblance(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void showSemblance(Ensemble ensemble) throws Exception
	{
		Stacker stacker = new Stacker();
		// Parameters are applied on every call, so changes to the public parameters take effect at
		// the next selection.
		parameters.applyTo(stacker);
		float[][] values = stacker.semblance(ensemble);
		MapCanvas canvas = getCanvas();
		canvas.clearPaintables();
		semblance = null;
		// With null values the canvas stays empty, yet the view is still inverted, reset and
		// refreshed.
		if (values != null)
		{
			semblance = new Grid(values.length, values[0].length);
			semblance.setAxis(stacker.timeMin, stacker.timeStep);
			for (int column = 0; column < values.length; column++)
				for (int row = 0; row < values[column].length; row++)
					semblance.setValue(column, row, values[column][row]);
			canvas.addPaintable(semblance, 0);
		}
		canvas.getView().setMode(PlotView.PlotViewMode.Inverted);
		canvas.resetView();
		canvas.refresh();
	}
}
