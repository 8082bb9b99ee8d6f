package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Base of the screens that put a time of each trace of the ensemble (a share of it, in percent) into the shot or
// receiver table and the project database: the subclass reads the trace headers, this screen holds the fields and
// fills the ensemble with the stations of the side the user applies (one trace a station, id = station, the
// station table's columns as headers under the table's name) and staticsName with the delay model's refractor; for
// the tomography kinds the header the screen reads holds each station's time through the session's tomography model.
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

	// the header (group, name) the screen reads a station's time from, of the shot or the receiver side
	protected String[] timeHeader(boolean shots) { return null; }

	// tomography (2000) and VNS (4000): each station's one-way vertical time (ms) through the session's tomography
	// model below its X, Y, under the screen's time header
	protected void loadModelTimes(Table_Abstract table, boolean shots)
		{
		try
			{
			TomographyModel model = RefractionSession.getInstance().getTomographyModel();
			if ((kind != 2000 && kind != 4000) || model == null)
				return;
			String[] header = timeHeader(shots);
			int key = ensemble.dictionary().addEntry(header[0], header[1], DataType.Double);
			int x = table.column_indexOfColumn(Tools_Ensemble.keyX), y = table.column_indexOfColumn(Tools_Ensemble.keyY);
			float[] depth = model.field.depthAxis();
			for (int i = 0; i < ensemble.traceCount(); i++)
				{
				model.field.computeAt(table.getDouble(i, x), table.getDouble(i, y), false, false, true, true);
				float[] slowness = model.field.slownessProfile;
				double time = 0.0;
				for (int k = 1; k < depth.length; k++)
					time += 0.5 * (slowness[k - 1] + slowness[k]) * (depth[k] - depth[k - 1]);
				ensemble.trace(i).header().putDouble(key, 1000.0 * time);
				}
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	public void actionPerformed(ActionEvent e)
		{
		RefractionSession session = RefractionSession.getInstance();
		if (e.getSource() == shotButton)
			{
			loadStations(session.shotTable());
			loadModelTimes(session.shotTable(), true);
			applyShotStatics();
			}
		if (e.getSource() == receiverButton)
			{
			loadStations(session.receiverTable());
			loadModelTimes(session.receiverTable(), false);
			applyReceiverStatics();
			}
		}
	}
