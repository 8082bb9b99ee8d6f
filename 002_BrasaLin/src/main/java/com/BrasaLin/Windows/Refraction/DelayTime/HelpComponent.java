package com.BrasaLin.Windows.Refraction.DelayTime;

import com.BrasaLin.Windows.Shared.HelpTab;

// The delay-time help screen of the delay-time menu: a read-only text pane like the help tab.
public class HelpComponent extends HelpTab
	{
	}
