package com.BrasaLin.Windows.Refraction.DelayTime;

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
// receiver table and the project database: the subclass reads the trace headers, this screen holds the fields.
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

	public void actionPerformed(ActionEvent e)
		{
		if (e.getSource() == shotButton) applyShotStatics();
		if (e.getSource() == receiverButton) applyReceiverStatics();
		}
	}
