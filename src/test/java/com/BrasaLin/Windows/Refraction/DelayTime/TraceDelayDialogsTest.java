package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Data.TraceTable.AbstractTraceScanner;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.awt.BorderLayout;
import java.awt.Window;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

// Trace setup and trace scan, on a project of one shot and three receivers (the last one dead) and a delay model whose
// refractor 1 starts at offset 50. The scanner's geometry columns are hidden names: placeholders s.. of their slots.
public class TraceDelayDialogsTest
{
	@Rule
	public KeptState kept = new KeptState();

	RefractionSession before = RefractionSession.getInstance();
	RefractionSession session;

	static void stations(Table_Abstract table, int[] slots, double[][] rows) throws Exception
	{
		table.column_append("id", DataType.Int);
		for (int i = 0; i < slots.length; i++) table.column_append("s" + slots[i], i == 3 ? DataType.Bool : DataType.Double);
		for (double[] row : rows)
		{
			int r = table.row_increment();
			table.putInt(r, 0, (int) row[0]);
			for (int c = 1; c < row.length; c++)
				if (c == 4) table.putBool(r, c, row[c] != 0); else table.putDouble(r, c, row[c]);
		}
	}

	@Before
	public void project() throws Exception
	{
		String dir = Files.createTempDirectory("traces").toString();
		Table_Memory rows = new Table_Memory();
		for (String c : new String[] { "s16", "s14", "s1" }) rows.column_append(c, DataType.Int);
		rows.column_append("s10", DataType.Float);
		for (int i = 0; i < 3; i++)
		{
			int r = rows.row_increment();
			rows.putInt(r, 0, 1);
			rows.putInt(r, 1, 11 + i);
			rows.putInt(r, 2, i);
			rows.putDouble(r, 3, 30 * (i + 1));
		}
		TraceTable_Huge traces = TestProjects.traceTable(dir, rows);
		session = new RefractionSession(dir, false);
		// x, y, z, live, line, point
		stations(session.shotTable(), new int[] { 4, 13, 3, 0, 11, 30 }, new double[][] { { 1, 0, 0, 0, 1, 1, 1 } });
		stations(session.receiverTable(), new int[] { 2, 7, 10, 18, 20, 29 },
				new double[][] { { 11, 20, 0, 0, 1, 2, 1 }, { 12, 100, 0, 0, 1, 2, 2 }, { 13, 200, 0, 0, 0, 2, 3 } });
		session.getDelayTimeCalculator().getModel().setEntry(0, 50, 0, new double[] { 50 });
		RefractionSession.setInstance(session);
		for (int slot : new int[] { 4, 13, 3, 0, 11, 30, 2, 7, 10, 18, 20, 29, 16, 14, 1, 24, 8, 23, 21, 17, 6 })
			kept.table(AbstractTraceScanner.class, "columnNames")[slot] = "s" + slot;
	}

	@After
	public void restore()
	{
		RefractionSession.setInstance(before);
	}

	/** Opens the modal dialog the way the program does (made = shown) and acts on it once it shows. */
	static <T extends Window> void open(Class<T> type, Runnable make, Consumer<T> act) throws Exception
	{
		Thread opener = new Thread(make);
		opener.start();
		T dialog = null;
		while (dialog == null)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isVisible()) dialog = type.cast(w);
			Thread.sleep(20);
		}
		T shown = dialog;
		SwingUtilities.invokeAndWait(() -> act.accept(shown));
		opener.join(10000);
	}

	static float value(ITraceTable table, String column, long row) throws Exception
	{
		return table.getFloat(row, table.column_indexOfColumn(column));
	}

	// setup: half delay (pick - offset / velocity) / 2 into the label column, for the traces at the spacing or farther
	@Test(timeout = 20000)
	public void setupWritesTheHalfDelayOfTheFarTraces() throws Exception
	{
		kept.table(TraceSetupDialog.class, "STRINGS")[10] = "s10";
		kept.table(TraceSetupDialog.class, "STRINGS")[0] = BorderLayout.CENTER;
		kept.table(TraceSetupDialog.class, "STRINGS")[2] = BorderLayout.SOUTH;
		open(TraceSetupDialog.class, TraceSetupDialog::new, d -> {
			d.spacingField.setText("50");
			d.delayField.setText("2000");
			d.labelField.setText("half");
			d.okButton.doClick();
		});
		ITraceTable traces = session.getProject().traceTable();
		assertEquals(0f, value(traces, "half", 0), 0f);
		assertEquals(0.5f * (60 - 50), value(traces, "half", 1), 1e-4f);
		assertEquals(0.5f * (90 - 100), value(traces, "half", 2), 1e-4f);
	}

	// scan: the refractor of the model at each trace's midpoint and offset; with live stations only, the dead one left out
	@Test(timeout = 20000)
	public void scanWritesTheRefractorOfTheLiveTraces() throws Exception
	{
		kept.table(TraceScanDialog.class, "STRINGS")[5] = "s5";
		kept.table(TraceScanDialog.class, "STRINGS")[7] = BorderLayout.CENTER;
		kept.table(TraceScanDialog.class, "STRINGS")[1] = BorderLayout.SOUTH;
		TraceScanDialog[] shown = new TraceScanDialog[1];
		open(TraceScanDialog.class, TraceScanDialog::new, d -> {
			shown[0] = d;
			d.fourthOptionBox.doClick();
			d.startButton.doClick();
		});
		ITraceTable traces = session.getProject().traceTable();
		int refractor = traces.column_indexOfColumn("s5");
		assertEquals(0, traces.getInt(0, refractor));
		assertEquals(1, traces.getInt(1, refractor));
		assertEquals(0, traces.getInt(2, refractor));
		assertEquals(true, shown[0].scanned);
	}

	// the model editor's picks chart: the trace table's picks (here s10) at their offsets from the shot
	@Test
	public void picksChartShowsThePicksAtTheirOffsets() throws Exception
	{
		kept.table(AbstractTraceScanner.class, "columnNames")[19] = "s10";
		kept.table(AbstractTraceScanner.class, "columnNames")[21] = "s10";
		DelayTimePanel[] made = new DelayTimePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new DelayTimePanel(session.getDelayTimeCalculator().getModel(), DelayTimePanel.DelayTimePanelConfig.Picks);
			made[0].selectPoint(0);
		});
		assertEquals(3, made[0].points.size());
		assertEquals(100, made[0].points.get(1)[0], 1e-9);
		assertEquals(60, made[0].points.get(1)[1], 1e-9);
	}
}
