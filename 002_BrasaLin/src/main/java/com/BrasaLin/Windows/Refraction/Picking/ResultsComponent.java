package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

/** The table of the picks the gathers show, as a screen of its own. */
public class ResultsComponent extends PickingTablePane implements ApplicationFrame {

	public String getTitle() { return ""; }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }
}
