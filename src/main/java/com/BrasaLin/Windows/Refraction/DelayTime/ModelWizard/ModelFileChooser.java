package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.JFileChooser;

// Asks for a model file to open on the delay-time screen.
public class ModelFileChooser
	{
	protected JFileChooser chooser = new JFileChooser();
	protected boolean accepted;

	public void showDialog() { accepted = chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION; }

	public boolean isAccepted() { return accepted; }

	public String getPath() { return chooser.getSelectedFile().getPath(); }
	}
