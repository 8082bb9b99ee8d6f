package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.table.DefaultTableCellRenderer;

// Draws the layer names of the model table.
public class ModelCellRenderer extends DefaultTableCellRenderer
	{
	}
