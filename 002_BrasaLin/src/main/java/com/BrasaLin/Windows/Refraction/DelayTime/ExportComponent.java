package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

// Writes the project's delay-time model to a file the user chooses.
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
		try
			{
			String name = Tools_Chooser.getSaveFileName();
			if (name == null) return;
			RefractionSession.getInstance().getDelayTimeCalculator().getModel().saveToFile(name);
			}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
	}
