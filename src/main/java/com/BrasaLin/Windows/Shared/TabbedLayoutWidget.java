package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Tools.ButtonKind;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

// Tabs of a screen's side panel; the kind gives the tab's tip.
public class TabbedLayoutWidget extends JTabbedPane
	{
	public void addTab(ButtonKind kind, JComponent component, String title)
		{
		addTab(title, null, component, kind.ToolTip);
		}
	}
