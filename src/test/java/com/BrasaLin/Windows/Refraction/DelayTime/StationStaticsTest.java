package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.JDBC.RecordingDatabase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelSession;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityField;
import com.BrasaLin.Windows.Refraction.Picking.DelayTimeCorrection;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyHeaderUpdater;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.StaticsCorrector;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

// The statics screens on RefractionSessions: the Shots button fills the ensemble with the shot stations (headers under
// the shot table's name) and the screen puts each station's static into the shot table and the database. Two shots:
// 11 with a delay of 40 ms and a time of 10 ms, 12 with a delay out of range, which is left alone; the tomography
// screens put each station's time through the model instead. Hidden column names are placeholders s<slot>.
public class StationStaticsTest
	{
	@Rule
	public KeptState kept = new KeptState();

	static final String SHOTS = RefractionSession.shotTableName;

	RefractionSession before = RefractionSession.getInstance(), session;
	List<String> updates = new ArrayList<>();

	@Before
	public void project() throws Exception
		{
		File dir = Files.createTempDirectory("statics").toFile();
		Files.write(new File(dir, "DelayModel").toPath(), "0 0 100 400\n".getBytes());
		session = new RefractionSession(dir.getPath(), false);
		kept.set(session, "database", RecordingDatabase.create(updates, null));
		RefractionSession.setInstance(session);
		}

	@After
	public void restore()
		{
		RefractionSession.setInstance(before);
		}

	Table_Abstract shots(String delay, String time, String out) throws Exception
		{
		return stations(session.shotTable(), delay, time, out);
		}

	/** Stations 11 and 12 with the delay and time columns; out is the column the screen fills. */
	static Table_Abstract stations(Table_Abstract table, String delay, String time, String out) throws Exception
		{
		table.column_append("ID", DataType.Int);
		table.column_append(delay, DataType.Double);
		if (!time.equals(out)) table.column_append(time, DataType.Double);
		if (!table.column_exists(out)) table.column_append(out, DataType.Double);
		for (int i = 0; i < 2; i++)
			{
			int r = table.row_increment();
			table.putInt(r, 0, 11 + i);
			table.putDouble(r, table.column_indexOfColumn(delay), i == 0 ? 40 : 4000);
			table.putDouble(r, table.column_indexOfColumn(time), 10);
			}
		return table;
		}

	static void pressShots(RefractionSessions screen) throws Exception
		{
		SwingUtilities.invokeAndWait(() -> screen.actionPerformed(new ActionEvent(screen.shotButton, 0, null)));
		}

	static double value(Table_Abstract table, int row, String column) throws Exception
		{
		return table.getDouble(row, table.column_indexOfColumn(column));
		}

	// delay-time statics: time + percent share of the delay into the refractor's DT column, of the side applied
	@Test
	public void delayTimeStaticsAddAShareOfTheDelay() throws Exception
		{
		kept.table(DelayTimeStatics.class, "strings")[6] = SHOTS;
		kept.table(DelayTimeStatics.class, "strings")[2] = "s2";
		kept.table(DelayTimeStatics.class, "strings")[7] = SHOTS;
		kept.table(DelayTimeStatics.class, "strings")[5] = "s5";
		Table_Abstract shots = shots("s2", "s5", "DT2");
		DelayTimeStatics[] made = new DelayTimeStatics[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new DelayTimeStatics();
			made[0].percentField.setText("25");
		});
		DelayTimeStatics screen = made[0];
		pressShots(screen);
		assertEquals(20.0, value(shots, 0, "DT2"), 1e-9);
		assertEquals(0.0, value(shots, 1, "DT2"), 1e-9);
		assertEquals("[updateDoubleWhere[" + SHOTS + ", DT2, 11, 20.0]]", updates.toString());

		String receivers = RefractionSession.receiverTableName;
		kept.table(DelayTimeStatics.class, "strings")[11] = receivers;
		kept.table(DelayTimeStatics.class, "strings")[13] = "s13";
		kept.table(DelayTimeStatics.class, "strings")[4] = receivers;
		kept.table(DelayTimeStatics.class, "strings")[9] = "s9";
		Table_Abstract table = stations(session.receiverTable(), "s13", "s9", "DT2");
		SwingUtilities.invokeAndWait(() -> screen.actionPerformed(new ActionEvent(screen.receiverButton, 0, null)));
		assertEquals(20.0, value(table, 0, "DT2"), 1e-9);
		assertEquals(0.0, value(table, 1, "DT2"), 1e-9);
		assertEquals("updateDoubleWhere[" + receivers + ", DT2, 11, 20.0]", updates.get(1));
		}

	// picking delay correction: the correction column's time + half the delay
	@Test
	public void delayCorrectionAddsHalfTheDelayToTheCorrection() throws Exception
		{
		for (int slot : new int[] { 8, 9 }) kept.table(DelayTimeCorrection.class, "strings")[slot] = SHOTS;
		kept.table(DelayTimeCorrection.class, "strings")[0] = "s0";
		kept.table(DelayTimeCorrection.class, "strings")[11] = "s11";
		kept.table(DelayTimeCorrection.class, "strings")[10] = "s10";
		kept.table(DelayTimeCorrection.class, "strings")[4] = "s4";
		Table_Abstract shots = shots("s0", "s11", "s11");
		DelayTimeCorrection[] correction = new DelayTimeCorrection[1];
		SwingUtilities.invokeAndWait(() -> correction[0] = new DelayTimeCorrection());
		pressShots(correction[0]);
		assertEquals(30.0, value(shots, 0, "s11"), 1e-9);
		assertEquals(10.0, value(shots, 1, "s11"), 1e-9);
		assertEquals("[updateDoubleWhere[s4, s11, 11, 30.0]]", updates.toString());
		assertEquals(0.0, value(session.receiverTable(), 0, "s10"), 0);
		}

	// VNS statics: each shot's time through the session's model (16 ms) goes into the statics column once there is one
	@Test
	public void vnsStaticsPutTheModelTimeOfEachStation() throws Exception
		{
		kept.table(StaticsCorrector.class, "strings")[4] = SHOTS;
		kept.table(StaticsCorrector.class, "strings")[9] = "s9";
		kept.table(StaticsCorrector.class, "strings")[0] = "s0";
		Table_Abstract shots = located(shots("s9", "t", "s0"));
		StaticsCorrector[] made = new StaticsCorrector[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new StaticsCorrector());
		StaticsCorrector screen = made[0];
		pressShots(screen);
		assertEquals(0.0, value(shots, 0, "s0"), 0);
		session.setVelocityField(model());
		pressShots(screen);
		assertEquals(16.0, value(shots, 0, "s0"), 1e-3);
		assertEquals(16.0, value(shots, 1, "s0"), 1e-3);
		assertEquals(2, updates.size());
		}

	// tomography header update: each shot's time through the session's tomography model (16 ms) goes into its column
	@Test
	public void tomographyUpdatePutsTheModelTimeOfEachStation() throws Exception
		{
		kept.table(TomographyHeaderUpdater.class, "labels")[8] = SHOTS;
		kept.table(TomographyHeaderUpdater.class, "labels")[2] = "s2";
		kept.table(TomographyHeaderUpdater.class, "labels")[4] = "s4";
		Table_Abstract shots = located(shots("s2", "t", "s4"));
		session.setVelocityField(model());
		TomographyHeaderUpdater[] updater = new TomographyHeaderUpdater[1];
		SwingUtilities.invokeAndWait(() -> updater[0] = new TomographyHeaderUpdater());
		pressShots(updater[0]);
		assertEquals(16.0, value(shots, 0, "s4"), 1e-3);
		assertEquals(16.0, value(shots, 1, "s4"), 1e-3);
		assertEquals(2, updates.size());
		}

	/** The stations at X 0 and 1000 m. */
	static Table_Abstract located(Table_Abstract table) throws Exception
		{
		int x = table.column_append(Tools_Ensemble.keyX, DataType.Double);
		table.column_append(Tools_Ensemble.keyY, DataType.Double);
		table.putDouble(1, x, 1000);
		return table;
		}

	/** A model of 2500 m/s down to 40 m over the stations: 16 ms from top to bottom. */
	VelocityField model()
		{
		ModelSession picks = new ModelSession();
		picks.setPick(0, 0, 2500, 20);
		picks.commit();
		picks.setPick(1000, 0, 2500, 20);
		picks.commit();
		return picks.buildField(session.getGrid3D());
		}
	}
