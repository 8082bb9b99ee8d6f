package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.BrasaLin.Refraction.RefractionSession;

import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class PickSelectionDialogTest
{
	RefractionSession open = RefractionSession.getInstance();

	@After
	public void reopen() { RefractionSession.setInstance(open); }

	/** A project of 6 traces from field files 11, 12, 13 (two each) at x 0, 100, 200; shots 1-3 with those FFIDs. */
	static RefractionSession project() throws Exception
	{
		String dir = Files.createTempDirectory("picks").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append("FFID", DataType.Int);
		rows.column_append("SX", DataType.Float);
		rows.column_append("SHOT", DataType.Int);
		for (int i = 0; i < 6; i++)
		{
			int r = rows.row_increment();
			rows.putInt(r, 0, 11 + i / 2);
			rows.putDouble(r, 1, 100 * (i / 2) + 3);
		}
		TestProjects.traceTable(dir, rows);

		RefractionSession session = new RefractionSession(dir, false);
		Table_Abstract shots = session.shotTable();
		shots.column_append("ID", DataType.Int);
		shots.column_append("FFID", DataType.Int);
		shots.column_append("X", DataType.Double);
		for (int s = 0; s < 3; s++)
		{
			int r = shots.row_increment();
			shots.putInt(r, 0, s + 1);
			shots.putInt(r, 1, 13 - s);
			shots.putDouble(r, 2, 200 - 100 * s);
		}
		RefractionSession.setInstance(session);
		return session;
	}

	/** The dialog with its keys chosen, built and set on the event thread. */
	static PickSelectionDialog dialog(boolean check, PickSelectionDialog.Mode mode, String... columns) throws Exception
	{
		PickSelectionDialog[] made = new PickSelectionDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			PickSelectionDialog d = made[0] = new PickSelectionDialog(check, mode, true);
			for (int k = 0; k < d.traceKeys.length; k++)
			{
				d.traceKeys[k].setSelectedItem(columns[2 * k]);
				d.stationKeys[k].setSelectedItem(columns[2 * k + 1]);
			}
			d.idColumn.setSelectedItem("SHOT");
		});
		return made[0];
	}

	/** Applies the dialog and closes it, on the event thread. */
	static void applyAndClose(PickSelectionDialog d) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try { d.apply(); }
			catch (Exception e) { throw new RuntimeException(e); }
			finally { d.dispose(); }
		});
	}

	/** The FFID item ties each trace to the shot of its field file; the FFID check then finds a trace moved by hand. */
	@Test
	public void tiesTracesToShotsByFfidAndChecksThem() throws Exception
	{
		RefractionSession session = project();
		PickSelectionDialog tie = dialog(false, PickSelectionDialog.Mode.FFID, "FFID", "FFID");
		applyAndClose(tie);
		assertEquals(6, tie.matched);
		ITraceTable traces = session.getProject().traceTable();
		int shot = traces.column_indexOfColumn("SHOT");
		assertEquals(3, traces.getInt(0, shot));
		assertEquals(1, traces.getInt(5, shot));

		traces.putInt(4, shot, 2);
		PickSelectionDialog check = dialog(true, PickSelectionDialog.Mode.FFID, "FFID", "FFID");
		applyAndClose(check);
		assertEquals(Arrays.asList(4L), check.unmatched);
		assertEquals(3, traces.getInt(0, shot));
	}

	/** The coordinates check ties each trace to the nearest shot: none is off when the ids were tied by FFID. */
	@Test
	public void theCoordinateCheckFindsTheNearestShot() throws Exception
	{
		project();
		PickSelectionDialog tie = dialog(false, PickSelectionDialog.Mode.FFID, "FFID", "FFID");
		applyAndClose(tie);
		PickSelectionDialog check = dialog(true, PickSelectionDialog.Mode.Coords, "SX", "X", "SX", "X");
		applyAndClose(check);
		assertEquals(6, check.matched);
		assertEquals(0, check.unmatched.size());
	}
}
