package com.BrasaLin.Windows.Refraction.DelayTime;

import com.BrasaLin.Windows.Shared.HelpTab;

// The main tabbed pane's delay-time tab: a read-only text pane like the help tab.
public class DelayTimeTab extends HelpTab
	{
	}
