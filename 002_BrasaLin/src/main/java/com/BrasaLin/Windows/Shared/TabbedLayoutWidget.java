package com.BrasaLin.Windows.Shared;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

// Tabs of a screen's side panel; the kind names the tab's button and is not drawn.
public class TabbedLayoutWidget extends JTabbedPane
	{
	public void addTab(Object kind, JComponent component, String title)
		{
		addTab(title, component);
		}
	}
