package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

/**
 * The first station's ensemble of the seismic line after the worker sequence, shown and kept in the holder the
 * picking tabs share. The listener is not known to be told of anything; the panel keeps it.
 */
public class GatherPickPanel extends MapPanel
{
	protected PickingPanel.EnsembleHolder holder;
	protected GenericObjectListener.Listener listener;
	protected EnsembleWorker_Sequence sequence;

	public GatherPickPanel(PickingPanel.EnsembleHolder holder, GenericObjectListener.Listener listener, EnsembleWorker_Sequence sequence)
	{
		super(false);
		this.holder = holder;
		this.listener = listener;
		this.sequence = sequence;
	}

	public void setLine(SeismicLine line)
	{
		try
		{
			MapCanvas canvas = getCanvas();
			canvas.clearPaintables();
			holder.ensemble = null;
			if (line != null && line.getStationCount() > 0)
			{
				Ensemble ensemble = new Ensemble();
				line.readTrace(0, ensemble);
				holder.ensemble = sequence.work(ensemble);
			}
			if (holder.ensemble != null)
			{
				EnsemblePaintable paintable = new EnsemblePaintable();
				paintable.setEnsemble(holder.ensemble);
				canvas.addPaintable(paintable, 0);
				canvas.getView().setMode(PlotView.PlotViewMode.Inverted);
				canvas.resetView();
			}
			canvas.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
