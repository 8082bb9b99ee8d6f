package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterPanel;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class PickColumnToolsTest
{
	RefractionSession open = RefractionSession.getInstance();
	ITraceTable traces;

	/** A project whose trace table holds one pick column with a spike in its third row. */
	@Before
	public void project() throws Exception
	{
		String dir = Files.createTempDirectory("pickcolumns").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append("FB", DataType.Float);
		float[] picks = { 100f, 110f, 400f, 130f, 140f };
		for (float p : picks) rows.putDouble(rows.row_increment(), 0, p);
		TestProjects.traceTable(dir, rows);
		RefractionSession session = new RefractionSession(dir, false);
		RefractionSession.setInstance(session);
		traces = session.getProject().traceTable();
	}

	@After
	public void reopen() { RefractionSession.setInstance(open); }

	/** The add-pick-column item: a name of three letters or more, not starting with a digit, adds an empty pick column. */
	@Test
	public void addsAnEmptyPickColumnUnderAValidName() throws Exception
	{
		AddColumnDialog dialog = new AddColumnDialog();
		SwingUtilities.invokeAndWait(() -> dialog.nameField.setText("1AB"));
		assertFalse(dialog.okButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> dialog.nameField.setText("PICKB"));
		assertTrue(dialog.okButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		assertTrue(dialog.confirmed);
		assertEquals(2, traces.column_count());
		assertTrue(traces.column_name(1).endsWith("PICKB"));
		assertEquals(-9999f, traces.getFloat(3, 1), 0f);
	}

	/** The model-run item: its dialog's OK can be pressed and confirms the run. */
	@Test
	public void theModelRunDialogConfirmsOnOk() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		EnsembleImportDialog dialog = new EnsembleImportDialog();
		Thread showing = new Thread(dialog::showDialog);
		showing.start();
		try
		{
			for (int i = 0; i < 100 && !dialog.isShowing(); i++) Thread.sleep(50);
			assertTrue(dialog.okButton.isEnabled());
			SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
			showing.join(5000);
			assertTrue(dialog.confirmed);
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	/** The velocity sweep item, accepted once before, run again and its dialog closed: the sweep does not run. */
	@Test
	public void closingTheSweepDialogOnASecondRunDoesNotSweep() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the sweep's first step after its dialog: the open project's trace table
		boolean[] swept = new boolean[1];
		RefractionSession.setInstance(new RefractionSession(RefractionSession.getInstance().projectPath(), false)
		{
			@Override
			public ITraceTable_Wrapper getProject() { swept[0] = true; return super.getProject(); }
		});
		PickMenu menu = new PickMenu(new JMenuBar());
		// the sweep's dialog as an earlier run's OK left it
		menu.gridDialog = new ParameterPanel(null, "sweep", "first", "step", "last");
		menu.gridDialog.accepted = true;
		Thread sweep = new Thread(menu::runGridModel);
		sweep.start();
		try
		{
			for (int i = 0; i < 100 && !menu.gridDialog.isShowing(); i++)
			{
				Thread.sleep(50);
				// the warning before the sweep: OK
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
							((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
				});
			}
			assertTrue(menu.gridDialog.isShowing());
			SwingUtilities.invokeAndWait(() -> menu.gridDialog.setVisible(false));
			sweep.join(2000);
			assertFalse(swept[0]);
		}
		finally
		{
			SwingUtilities.invokeAndWait(menu.gridDialog::dispose);
		}
	}

	/** The smooth item: the chosen pick column loses its spike to the median of its neighbours. */
	@Test
	public void smoothingTakesTheSpikeOutOfTheChosenColumn() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Thread smoothing = new Thread(() -> new PickSmoother().smooth());
		smoothing.start();
		JOptionPane pane = null;
		for (int i = 0; i < 100 && pane == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
		}
		assertNotNull(pane);
		JOptionPane chooser = pane;
		SwingUtilities.invokeAndWait(() -> { chooser.setInputValue("FB"); chooser.setValue(JOptionPane.OK_OPTION); });
		smoothing.join(5000);
		assertFalse(smoothing.isAlive());
		assertEquals(130f, traces.getFloat(2, 0), 0f);
		assertEquals(110f, traces.getFloat(1, 0), 0f);
	}
}
