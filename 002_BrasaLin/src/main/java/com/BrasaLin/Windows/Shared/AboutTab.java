package com.BrasaLin.Windows.Shared;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

// The main window's about tab: the Java runtime the program runs on.
public class AboutTab extends JPanel
	{
	public AboutTab()
		{
		super(new BorderLayout());
		add(new JLabel(System.getProperty("java.vm.name") + " " + System.getProperty("java.version")), BorderLayout.NORTH);
		}
	}
