package com.BrasaLin.Windows.Refraction.GLI;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

/**
 * The GLI screen: the GLI setup (RefractionSetupDialog) itself. The main window shows a screen that is a window by
 * making it visible, so this one is made ready as openDialog does before it shows the dialog; its OK saves the GLI
 * statics and closes it.
 */
public class SubMenu extends RefractionSetupDialog implements ApplicationFrame
{
	public SubMenu()
	{
		dirty = false;
		refreshAll();
	}

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }
}
