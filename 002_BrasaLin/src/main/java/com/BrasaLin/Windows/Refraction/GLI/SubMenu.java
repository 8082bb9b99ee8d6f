package com.BrasaLin.Windows.Refraction.GLI;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** The GLI screen: the contents of the GLI setup (RefractionSetupDialog) in a tab of the main window. */
public class SubMenu extends JPanel implements ApplicationFrame
{
	protected RefractionSetupDialog setup = new RefractionSetupDialog();

	public SubMenu()
	{
		super(new BorderLayout());
		add(setup.getContentPane(), BorderLayout.CENTER);
	}

	public String getTitle() { return setup.getTitle(); }

	public String getDescription() { return ""; }

	public String getHelpKey() { return ""; }

	public boolean isFrameEnabled() { return true; }
}
