package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.BrasaLin.KeptState;
import com.BrasaLin.JDBC.DriverTableSource;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

// The delay-time run dialog's fill of this project's station tables from another project's: the columns are hidden
// names (placeholders s..); the other project's database kind and the column SQL are hidden, so the other project's table
// is handed on and the new column made as the run would.
public class DelayTimeRunTest
{
	@Rule
	public KeptState kept = new KeptState();

	RefractionSession before = RefractionSession.getInstance();
	RefractionSession session;

	@Before
	public void project() throws Exception
	{
		session = new RefractionSession(null, false);
		session.open(Files.createTempDirectory("run").toString());
		session.openDatabase(new DriverTableSource(false, session.getDatabaseDirectory() + session.getProjectName()));
		RefractionSession.setInstance(session);
	}

	@After
	public void restore()
	{
		session.closeDatabase();
		RefractionSession.setInstance(before);
	}

	static Table_Abstract stations(Table_Abstract table, String[] columns, double[][] rows) throws Exception
	{
		for (String c : columns) table.column_append(c, c.equals("s21") ? DataType.Bool : DataType.Double);
		for (double[] row : rows)
		{
			int r = table.row_increment();
			for (int c = 0; c < row.length; c++)
				if (table.column_type(c) == DataType.Bool) table.putBool(r, c, row[c] != 0); else table.putDouble(r, c, row[c]);
		}
		return table;
	}

	// uniform: the nearest kept station's value; inverse distance: the weighted mean; rejected stations left out
	@Test
	public void interpolationFillsEachStationFromTheOtherProjectsStations() throws Exception
	{
		Table_Abstract shots = stations(session.shotTable(), new String[] { "s24", "s47" }, new double[][] { { 0, 0 }, { 90, 0 } });
		shots.column_append("Vel1", DataType.Double);
		Table_Abstract old = stations(new Table_Memory(), new String[] { "s24", "s47", "s21", "Vel1" },
				new double[][] { { 10, 0, 0, 1000 }, { 100, 0, 0, 3000 }, { 1, 0, 1, 9999 } });
		kept.table(DelayTimeDialog3.class, "strings")[24] = "s24";
		kept.table(DelayTimeDialog3.class, "strings")[47] = "s47";
		kept.table(DelayTimeDialog3.class, "strings")[21] = "s21";
		DelayTimeDialog3[] made = new DelayTimeDialog3[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new DelayTimeDialog3(false);
			made[0].interpolateColumn(shots, old, "Vel1");
		});
		DelayTimeDialog3 dialog = made[0];
		int vel = shots.column_indexOfColumn("Vel1");
		assertEquals(1000, shots.getDouble(0, vel), 0);
		assertEquals(3000, shots.getDouble(1, vel), 0);
		SwingUtilities.invokeAndWait(() -> {
			dialog.inverseDistanceRadio.setSelected(true);
			dialog.radiusField.setText("90");
			dialog.interpolateColumn(shots, old, "Vel1");
		});
		double near = 8100.0 / (8100 + 100), far = 8100.0 / (8100 + 10000);
		assertEquals((1000 * near + 3000 * far) / (near + far), shots.getDouble(0, vel), 1e-6);
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	// with no delay model found OK stays off when the user then picks another way of filling
	@Test
	public void aModeClickLeavesOkOffWithoutAModel() throws Exception
	{
		boolean[] enabled = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			DelayTimeDialog3 dialog = new DelayTimeDialog3(false);
			dialog.updateStatus();
			dialog.interpolateRadio.doClick();
			enabled[0] = dialog.okButton.isEnabled();
			dialog.dispose();
		});
		assertFalse(enabled[0]);
	}

	// interpolate (copy): a station takes the value of the other project's station of its three keys, else -999999
	@Test
	public void copyTakesTheValueOfTheStationWithTheSameKeys() throws Exception
	{
		Table_Abstract shots = stations(session.shotTable(), new String[] { "s20", "s14", "s28" }, new double[][] { { 1, 2, 3 }, { 1, 2, 4 } });
		shots.column_append("DT1", DataType.Double);
		Table_Abstract old = new Table_Memory();
		for (String c : new String[] { "s41", "s38", "s40" }) old.column_append(c, DataType.Int);
		old.column_append("DT1", DataType.Double);
		int r = old.row_increment();
		old.putInt(r, 0, 1);
		old.putInt(r, 1, 2);
		old.putInt(r, 2, 3);
		old.putDouble(r, 3, 12.5);
		for (int i : new int[] { 20, 14, 28, 41, 38, 40 }) kept.table(DelayTimeDialog3.class, "strings")[i] = "s" + i;
		SwingUtilities.invokeAndWait(() -> {
			DelayTimeDialog3 dialog = new DelayTimeDialog3(false);
			dialog.lookupColumn(shots, old, "DT1");
			dialog.dispose();
		});
		int dt = shots.column_indexOfColumn("DT1");
		assertEquals(12.5, shots.getDouble(0, dt), 0);
		assertEquals(-999999, shots.getDouble(1, dt), 0);
	}
}
