package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

// A page of a WizardDialog: it tells the dialog when its input changes and whether it is complete.
public interface WizardStep
	{
	GenericObjectListener getListener();
	boolean isComplete();
	void applySettings();
	void refresh();
	void reset();
	}
