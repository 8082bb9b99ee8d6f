package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.JDBC.RecordingDatabase;
import com.BrasaLin.KeptState;
import com.BrasaLin.TestProjects;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class RefractionNameDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	private RefractionSession session;

	/** The dialog on a project in a temp folder, its hidden names s0, s1, ... and its history lines' formats "%f", its panes' places. */
	private RefractionNameDialog dialog() throws Exception
	{
		String[] s = kept.names(RefractionNameDialog.class, "strings");
		s[0] = BorderLayout.CENTER;
		s[2] = BorderLayout.SOUTH;
		s[28] = "%f";
		s[11] = "%f";
		kept.keep(RefractionSession.class, "instance");
		session = new RefractionSession(Files.createTempDirectory("name") + File.separator, false);
		RefractionSession.setInstance(session);
		RefractionNameDialog[] made = new RefractionNameDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new RefractionNameDialog() { @Override public void setVisible(boolean b) {} });
		return made[0];
	}

	/** A name of three or more letters and digits, not starting with a digit, lets OK go, as the user types it. */
	@Test
	public void onlyAValidNameEnablesOk() throws Exception
	{
		RefractionNameDialog dialog = dialog();
		for (String bad : new String[] { "ab", "1abc", "a-bc" })
		{
			SwingUtilities.invokeAndWait(() -> dialog.nameField.setText(bad));
			assertFalse(bad, dialog.okButton.isEnabled());
		}
		SwingUtilities.invokeAndWait(() -> dialog.nameField.setText("line7"));
		assertTrue(dialog.okButton.isEnabled());
		assertEquals("s23line7", dialog.statusLabel.getText());
	}

	/**
	 * OK appends to the shot and receiver tables the column 1000 * (datum - (time - surface time)) / velocity, less
	 * its mean when asked, hands it to the database, and keeps the settings and the history in the project folder.
	 */
	@Test
	public void okAppendsTheCentredDelayColumnToBothTables() throws Exception
	{
		RefractionNameDialog dialog = dialog();
		kept.names(History.class, "strings");
		List<String> calls = new ArrayList<String>();
		kept.set(session, "database", RecordingDatabase.create(calls, null));
		// travel time s18; surface travel time s7, taken off (when positive) where the table has s29
		kept.set(session, "shotTable", TestProjects.rows(new String[] { "s18", "s29", "s7" },
			new DataType[] { DataType.Double, DataType.Double, DataType.Double }, new double[][] { { 10, 0, 4 }, { 20, 0, -1 } }));
		kept.set(session, "receiverTable", TestProjects.rows(new String[] { "s18" }, new DataType[] { DataType.Double },
			new double[][] { { 50 } }));
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameField.setText("line7");
			dialog.velocityField.setText("100");
			dialog.depthField.setText("2000");
			dialog.applyShiftCheckBox.setSelected(true);
			dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
		});

		double mean = (47 + 40 + 25) / 3.0;
		assertArrayEquals(new double[] { 47 - mean, 40 - mean }, column(session.shotTable(), "s26line7"), 1e-9);
		assertArrayEquals(new double[] { 25 - mean }, column(session.receiverTable(), "s26line7"), 1e-9);
		assertEquals(2, calls.stream().filter(c -> c.startsWith("updateColumnValues") && c.endsWith("s26line7]")).count());
		ParameterTree settings = new ParameterTree();
		settings.read(session.projectPath() + "s32");
		assertEquals("line7", settings.string_get("s24", null));
		String history = new String(Files.readAllBytes(new File(session.getHistory().getFileName()).toPath()));
		assertTrue(history, history.contains("s21S26LINE7"));
		assertFalse(dialog.isDisplayable());
	}

	private static double[] column(Table_Abstract table, String name) throws Exception
	{
		int c = table.column_indexOfColumn(name);
		double[] values = new double[table.row_count()];
		for (int r = 0; r < values.length; r++) values[r] = table.getDouble(r, c);
		return values;
	}
}
