/*
 * Fills the combo with the model's layers once, at construction, then shows it above a name field
 * in an OK/Cancel dialog titled by the model's name; the caller reads getOldName and getNewName
 * when isAccepted, a pair DelayModel.update takes as before and after.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Asks which layer of the model to rename, and its new name.
public class RenameDialog
	{
	protected DelayModel model;
	protected JComboBox<Layer> layerCombo = new JComboBox<Layer>();
	protected JTextField nameField = new JTextField();
	protected boolean accepted;

	public RenameDialog(DelayModel model)
		{
		this.model = model;
		for (int i = 0; i < model.getSize(); i++) layerCombo.addItem(model.getElementAt(i));
		}

	public void showDialog()
		{
		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.add(layerCombo);
		panel.add(nameField);
		// Accepted needs OK, a chosen layer and a non-empty name; a name of only spaces still
		// passes.
		accepted = JOptionPane.showConfirmDialog(null, panel, model.getName(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION
			&& layerCombo.getSelectedItem() != null && nameField.getText().length() > 0;
		}

	public boolean isAccepted() { return accepted; }

	public String getOldName() { return ((Layer) layerCombo.getSelectedItem()).getName(); }

	public String getNewName() { return nameField.getText(); }
	}
