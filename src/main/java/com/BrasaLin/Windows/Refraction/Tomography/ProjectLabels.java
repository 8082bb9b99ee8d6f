/*
 * Split view of an eikonal tomography model. The upper panel maps the velocity at third index 0
 * over the inline and crossline grid. The lower panel shows a section cut from grid node (0,0) to
 * the far corner. The session's current model is drawn at construction, and the view redraws
 * whenever an EikonalModelChanged message carries a TomographyModel. labels is an empty array
 * exposed through getLabels.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographySection;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The eikonal tomography result: draws the session's model when opened and the model each eikonal run sends out,
 * as a map of the velocity at the top of the model and a section of the velocities along the map's diagonal. Also the flow guards of the header updaters.
 */
public class ProjectLabels extends JPanel implements ApplicationFrame, Messenger.Listener {

	private static final String[] labels = new String[0];

	/**
	 * Holds the last value of an EikonalModelChanged message, whatever its type; only
	 * TomographyModel values are drawn.
	 */
	protected Object model;
	protected MapPanel mapPanel = new MapPanel(false);
	protected MapPanel sectionPanel = new MapPanel(false);
	protected Field2D map;
	protected TomographySection section;

	public static String[] getLabels() { return labels; }

	public ProjectLabels() {
		super(new BorderLayout());
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mapPanel, sectionPanel);
		// Gives the two panels equal shares of extra space on resize.
		split.setResizeWeight(0.5);
		add(split, BorderLayout.CENTER);
		TomographyModel current = RefractionSession.getInstance().getTomographyModel();
		if (current != null) showModel(current);
		// Registered after the initial draw; this class never removes the listener.
		Messenger.singleton().addListener(this);
	}

	public void handleMessenger(Messenger.Message message, Object source, Object value) {
		if (message != Messenger.Message.EikonalModelChanged) return;
		model = value;
		if (value instanceof TomographyModel) showModel((TomographyModel) value);
	}

	/** Draws the map and the section of the model. */
	public void showModel(TomographyModel model) {
		try {
			final Field2D geometry = model.field.geometry();
			// A new field on the model's geometry, filled below with one velocity per grid node.
			map = new Field2D(geometry);
			float[][][] velocity = model.field.velocities();
			for (int i = 0; i < map.data.length; i++)
				for (int j = 0; j < map.data[i].length; j++)
					map.data[i][j] = velocity[i][j][0];
			map.build();
			// Basemap mode is used for the map and Inverted mode for the section.
			show(mapPanel.getCanvas(), map, PlotView.PlotViewMode.Basemap);

			section = model.newSection();
			// The last inline and crossline indices. The section runs between the coordinates of
			// node (0,0) and node (ni,nj).
			int ni = model.field.inlineCount() - 1, nj = model.field.crosslineCount() - 1;
			model.fillSection(section, geometry.getX(0, 0), geometry.getY(0, 0), geometry.getX(ni, nj), geometry.getY(ni, nj));
			// The minimum and maximum over every section value set the value range. With an empty
			// section, low stays at Float.MAX_VALUE and high at -Float.MAX_VALUE.
			float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
			for (float[] profile : section.values)
				for (float v : profile) {
					low = Math.min(low, v);
					high = Math.max(high, v);
				}
			section.setStartValue(low);
			// The end value is passed together with the last entry of depth.
			section.setEndValue(high, section.depth[section.depth.length - 1]);
			show(sectionPanel.getCanvas(), section, PlotView.PlotViewMode.Inverted);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Replaces whatever layers the canvas held, then sets the view mode, resets the view to the
	 * new layer and repaints, in that order.
	 */
	protected void show(MapCanvas canvas, com.BrasaLin.Windows.Java2D.Paintable layer, PlotView.PlotViewMode mode) {
		canvas.clearLayers();
		canvas.addLayer(layer, 0);
		canvas.getView().setMode(mode);
		canvas.resetView();
		canvas.refresh();
	}

	public String getTitle() { return ""; }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }
}
