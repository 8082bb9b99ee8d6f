package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// The delay-time configuration screen: opens the dialog of the session's delay mode, refractor count and options.
public class ConfigComponent extends LinearLayoutWidget implements ActionListener
	{
	public ConfigComponent()
		{
		super(Direction.Vertical, 3, null);
		createButton("Settings", this, 0);
		addStretch(10);
		}

	public void actionPerformed(ActionEvent e)
		{
		try { new DelayTimeDialog(true, true, true).open(); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
	}
