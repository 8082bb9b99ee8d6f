/*
 * Shows one shot gather. Pressing Enter in the field reads the shot number and refills the
 * window's single Ensemble for that shot from the session. It then replaces the canvas content
 * with a new paintable of the gather, fitted to its extent with time downward.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

// The screen that shows one shot gather of the project: the shot number is typed in the field above it.
public class EnsembleWindow extends JPanel
{
	protected JTextField shotField = new JTextField(8);
	protected MapPanel plot = new MapPanel(false);
	protected Ensemble ensemble = new Ensemble();

	public EnsembleWindow()
	{
		super(new BorderLayout());
		add(shotField, BorderLayout.NORTH);
		add(plot, BorderLayout.CENTER);
		shotField.addActionListener(e -> showShot());
	}

	protected void showShot()
	{
		try
		{
			int shot = Tools_Widget.extractInteger(shotField, 0, 0, Integer.MAX_VALUE);
			// The same Ensemble is reused for every shot, so its old traces are cleared before the
			// session fills it.
			ensemble.clearTraces(false);
			RefractionSession.getInstance().ensemble_Shot(ensemble, shot, true);
			EnsemblePaintable paintable = new EnsemblePaintable();
			paintable.setEnsemble(ensemble);
			MapCanvas canvas = plot.getCanvas();
			canvas.clearPaintables();
			canvas.addPaintable(paintable, 0);
			canvas.getView().setMode(PlotView.PlotViewMode.Inverted);
			// Fits the view to the new gather, so a zoom on the previous shot does not carry over.
			canvas.resetView();
			canvas.refresh();
		}
		catch (Exception e)
		{
			// Any exception, from reading the number or from loading the shot, is handed to
			// ExceptionMonitor.
			ExceptionMonitor.add(e);
		}
	}
}
