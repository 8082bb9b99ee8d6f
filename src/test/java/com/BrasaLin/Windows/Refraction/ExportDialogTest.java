package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JList;

import org.junit.Test;

public class ExportDialogTest
{
	/**
	 * The columns picked in a list are found in the table by name, with their place and kind, in the list's order.
	 * (Writing them stops where the trace table's shot and receiver key columns, hidden strings, are looked up.)
	 */
	@Test
	public void pickedColumnsAreFoundByName() throws Exception
	{
		ExportDialog dialog = new ExportDialog();
		Table_Memory shots = new Table_Memory();
		shots.column_append("X", DataType.Double);
		shots.column_append("FFID", DataType.Int);
		shots.column_append("ELEV", DataType.Float);
		ArrayList<String> names = new ArrayList<>(Arrays.asList("FFID", "ELEV", "X"));
		JList<String> list = new JList<>(names.toArray(new String[0]));
		list.setSelectedIndices(new int[] { 0, 2 });

		ArrayList<ExportDialog.ColumnSelection> picked = dialog.buildSelections(names, list, shots);
		assertEquals(2, picked.size());
		assertEquals("FFID", picked.get(0).columnName);
		assertEquals(1, picked.get(0).columnIndex);
		assertEquals(DataType.Int, picked.get(0).columnType);
		assertEquals(0, picked.get(1).columnIndex);
		assertEquals(DataType.Double, picked.get(1).columnType);
		dialog.dispose();
	}
}
