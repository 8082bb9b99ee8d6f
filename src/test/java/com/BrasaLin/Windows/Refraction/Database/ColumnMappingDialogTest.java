package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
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
		File project = Files.createTempDirectory("mapping").toFile();
		Table_Memory rows = new Table_Memory();
		rows.column_append("FFID", DataType.Int);
		rows.column_append("ELEV", DataType.Double);
		for (int i = 0; i < 3; i++)
		{
			rows.row_increment();
			rows.putInt(i, 0, 101 + i);
			rows.putDouble(i, 1, 10.5 * i);
		}
		TraceTable_Huge writer = new TraceTable_Huge(project.getPath(), "traces", rows, 16);
		writer.appendTable(rows);
		writer.finishedAppending(null);
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(new RefractionSession(project.getPath(), false));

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
