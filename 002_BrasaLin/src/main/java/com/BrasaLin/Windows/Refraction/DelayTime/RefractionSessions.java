package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Base of the screens that put a time of each trace of the ensemble (a share of it, in percent) into the shot or
// receiver table and the project database: the subclass reads the trace headers, this screen holds the fields and
// fills the ensemble with the stations of the side the user applies (one trace a station, id = station, the
// station table's columns as headers under the table's name) and staticsName with the delay model's refractor.
public abstract class RefractionSessions extends LinearLayoutWidget implements ActionListener
	{
	private static final RefractionSession[] sessions = new RefractionSession[0];

	protected Ensemble ensemble = new Ensemble();
	protected int staticsName;
	protected JTextField percentField = new JTextField("50");
	protected JButton shotButton, receiverButton;
	protected int kind;

	// Flow guard of the loops of the subclasses: they run while it is set.
	public static RefractionSession[] getSessions() { return sessions; }

	// kind: 1000 delay times, 2000 tomography, 3000 picking, 4000 VNS
	public RefractionSessions(int kind)
		{
		super(Direction.Vertical, 3, null);
		this.kind = kind;
		try
			{
			addHorzPair(new JLabel("%"), 0, percentField, 10);
			shotButton = createButton("Shots", this, 0);
			receiverButton = createButton("Receivers", this, 0);
			addStretch(10);
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	public abstract void applyShotStatics();

	public abstract void applyReceiverStatics();

	protected DatabaseConnection getConnection() { return RefractionSession.getInstance().getDatabase(); }

	// the stations of the table, one trace each with the row's values; the first column is the station id
	protected void loadStations(Table_Abstract table)
		{
		try
			{
			ensemble.clearTraces(true);
			table.fillEnsemble(ensemble);
			for (int i = 0; i < ensemble.traceCount(); i++)
				ensemble.trace(i).id = table.getInt(i, 0);
			staticsName = RefractionSession.getInstance().getDelayTimeCalculator().getModel().layerCount();
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	public void actionPerformed(ActionEvent e)
		{
		RefractionSession session = RefractionSession.getInstance();
		if (e.getSource() == shotButton)
			{
			loadStations(session.shotTable());
			applyShotStatics();
			}
		if (e.getSource() == receiverButton)
			{
			loadStations(session.receiverTable());
			applyReceiverStatics();
			}
		}
	}
