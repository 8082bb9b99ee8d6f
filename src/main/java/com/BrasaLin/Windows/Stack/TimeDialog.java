package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Math.CoordinateMap;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.LayerStack;
import com.BrasaLin.Stack.Stacker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

// The stack menu's time screen: the time range (first and last time, step, in ms) of the stack scan, as the
// stack window's time fields, with the scan (ChartDialog) of the gather at the place selected on the stack
// window's map over it; the velocities and offsets are the stack window's defaults.
public class TimeDialog extends JPanel implements ActionListener, GenericObjectListener.Listener
{
	protected JTextField timeMinField = new JTextField("0");
	protected JTextField timeMaxField = new JTextField("1000");
	protected JTextField timeStepField = new JTextField("25");
	protected ChartDialog chart = new ChartDialog(this);
	protected Ensemble gather = new Ensemble();

	public TimeDialog()
	{
		super(new BorderLayout());
		try
		{
			JPanel fields = new JPanel();
			for (JTextField field : new JTextField[] {timeMinField, timeMaxField, timeStepField})
			{
				field.setColumns(6);
				field.addActionListener(this);
				fields.add(field);
			}
			add(fields, BorderLayout.NORTH);
			add(chart, BorderLayout.CENTER);
			Stacker stacker = chart.getStacker();
			stacker.setVelocityRange(1000, 7000);
			stacker.setVelocityCount(50);
			stacker.setOffsetRange(100, 2000);
			stacker.setSpacing(8);
			readSelection();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// the gather at the selected place of the stack window's map, binned as the stack window bins it
	protected void readSelection() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		LayerStack flags = session.getStackingMethods().getCurrent();
		if (flags.selection == null)
			return;
		if (session.is3D())
		{
			Grid3D_Conversion grid = session.getGrid3D();
			grid.setWorldLocation(flags.selection.x, flags.selection.y);
			session.ensemble_Bin3D(gather, grid.inlineCoord, grid.crosslineCoord, 0, true);
		}
		else
		{
			CoordinateMap map = session.getCoordinateMap();
			session.ensemble_Bin2D(gather, map.localToCell(flags.selection.x, flags.selection.y), 0, true);
		}
		showGather(gather);
	}

	// scans the gather over the time range of the fields
	public void showGather(Ensemble ensemble)
	{
		gather = ensemble;
		double t0 = Tools_Widget.extractDouble(timeMinField, 0.0, 0.0, 25000.0);
		double t1 = Tools_Widget.extractDouble(timeMaxField, t0 + 100.0, t0 + 100.0, 30000.0);
		Stacker stacker = chart.getStacker();
		stacker.setTimeRange(t0, t1);
		stacker.setTimeStep(Tools_Widget.extractDouble(timeStepField, 25.0, 5.0, 200.0));
		chart.setTimeRange(t0, t1);
		chart.setEnsemble(ensemble);
		chart.computeStack();
		chart.updatePlots();
		chart.refreshView();
	}

	public void actionPerformed(ActionEvent e)
	{
		showGather(gather);
	}

	public void handleGenericObjectListener(Object source, Object value)
	{
	}
}
