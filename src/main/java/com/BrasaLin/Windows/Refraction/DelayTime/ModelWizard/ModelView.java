/*
 * Wraps a MapPanel that fills the panel; setLevels replaces everything painted on its canvas with
 * the given steps' profiles, while setModel only keeps the model and repaints, leaving the
 * profiles as they were.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Windows.Java2D.MapPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

// A map of the delay-time model screen with the profiles of its steps on it.
public class ModelView extends JPanel
	{
	public MapPanel mapFrame;
	protected DelayModel model;

	public ModelView(boolean toolbar, boolean axes)
		{
		super(new BorderLayout());
		mapFrame = new MapPanel(toolbar);
		mapFrame.setAxisVisible(axes);
		add(mapFrame, BorderLayout.CENTER);
		}

	public void setModel(DelayModel model)
		{
		this.model = model;
		reload();
		}

	public void setLevels(ArrayList<ModelLevel> levels)
		{
		// All paintables are cleared first, so an empty list leaves a blank map.
		mapFrame.getCanvas().clearPaintables();
		for (ModelLevel level : levels) mapFrame.getCanvas().addPaintable(level, 1);
		reload();
		}

	public void reload() { mapFrame.getCanvas().refresh(); }
	}
