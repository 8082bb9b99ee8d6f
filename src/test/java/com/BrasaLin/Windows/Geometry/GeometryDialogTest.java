/*
 * Tests GeometryDialog's OK and GeometryLoader's row matching. The home path and the classes'
 * string slots are set through the KeptState rule, so folder, file and key names come out as known
 * strings. The first test fills the dialog's name and two path fields on the EDT and clicks OK. It
 * then reads the result back through a new GeometryLoader over the same name: the setup file's
 * keys and the parsed layout entries. The second test hands GeometryLoader in-memory tables and
 * reads its count of rows that applyRowFilter fails to match.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.SettingsStore;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class GeometryDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	// OK runs the geometry: a folder named as the geometry right under the geometry projects, its setup file naming the two
	// layout files, and the layouts saved. Keys, the setup file's name and the home folder's subfolder are hidden:
	// placeholders s.. of their slots.
	@Test
	public void okRecordsTheGeometrysFilesInItsSetup() throws Exception
	{
		File home = Files.createTempDirectory("home").toFile();
		File first = new File(home, "a.txt"), second = new File(home, "b.txt");
		// Each layout line holds tab-separated name, type and number fields, then three flags; the
		// second file's only true flag is the one read back below as scaleCoordinate.
		Files.write(first.toPath(), "SHOT\tInt\t2\tfalse\tfalse\tfalse\n".getBytes());
		Files.write(second.toPath(), "X\tDouble\t3\tfalse\ttrue\tfalse\n".getBytes());
		// The previous session is kept and put back in finally, because setInstance changes a
		// shared instance.
		RefractionSession before = RefractionSession.getInstance();
		RefractionSession.setInstance(new RefractionSession(home.getPath(), false));
		try
		{
			kept.set(SharedApplicationData.singleton(), "homePath", home.getPath());
			kept.table(SharedApplicationData.class, "stringTable")[42] = "s42";
			kept.table(GeometryLoader.class, "lookupStrings")[5] = "s5";
			// Slot 11 gets BorderLayout.CENTER rather than a made-up string, since BorderLayout
			// throws IllegalArgumentException on a constraint name it does not know.
			kept.table(GeometryDialog.class, "strings")[11] = BorderLayout.CENTER;
			kept.table(GeometryDialog.class, "strings")[10] = "s10";
			kept.table(GeometryDialog.class, "strings")[6] = "s6";
			// These values build the setup keys: the first constant plus the path suffix gives
			// f7p1 for the first file, and the second gives f2p1, as read back below.
			kept.set(SettingsStore.class, "firstConstant", "f7");
			kept.set(SettingsStore.class, "secondConstant", "f2");
			kept.set(SettingsStore.class, "pathKeySuffix", "p1");
			// A one-element array carries the dialog out of the lambda, whose captured locals must
			// be effectively final.
			GeometryDialog[] made = new GeometryDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				GeometryDialog dialog = made[0] = new GeometryDialog(null);
				((JTextField) dialog.refractionModel.getComponent(0)).setText("g1");
				dialog.firstRow.pathField.setText(first.getPath());
				dialog.secondRow.pathField.setText(second.getPath());
				dialog.okButton.doClick();
			});
			GeometryDialog dialog = made[0];
			assertTrue(dialog.accepted);

			assertEquals("g1", dialog.resultKey);
			// The expected setup path is home, then folder s42, then the geometry name g1, then
			// the setup file s5.
			assertTrue(new File(home, "s42" + File.separator + "g1" + File.separator + "s5").isFile());
			GeometryLoader geometry = new GeometryLoader(dialog.resultKey);
			ParameterTree setup = new ParameterTree();
			// The setup file name is appended straight to getBasePath, so that path must already
			// end with a separator.
			setup.read(geometry.getBasePath() + "s5");
			assertEquals(first.getPath(), setup.string_get("f7p1", null));
			assertEquals(second.getPath(), setup.string_get("f2p1", null));
			// getAsciiFile takes the bare constant (f7 or f2), not the key with the p1 suffix.
			assertEquals("SHOT", geometry.getAsciiFile("f7").getEntries().get(0).name);
			assertEquals("X", geometry.getAsciiFile("f2").getEntries().get(0).name);
			assertTrue(geometry.getAsciiFile("f2").getEntries().get(0).scaleCoordinate);
		}
		finally { RefractionSession.setInstance(before); }
	}

	// A shot table (f1) without secondary-key and group columns: a data row (f3) is matched on its key (s28) alone, so its
	// group (s10) 50 holds it and a value in the row's range 0..10 is no miss; one outside is.
	@Test
	public void withoutTheOptionalColumnsRowsMatchOnTheKeyAlone() throws Exception
	{
		kept.set(SharedApplicationData.singleton(), "homePath", Files.createTempDirectory("home").toString());
		kept.table(SharedApplicationData.class, "stringTable")[42] = "s42";
		String[] s = kept.names(GeometryLoader.class, "lookupStrings");
		// Slots 30, 11 and 7 all get s28, the key column that both tables below carry.
		s[30] = s[11] = s[7] = "s28";
		s[12] = "s14";
		s[15] = "s4";
		s[1] = "s18";
		kept.set(SettingsStore.class, "firstConstant", "f1");
		kept.set(SettingsStore.class, "thirdConstant", "f3");
		// The anonymous subclass exposes unmatchedCount through misses() so the test can read it.
		var geometry = new GeometryLoader("g1") { int misses() { return unmatchedCount; } };
		geometry.tables.put("f1", row(new String[] { "x", "s28" }, 100, 1));
		// The f3 row holds s10 = 50, s28 = 1, s14 = 0, s4 = 10 and s18 = 0.
		geometry.tables.put("f3", row(new String[] { "s10", "s28", "s14", "s4", "s18" }, 50, 1, 0, 10, 0));
		assertTrue(geometry.initialize());
		// Both calls ask for group 50, which the f3 row holds; only the value changes, 5 and then
		// 11, and the count goes from 0 to 1.
		geometry.applyRowFilter(50, 5, null, 0);
		assertEquals(0, geometry.misses());
		geometry.applyRowFilter(50, 11, null, 0);
		assertEquals(1, geometry.misses());
	}

	/**
	 * Builds a one-row Int table. values needs at least one entry per name; any extra entries are
	 * ignored.
	 */
	static Table_Memory row(String[] names, int... values) throws Exception
	{
		Table_Memory table = new Table_Memory();
		for (String name : names) table.column_append(name, DataType.Int);
		table.row_increment();
		for (int c = 0; c < names.length; c++) table.putInt(0, c, values[c]);
		return table;
	}
}
