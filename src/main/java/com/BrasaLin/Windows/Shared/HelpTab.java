package com.BrasaLin.Windows.Shared;

import java.awt.BorderLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// A read-only text pane: the delay-time tab of the main tabbed pane and the delay-time help screen.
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
