package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DriverTableSource;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Messenger;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class JdbcScreensTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** A project session whose database holds table STATIONS (ID, X, Y, V): stations 1..3 at x = 10, 20, 30. */
	static RefractionSession session() throws Exception
	{
		File dir = Files.createTempDirectory("jdbc").toFile();
		DatabaseConnection db = new DriverTableSource(false, new File(dir, "project").getPath());
		db.executeUpdate("CREATE TABLE STATIONS (ID INT, X DOUBLE, Y DOUBLE, V DOUBLE)");
		db.executeUpdate("INSERT INTO STATIONS VALUES (1, 10.0, 0.0, 1.5), (2, 20.0, 0.0, 2.5), (3, 30.0, 5.0, 3.5)");
		RefractionSession session = new RefractionSession(dir.getPath() + File.separator, false);
		new KeptState().set(session, "database", db);
		return session;
	}

	static ArrayList<String> names(String... names) { return new ArrayList<>(Arrays.asList(names)); }

	/** The shot table: shots at x = 19.8, 29.9, 50 (columns x, y named as given); column T, at -1, is to be filled. */
	static Table_Abstract shots(RefractionSession session, String x, String y) throws Exception
	{
		Table_Abstract shots = session.shotTable();
		shots.column_append(x, DataType.Double);
		shots.column_append(y, DataType.Double);
		shots.column_append("T", DataType.Double);
		double[] at = { 19.8, 29.9, 50.0 };
		for (int i = 0; i < at.length; i++)
		{
			shots.row_increment();
			shots.putDouble(i, 0, at[i]);
			shots.putDouble(i, 2, -1);
		}
		return shots;
	}

	/** Filling a column from nearest rows by one key: each shot takes the value of the row within half a unit. */
	@Test
	public void aColumnIsFilledFromTheNearestRow() throws Exception
	{
		RefractionSession session = session();
		RefractionSession.setInstance(session);
		try
		{
			kept.table(ColumnFillDialog.class, "strings")[23] = "s23";
			kept.table(ColumnFillDialog.class, "strings")[25] = "SELECT %s, %s FROM %s";
			Table_Abstract shots = shots(session, "s23", "s0");
			// the shot and receiver table names are hidden strings: the screen stops building; hand it the shots
			ColumnFillDialog[] made = new ColumnFillDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				ColumnFillDialog dialog = made[0] = new ColumnFillDialog("");
				dialog.table = shots;
				dialog.singleValueShot = dialog.singleValueReceiver = true;
				dialog.targetCombo.setStringArray(names("T"));
				dialog.tableCombo.setStringArray(names("STATIONS"));
				dialog.keyCombo.setStringArray(names("X"));
				dialog.valueCombo.setStringArray(names("V"));
				dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
			});
			ColumnFillDialog dialog = made[0];
			assertEquals(2.5, shots.getDouble(0, 2), 0.0);
			assertEquals(3.5, shots.getDouble(1, 2), 0.0);
			assertEquals(-1.0, shots.getDouble(2, 2), 0.0);
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		finally { RefractionSession.setInstance(null); }
	}

	/** The nearest-trace lookup gives each shot the value of the nearest station at or above the threshold. */
	@Test
	public void eachShotTakesTheNearestStationsValue() throws Exception
	{
		RefractionSession session = session();
		RefractionSession.setInstance(session);
		try
		{
			kept.table(NearestTraceDialog.class, "strings")[2] = "s2";
			kept.table(NearestTraceDialog.class, "strings")[12] = "s12";
			kept.table(NearestTraceDialog.class, "strings")[0] = "s0";
			kept.table(NearestTraceDialog.class, "strings")[8] = "SELECT %s, %s, %s FROM %s";
			Table_Abstract shots = shots(session, "s12", "s0");
			NearestTraceDialog[] made = new NearestTraceDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				NearestTraceDialog dialog = made[0] = new NearestTraceDialog("s2");
				dialog.keyCombo.setStringArray(names("T"));
				dialog.sourceCombo.setStringArray(names("STATIONS"));
				dialog.groupCombo.setStringArray(names("X"));
				dialog.attributeCombo.setStringArray(names("Y"));
				dialog.offsetCombo.setStringArray(names("V"));
				dialog.thresholdField.setText("2");
				dialog.actionPerformed(new ActionEvent(dialog.applyButton, 0, ""));
			});
			NearestTraceDialog dialog = made[0];
			assertEquals(2.5, shots.getDouble(0, 2), 0.0);
			assertEquals(3.5, shots.getDouble(1, 2), 0.0);
			assertEquals(3.5, shots.getDouble(2, 2), 0.0);
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		finally { RefractionSession.setInstance(null); }
	}

	/** A click on the station map selects the nearest station's shot. */
	@Test
	public void aClickOnTheMapSelectsTheNearestShot() throws Exception
	{
		RefractionSession session = session();
		kept.table(JdbcSelectionPane.class, "strings")[21] = "STATIONS";
		kept.table(JdbcSelectionPane.class, "strings")[20] = "SELECT %s, %s, %s FROM %5$s";
		JdbcSelectionPane[] made = new JdbcSelectionPane[1];
		SwingUtilities.invokeAndWait(() -> {
			JdbcSelectionPane pane = made[0] = new JdbcSelectionPane(session.getDatabase(), "STATIONS", null);
			// the column names are read with a hidden SQL prefix: give the names the database would
			pane.primaryCombo.setStringArray(names("ID"));
			pane.secondaryCombo.setStringArray(names("X"));
			pane.tertiaryCombo.setStringArray(names("Y"));
			pane.actionPerformed(new ActionEvent(pane.applyButton, 0, ""));
		});
		JdbcSelectionPane pane = made[0];
		assertEquals(3, pane.table.row_count());
		int[] selected = { 0 };
		Messenger.Listener listener = (message, source, value) -> { if (message == Messenger.Message.ShotSelected) selected[0] = (Integer) value; };
		Messenger.singleton().addListener(listener);
		pane.clickHandler.worldX = 29;
		pane.clickHandler.worldY = 4;
		SwingUtilities.invokeAndWait(() -> pane.handleGenericObjectListener(pane.clickHandler, null));
		assertEquals(3, selected[0]);
	}

	/** The plot panel draws each chosen column over the category column, one chart per series. */
	@Test
	public void theDatabasePlotDrawsTheChosenColumns() throws Exception
	{
		RefractionSession session = session();
		RefractionSession.setInstance(session);
		try
		{
			kept.table(JdbcPlotPanel.class, "strings")[7] = "s7";
			kept.table(JdbcPlotPanel.class, "strings")[16] = "STATIONS";
			kept.table(JdbcPlotPanel.class, "strings")[15] = "SELECT %s, %s FROM %s";
			JdbcPlotPanel.SeriesRow[] made = new JdbcPlotPanel.SeriesRow[1];
			SwingUtilities.invokeAndWait(() -> {
				JdbcPlotPanel panel = new JdbcPlotPanel();
				// the two tables' common columns are read with a hidden SQL prefix: give the names the database would
				panel.categoryCombo.setStringArray(names("X"));
				panel.seriesCombo.setSelectedIndex(0);
				JdbcPlotPanel.SeriesRow row = made[0] = panel.seriesRows.get(0);
				row.valueCombo.setStringArray(names("V"));
				row.blueCheck.setSelected(false);
				panel.actionPerformed(new ActionEvent(panel.plotButton, 0, ""));
			});
			assertEquals(new Rectangle2D.Double(10, 1.5, 20, 2), made[0].redPaintable.getExtent());
		}
		finally { RefractionSession.setInstance(null); }
	}
}
