package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import javax.swing.JTextArea;

// Last page of the model wizard: what it will do.
public class FinishStep extends LinearLayoutWidget implements WizardStep
	{
	protected ModelSettings settings;
	protected JTextArea summary = new JTextArea();

	public FinishStep(ModelSettings settings)
		{
		super(Direction.Vertical, 3, null);
		this.settings = settings;
		summary.setEditable(false);
		addComponent(summary, 10);
		}

	public GenericObjectListener getListener() { return null; }

	public boolean isComplete() { return true; }

	public void applySettings() { }

	public void refresh() { summary.setText(settings.getSetupSummary() + "\n" + settings.getLayerSummary() + "\n" + settings.getElevationSummary()); }

	public void reset() { refresh(); }
	}
