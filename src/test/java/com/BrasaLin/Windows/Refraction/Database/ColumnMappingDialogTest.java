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
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class ColumnMappingDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * A mapping file's rows hold a kind and a trace-table column, as the screen's rows do; OK, once the screen shows
	 * them, writes each mapped column of the project's trace table, one row a line, into a file of its name in the
	 * chosen folder (the kinds are hidden strings, here placeholders).
	 */
	@Test
	public void writesTheMappedTraceColumnsIntoTheFolder() throws Exception
	{
		kept.keep(RefractionSession.class, "instance");
		File project = TestProjects.ffidProject();

		File mapping = new File(project, "mapping.txt");
		Files.write(mapping.toPath(), Arrays.asList("2,4", "s2,FFID,4,Int", "s2,ELEV,8,Double"));
		kept.set(SharedApplicationData.singleton(), "parameters", new ParameterTree());
		kept.table(ColumnMappingDialog.class, "labels")[2] = "s2";
		// the key the screen keeps its last mapping file under is a hidden string (null)
		SharedApplicationData.singleton().getParameterTree().string_put(null, mapping.getPath());
		ColumnMappingDialog[] made = new ColumnMappingDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new ColumnMappingDialog());
		ColumnMappingDialog dialog = made[0];
		assertEquals(2, dialog.entries.size());
		assertEquals("ELEV", dialog.entries.get(1).targetName);
		assertEquals(DataType.Double, dialog.entries.get(1).type);
		assertEquals(4, dialog.entries.get(0).size);
		assertTrue(dialog.rows.get(1).sizeField.isVisible());
		assertFalse(dialog.rows.get(2).sizeField.isVisible());

		File out = Files.createTempDirectory("columns").toFile();
		ArrayList<String> columns = RefractionSession.getInstance().getProject().traceTable().columns();
		SwingUtilities.invokeAndWait(() -> {
			// as the screen's open fills its rows before it shows
			dialog.traceColumns = columns;
			dialog.populateComboBoxes();
			dialog.populateRows();
			dialog.pathChooser.setPath(out.getPath());
			dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, ""));
		});
		assertEquals(Arrays.asList("101", "102", "103"), Files.readAllLines(new File(out, "FFID").toPath()));
		assertEquals(3, Files.readAllLines(new File(out, "ELEV").toPath()).size());
	}
}
