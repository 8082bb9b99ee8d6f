/*
 * Checks two refraction screens on a display, each against a trace table that TestProjects writes
 * into a temp folder. In the first test the panel's table mirrors the trace table. The same rows
 * are then appended again and the session refreshed, and after the TraceTableReloaded broadcast
 * the table must show ten rows. The second test sets a 3 x 3 grid with one model pick and presses
 * the window's reset button. It expects the model gone and the display choice back on the default
 * radio.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Messenger;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Assume;
import org.junit.Test;

public class RefractionPanelTest
{
	/** The database browser shows the project's trace table, reloads it when traces are added and checks the project. */
	@Test
	public void theBrowserShowsTheTraceTableOfTheProject() throws Exception
	{
		// Skipped when headless, since Swing components are built.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String dir = Files.createTempDirectory("browser").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append("FFID", DataType.Int);
		rows.column_append("PICK", DataType.Float);
		// FFID runs 100 to 104, so row 4 reads "104". PICK is left unset.
		for (int i = 0; i < 5; i++)
			rows.putInt(rows.row_increment(), 0, 100 + i);
		TraceTable_Huge writer = TestProjects.traceTable(dir, rows);
		RefractionSession.setInstance(new RefractionSession(dir, false));

		RefractionPanel panel = new RefractionPanel();
		JTable table = panel.tablePanel.getTable();
		assertEquals(5, table.getRowCount());
		assertEquals("FFID", table.getColumnName(0));
		assertEquals("104", table.getValueAt(4, 0).toString());

		// Appending the same five rows again gives the ten rows asserted below. Only after the
		// append is finished, the session refreshed and the message broadcast is the table
		// expected to have grown.
		writer.appendTable(rows);
		writer.finishedAppending(null);
		RefractionSession.getInstance().refresh();
		Messenger.broadcast(Messenger.Message.TraceTableReloaded, this, null);
		assertEquals(10, panel.tablePanel.getTable().getRowCount());
		assertTrue(RefractionSession.getInstance().verify());
	}

	/** In a 3D project the clear button of the refraction window drops the forward model and its display choice. */
	@Test
	public void theClearButtonDropsTheForwardModel() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String dir = Files.createTempDirectory("forward").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append(Tools_Ensemble.keyInline, DataType.Int);
		rows.column_append(Tools_Ensemble.keyCrossline, DataType.Int);
		for (int i = 0; i < 9; i++)
		{
			int r = rows.row_increment();
			// i / 3 and i % 3 give one trace per cell of the 3 x 3 bins. For example, i = 5
			// becomes inline 1, crossline 2.
			rows.putInt(r, 0, i / 3);
			rows.putInt(r, 1, i % 3);
		}
		TestProjects.traceTable(dir, rows);
		// Kept so the finally block can restore it.
		RefractionSession open = RefractionSession.getInstance();
		RefractionSession session = new RefractionSession(dir, false);
		RefractionSession.setInstance(session);
		try
		{
			session.getGrid3D().setBinCounts(3, 3);
			// With one pick in place, the window opens with the primary radio selected.
			session.getModelLayer().addPick(0, 0, 100, 50);
			RefractionWindow2 window = new RefractionWindow2();
			assertTrue(window.primaryRadio.isSelected());

			// The reset button is fired directly through actionPerformed, with no click.
			window.actionPerformed(new ActionEvent(window.resetButton, ActionEvent.ACTION_PERFORMED, null));
			assertFalse(session.getModelLayer().hasModel());
			assertFalse(window.primaryRadio.isEnabled());
			assertTrue(window.defaultRadio.isSelected());
		}
		finally
		{
			// Restores the earlier shared session.
			RefractionSession.setInstance(open);
		}
	}
}
