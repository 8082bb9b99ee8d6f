package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyExporter;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

// Exports the project's delay-time grids (datum time, refractor elevations and velocities) as a SEG-Y volume in the
// project folder, through the session's action queue.
public class ExportComponent extends LinearLayoutWidget implements ActionListener
	{
	protected JButton exportButton;

	public ExportComponent()
		{
		super(Direction.Vertical, 3, null);
		exportButton = createButton("Export", this, 0);
		addStretch(10);
		}

	public void actionPerformed(ActionEvent e)
		{
		try { RefractionSession.getInstance().runAction(new DelayTimeSegyExporter()); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
	}
