package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

public class ColumnMappingDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * A mapping file names trace-table columns and the files they go to; OK writes each mapped column of the
	 * project's trace table, one row a line, into the chosen folder.
	 */
	@Test
	public void writesTheMappedTraceColumnsIntoTheFolder() throws Exception
	{
		kept.keep(RefractionSession.class, "instance");
		File project = TestProjects.ffidProject();

		File mapping = new File(project, "mapping.txt");
		Files.write(mapping.toPath(), Arrays.asList("2,4", "FFID,ffid.txt,4,Int", "ELEV,elev.txt,8,Double"));
		kept.set(SharedApplicationData.singleton(), "parameters", new ParameterTree());
		// the key the screen keeps its last mapping file under is a hidden string (null)
		SharedApplicationData.singleton().getParameterTree().string_put(null, mapping.getPath());
		ColumnMappingDialog dialog = new ColumnMappingDialog();
		assertEquals(2, dialog.entries.size());
		assertEquals("elev.txt", dialog.entries.get(1).targetName);
		assertEquals(DataType.Double, dialog.entries.get(1).type);
		assertEquals(4, dialog.entries.get(0).size);
		assertTrue(dialog.rows.get(1).sizeField.isVisible());
		assertFalse(dialog.rows.get(2).sizeField.isVisible());

		File out = Files.createTempDirectory("columns").toFile();
		dialog.pathChooser.setPath(out.getPath());
		dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
		assertEquals(Arrays.asList("101", "102", "103"), Files.readAllLines(new File(out, "ffid.txt").toPath()));
		assertEquals(3, Files.readAllLines(new File(out, "elev.txt").toPath()).size());
	}
}
