package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

/**
 * The ensemble of one station of the seismic line, as the velocity analysis reads it. The listener is not
 * known to be told of anything; the panel keeps it.
 */
public class SemblancePanel extends MapPanel
{
	protected GenericObjectListener.Listener listener;
	protected SeismicLine line;
	protected Ensemble ensemble = new Ensemble();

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
			EnsemblePaintable paintable = new EnsemblePaintable();
			paintable.setEnsemble(ensemble);
			MapCanvas canvas = getCanvas();
			canvas.clearPaintables();
			canvas.addPaintable(paintable, 0);
			canvas.getView().setMode(PlotView.PlotViewMode.Inverted);
			canvas.resetView();
			canvas.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
