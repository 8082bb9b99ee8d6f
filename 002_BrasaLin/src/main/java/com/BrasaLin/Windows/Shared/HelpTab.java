package com.BrasaLin.Windows.Shared;

import java.awt.BorderLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// The main window's help tab: a read-only text pane.
public class HelpTab extends JPanel
	{
	protected JEditorPane text = new JEditorPane("text/html", "");

	public HelpTab()
		{
		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
		}
	}
