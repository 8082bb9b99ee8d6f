package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Windows.Refraction.DelayTime.TraceScanDialog;

// Sets the first-break picks of the trace table from the delay-time model, through the scan dialog.
public class PickWindow
{
	protected static PickWindow instance;

	public static PickWindow getInstance()
	{
		if (instance == null)
			instance = new PickWindow();
		return instance;
	}

	public void selectPick()
	{
		new TraceScanDialog();
	}
}
