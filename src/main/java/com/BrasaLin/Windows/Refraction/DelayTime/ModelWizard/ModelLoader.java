package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JOptionPane;

// Tells the user something about loading a model, over the given window.
public class ModelLoader
	{
	public ModelLoader(Component parent, String message)
		{
		JOptionPane.showMessageDialog(parent, message);
		}
	}
