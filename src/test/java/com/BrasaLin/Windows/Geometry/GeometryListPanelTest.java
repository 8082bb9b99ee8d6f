/*
 * Checks that GeometryListPanel lists only the geometry folders that hold a saved settings file
 * and shows each one's description. It also checks that selecting a row passes the chosen name to
 * the panel's listener and sets selectedSource. Two folders get settings files and a third stays
 * empty, so the table must show two rows.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class GeometryListPanelTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Test
	public void listsTheGeometriesOfTheHomeFolderAndTellsTheChosenOne() throws Exception
	{
		// The test is skipped, not failed, on a headless runtime.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the geometries folder under a home in a temp folder (its hidden name, s42), and the panel's hidden names
		File home = Files.createTempDirectory("home").toFile();
		kept.set(SharedApplicationData.singleton(), "homePath", home.getPath());
		kept.table(SharedApplicationData.class, "stringTable")[42] = "s42";
		String[] s = kept.names(GeometryListPanel.class, "S");
		// Slot 4 is appended directly to each folder path when saving, so it carries its own
		// separator.
		s[4] = File.separator + "s4";
		for (String name : new String[] { "North", "South" })
		{
			File dir = new File(new File(home, "s42"), name);
			dir.mkdirs();
			ParameterTree parms = new ParameterTree();
			parms.string_put(s[3], name + " survey");
			parms.string_put(s[5], "SEG-Y");
			parms.save(dir.getPath() + s[4]);
		}
		// The Empty folder has no settings file and must not be listed, which is why the count
		// below is 2.
		new File(home, "s42/Empty").mkdirs();

		String[] told = { null };
		GeometryListPanel panel = new GeometryListPanel((sender, data) -> told[0] = ((GeometryListPanel) sender).selectedName);
		JTable table = panel.listPanel.getTable();
		assertEquals(2, table.getRowCount());
		// The test does not fix the row order, so the South row is found by its name.
		int south = "South".equals(table.getValueAt(1, panel.nameColumn)) ? 1 : 0;
		assertEquals("South survey", table.getValueAt(south, panel.valueColumn));
		// The listener has run by the time of the assert below, so selecting the row is enough to
		// set told[0].
		table.setRowSelectionInterval(south, south);
		assertEquals("South", told[0]);
		assertEquals("SEG-Y", panel.selectedSource);
	}
}
