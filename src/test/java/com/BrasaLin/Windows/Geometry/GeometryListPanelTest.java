package com.BrasaLin.Windows.Geometry;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Assume;
import org.junit.Test;

public class GeometryListPanelTest
{
	private static Field field(Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void listsTheGeometriesOfTheHomeFolderAndTellsTheChosenOne() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the geometries folder under a home in a temp folder (its hidden name: Geometry), and the panel's hidden names
		File home = Files.createTempDirectory("home").toFile();
		field(SharedApplicationData.class, "homePath").set(SharedApplicationData.singleton(), home.getPath());
		((String[]) field(SharedApplicationData.class, "stringTable").get(null))[42] = "Geometry";
		String[] s = (String[]) field(GeometryListPanel.class, "S").get(null);
		for (int i = 0; i < s.length; i++) s[i] = "s" + i;
		s[4] = File.separator + "geometry.txt";
		for (String name : new String[] { "North", "South" })
		{
			File dir = new File(new File(home, "Geometry"), name);
			dir.mkdirs();
			ParameterTree parms = new ParameterTree();
			parms.string_put(s[3], name + " survey");
			parms.string_put(s[5], "SEG-Y");
			parms.save(dir.getPath() + s[4]);
		}
		new File(home, "Geometry/Empty").mkdirs();

		String[] told = { null };
		GeometryListPanel panel = new GeometryListPanel((sender, data) -> told[0] = ((GeometryListPanel) sender).selectedName);
		JTable table = panel.listPanel.getTable();
		assertEquals(2, table.getRowCount());
		int south = "South".equals(table.getValueAt(1, panel.nameColumn)) ? 1 : 0;
		assertEquals("South survey", table.getValueAt(south, panel.valueColumn));
		table.setRowSelectionInterval(south, south);
		assertEquals("South", told[0]);
		assertEquals("SEG-Y", panel.selectedSource);
	}
}
