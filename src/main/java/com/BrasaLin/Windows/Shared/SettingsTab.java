package com.BrasaLin.Windows.Shared;

// The main window's settings tab: the program's system properties.
public class SettingsTab extends SystemPropertiesPanel
	{
	}
