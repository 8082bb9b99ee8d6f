package com.BrasaLin.Windows.Extra;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterPanel;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuBar;

import org.junit.Rule;
import org.junit.Test;

public class ResidualSmoothingTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** A table of nodes on a 5 x 5 grid, 100 apart, with x and y under the given names and the value column named. */
	static Table_Abstract nodes(String[] xy, String column, double value) throws Exception
	{
		Table_Abstract t = new Table_Memory();
		for (String name : xy)
			t.column_append(name, DataType.Double);
		int v = t.column_append(column, DataType.Double);
		for (int i = 0; i < 25; i++)
		{
			int row = t.row_increment();
			for (int c = 0; c < xy.length; c++)
				t.putDouble(row, c, 100 * ((c % 2 == 0) ? i % 5 : i / 5));
			t.putDouble(row, v, value);
		}
		return t;
	}

	/** The smoothing takes the surface through the statics and peaks, each read through its own value column, off both: a
	 * common level leaves nothing. */
	@Test
	public void aCommonLevelIsTakenOffBothLayers() throws Exception
	{
		RefractionSession session = new RefractionSession(Files.createTempDirectory("residual") + File.separator, false);
		String[] stations = { "X", "Y" };
		Table_Abstract shots = session.shotTable(), receivers = session.receiverTable();
		for (Table_Abstract t : new Table_Abstract[] { shots, receivers })
		{
			t.column_append("X", DataType.Double);
			t.column_append("Y", DataType.Double);
		}
		Table_Abstract grid = nodes(stations, "V", 0);
		for (int i = 0; i < 25; i++)
			for (Table_Abstract t : new Table_Abstract[] { shots, receivers })
			{
				t.row_increment();
				t.putDouble(i, 0, grid.getDouble(i, 0));
				t.putDouble(i, 1, grid.getDouble(i, 1));
			}
		RefractionSession.setInstance(session);
		String[] xy = { "s2", "s12", "s14", "s13" };
		Table_Abstract statics = nodes(xy, "W", 7), peaks = nodes(xy, "V", 7);
		try
		{
			for (String slot : xy)
				kept.table(RefractionMenu.class, "strings")[Integer.parseInt(slot.substring(1))] = slot;
			kept.table(RefractionMenu.class, "strings")[0] = "s0";
			kept.table(RefractionMenu.class, "strings")[8] = "s8";
			kept.table(RefractionMenu.class, "strings")[6] = "W";
			kept.table(RefractionMenu.class, "strings")[11] = "V";
			RefractionMenu menu = new RefractionMenu(new JMenuBar())
			{
				// the layers are read with hidden SQL: give the rows the queries would
				@Override
				public Table_Abstract createTable(DatabaseConnection connection, String name, String name2, double defaultValue)
				{
					return "s0".equals(name) ? statics : peaks;
				}
			};
			// the bin size dialog, closed with OK
			menu.dialog = new ParameterPanel(null, "", "", "")
			{
				@Override public void setVisible(boolean b) { accepted = true; }
			};
			menu.dialog.setValue(1, "100");
			menu.actionPerformed(new ActionEvent(menu.menuItem, 0, ""));
		}
		finally { RefractionSession.setInstance(null); }
		for (Table_Abstract t : new Table_Abstract[] { statics, peaks })
			for (int i = 0; i < 25; i++)
				assertEquals(0.0, t.getDouble(i, 4), 1e-3);
	}

	/** The smoothing's grid runs along the receiver lines: a north-south line gives it an inline angle of 90 degrees. */
	@Test
	public void aNorthSouthLineGivesANinetyDegreeGrid() throws Exception
	{
		Table_Abstract receivers = nodes(new String[] { "X", "Y" }, "V", 0);
		for (int i = 0; i < 25; i++)
			receivers.putDouble(i, 0, 500);
		assertEquals(Math.PI / 2, ColumnValidator.computeInlineAngle(null, receivers), 1e-9);
	}
}
