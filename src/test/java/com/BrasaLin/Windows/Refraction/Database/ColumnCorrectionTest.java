/*
 * Drives two database correction dialogs against a shot table built in a new session.
 * GridInterpolationDialog, in range mode, replaces a value outside the range with an
 * inverse-distance-weighted mean of the in-range values. CoordinateTransformDialog sets each row's
 * value from the plane through three typed points. Each dialog overrides setVisible to do nothing
 * so building it does not show it, and the session instance is cleared in finally so later tests
 * start without one.
 */
package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class ColumnCorrectionTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** Shots with x, y (columns of the given names), a masked flag and value V. */
	static Table_Abstract shots(RefractionSession session, String x, String y, String masked, double[][] rows) throws Exception
	{
		Table_Abstract shots = session.shotTable();
		shots.column_append(x, DataType.Double);
		shots.column_append(y, DataType.Double);
		shots.column_append(masked, DataType.Bool);
		shots.column_append("V", DataType.Double);
		for (int i = 0; i < rows.length; i++)
		{
			shots.row_increment();
			shots.putDouble(i, 0, rows[i][0]);
			shots.putDouble(i, 1, rows[i][1]);
			shots.putDouble(i, 3, rows[i][2]);
		}
		return shots;
	}

	/** Range mode, overwriting: a value outside the range takes the distance-weighted mean of those inside it. */
	@Test
	public void aValueOutOfRangeTakesTheWeightedMeanOfItsNeighbours() throws Exception
	{
		RefractionSession session = new RefractionSession(Files.createTempDirectory("grid") + File.separator, false);
		RefractionSession.setInstance(session);
		try
		{
			kept.table(GridInterpolationDialog.class, "strings")[47] = "s47";
			kept.table(GridInterpolationDialog.class, "strings")[6] = "s6";
			kept.table(GridInterpolationDialog.class, "strings")[32] = "s32";
			// V values 10, 20 and 30 lie within 0..100, and 999 at (5, 0) is the only value out of
			// range, so row 2 is the only row that should change.
			Table_Abstract shots = shots(session, "s47", "s6", "s32", new double[][] { { 0, 0, 10 }, { 10, 0, 20 }, { 5, 0, 999 }, { 0, 50, 30 } });
			GridInterpolationDialog[] made = new GridInterpolationDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				GridInterpolationDialog dialog = made[0] = new GridInterpolationDialog() { @Override public void setVisible(boolean b) {} };
				dialog.shotCheckBox.setSelected(true);
				dialog.shotSaveCheckBox.setSelected(true);
				dialog.receiverCheckBox.setSelected(false);
				dialog.receiverSaveCheckBox.setSelected(false);
				dialog.overwriteCheckBox.setSelected(true);
				dialog.columnCombo.setEnabled(true);
				dialog.columnCombo.setStringArray(new ArrayList<>(Arrays.asList("V")));
				dialog.minField.setText("0");
				dialog.maxField.setText("100");
				dialog.actionPerformed(new ActionEvent(dialog.runButton, 0, ""));
			});
			GridInterpolationDialog dialog = made[0];
			// weights 10 / (10 + d^2): 10/35 for the two at distance 5, 10/2535 for the one at distance 50.05
			double near = 10.0 / 35, far = 10.0 / (10 + 25 + 2500);
			// Numerically about 15.10: the two near rows dominate and pull the value toward their
			// mean of 15, while the far row adds little.
			assertEquals((near * 10 + near * 20 + far * 30) / (2 * near + far), shots.getDouble(2, 3), 1e-9);
			// Row 1's 20 is within the range, so overwriting leaves it as it was.
			assertEquals(20.0, shots.getDouble(1, 3), 0.0);
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		finally { RefractionSession.setInstance(null); }
	}

	/** The plane through the three reference points gives each station's value at its x, y. */
	@Test
	public void eachStationTakesThePlaneThroughTheThreePoints() throws Exception
	{
		RefractionSession session = new RefractionSession(Files.createTempDirectory("plane") + File.separator, false);
		RefractionSession.setInstance(session);
		try
		{
			for (int slot : new int[] { 15, 22, 18, 11, 29, 28, 12, 2 })
				kept.table(CoordinateTransformDialog.class, "strings")[slot] = "s" + slot;
			// Slots 5 and 26 must match the x and y column names the shot table is built with just
			// below.
			kept.table(CoordinateTransformDialog.class, "strings")[5] = "s5";
			kept.table(CoordinateTransformDialog.class, "strings")[26] = "s26";
			// Rows at (1, 2) and (-3, 4), both starting with V = 0.
			Table_Abstract shots = shots(session, "s5", "s26", "s0", new double[][] { { 1, 2, 0 }, { -3, 4, 0 } });
			CoordinateTransformDialog[] made = new CoordinateTransformDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				CoordinateTransformDialog dialog = made[0] = new CoordinateTransformDialog() { @Override public void setVisible(boolean b) {} };
				dialog.columnCombo.setStringArray(new ArrayList<>(Arrays.asList("V")));
				// z = 2x - y + 5
				double[][] points = { { 0, 0, 5 }, { 1, 0, 7 }, { 0, 1, 4 } };
				for (int i = 0; i < 3; i++)
				{
					dialog.xFields.get(i).setText("" + points[i][0]);
					dialog.yFields.get(i).setText("" + points[i][1]);
					dialog.zFields.get(i).setText("" + points[i][2]);
				}
				// the project's database keeps the updated column; here the computation behind OK is checked
				dialog.applyTransform();
			});
			CoordinateTransformDialog dialog = made[0];
			// Trace: z = 2 * 1 - 2 + 5 = 5 for row 0, and 2 * (-3) - 4 + 5 = -5 for row 1.
			assertEquals(5.0, shots.getDouble(0, 3), 1e-9);
			assertEquals(-5.0, shots.getDouble(1, 3), 1e-9);
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		finally { RefractionSession.setInstance(null); }
	}
}
