package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

/** The picking parameters (pick headers and grouping) as a screen. */
public class ParameterComponent extends RefractionPickWidget implements ApplicationFrame {

	public String getTitle() { return ""; }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }
}
