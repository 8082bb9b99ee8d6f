/*
 * Fills the panel with a PickPlaneWidget and serves as that widget's pick listener. Each bin, 3D
 * bin, shot, cell and receiver pick becomes the matching Messenger broadcast, with this panel as
 * the source. Ensemble picks and the drag and release callbacks are ignored.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** The picking map: the shot or receiver picked on it becomes the one every gather view shows. */
public class PlotComponent extends JPanel implements ApplicationFrame, PickPlaneWidget.PickListener {

	/**
	 * The widget gets this panel as its listener when it is built, so picks reach the callbacks
	 * below.
	 */
	protected PickPlaneWidget plane = new PickPlaneWidget(this);

	public PlotComponent() {
		super(new BorderLayout());
		add(plane, BorderLayout.CENTER);
	}

	/**
	 * Title, description and help key are all empty strings, and isFrameEnabled always returns
	 * true.
	 */
	public String getTitle() { return ""; }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }

	public void onEnsemblePicked(Ensemble ensemble) { }

	public void onBinPicked(int binIndex) { Messenger.broadcastBin2DSelected(this, binIndex); }

	public void onBin3DPicked(int inlineIndex, int crosslineIndex) { Messenger.broadcastBin3DSelected(this, inlineIndex, crosslineIndex); }

	public void onShotPicked(int shotIndex) { Messenger.broadcastShotSelected(this, shotIndex); }

	/**
	 * A cell pick broadcasts only its shot and drops recIndex, so listeners see it as a plain shot
	 * selection.
	 */
	public void onCellPicked(int shotIndex, int recIndex) { Messenger.broadcastShotSelected(this, shotIndex); }

	public void onShotSelectionMoved(double x, double y) { }

	public void onShotSelectionReleased(double x, double y) { }

	public void onReceiverPicked(int recIndex) { Messenger.broadcastReceiverSelected(this, recIndex); }

	public void onReceiverSelectionMoved(double x, double y) { }

	public void onReceiverSelectionReleased(double x, double y) { }
}
