package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

/** The batch picking settings (which traces, which range, which header) as a screen. */
public class BatchComponent extends PickingPanel implements ApplicationFrame {

	public BatchComponent() { super(null); }

	public String getTitle() { return ""; }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }
}
