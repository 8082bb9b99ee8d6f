package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.JOptionPane;

// Asks for a new name of a layer of the model.
public class LayerEditor
	{
	protected Layer layer;

	public LayerEditor(Layer layer) { this.layer = layer; }

	public void open()
		{
		String name = JOptionPane.showInputDialog(null, layer.getName());
		if (name != null) layer.setName(name);
		}
	}
