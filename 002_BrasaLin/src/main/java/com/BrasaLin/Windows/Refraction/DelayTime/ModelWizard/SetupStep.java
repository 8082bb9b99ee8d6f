package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.JTaskSettings;
import com.BrasaLin.Windows.Wizard.WizardStep;

import javax.swing.JComboBox;
import javax.swing.JTextField;

// First page of the model wizard: the layer's name, how it is tied to the others, and the layer it is tied to.
public class SetupStep extends LinearLayoutWidget implements WizardStep
	{
	protected ModelSettings settings;
	protected JTextField nameField, tieField;
	protected JComboBox<String> interactionCombo;

	public SetupStep(ModelSettings settings)
		{
		super(Direction.Vertical, 3, null);
		this.settings = settings;
		nameField = createSubTextField("Name", "", null);
		interactionCombo = createSubComboBox("Interaction", null);
		for (JTaskSettings.Interaction i : JTaskSettings.Interaction.values()) interactionCombo.addItem(i.name());
		tieField = createSubTextField("Tie to", "", null);
		addStretch(10);
		}

	public GenericObjectListener getListener() { return null; }

	public boolean isComplete() { return nameField.getText().length() > 0; }

	public void applySettings()
		{
		settings.name = nameField.getText();
		settings.interaction = JTaskSettings.Interaction.values()[interactionCombo.getSelectedIndex()];
		settings.tieTarget = tieField.getText();
		}

	public void refresh() { }

	public void reset() { nameField.setText(settings.name == null ? "" : settings.name); }
	}
