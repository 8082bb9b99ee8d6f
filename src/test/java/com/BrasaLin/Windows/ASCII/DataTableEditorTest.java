/*
 * Drives a DataTableEditor on the Swing thread to define two entries by clicking fields, then
 * checks how the resulting model parses lines into a table. The model leaves the event thread
 * through a one-element array.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

public class DataTableEditorTest
{
	/**
	 * A field clicked in the data lines becomes the entry's position, a position typed as text is ignored; a line
	 * parted by blanks or commas fills its column.
	 */
	@Test
	public void clickedFieldIsParsedIntoTheEntryColumn() throws Exception
	{
		File format = File.createTempFile("format", ".txt");
		format.deleteOnExit();
		AsciiValue[] made = new AsciiValue[1];
		SwingUtilities.invokeAndWait(() -> {
			DataTableEditor editor = new DataTableEditor(false, true, null);
			editor.fileNameField.setText(format.getPath());
			AsciiValue model = made[0] = editor.getModel();
			editor.actionPerformed(new ActionEvent(editor.addButton, 0, ""));
			editor.actionPerformed(new ActionEvent(editor.addButton, 0, ""));
			model.setValueAt("x", 0, 0);
			model.setValueAt(DataType.Double.Description, 0, 1);
			model.setValueAt("id", 1, 0);

			editor.table.setRowSelectionInterval(0, 0);
			// Row 0 (x) takes field 2 and row 1 (id) takes field 0 of the clicked data lines.
			editor.onCellEdited(editor.getPager(), 2, 0);
			editor.table.setRowSelectionInterval(1, 1);
			editor.onCellEdited(editor.getPager(), 0, 0);
			model.setValueAt("first", 1, 2);
		});
		AsciiValue model = made[0];

		Table_Memory table = new Table_Memory();
		model.addColumns(table);
		// " 17, 3  250.5" splits into fields 17, 3 and 250.5, so id gets 17 and x gets 250.5; "18"
		// has only field 0, so its x stays 0.
		model.parseLine(table, " 17, 3  250.5", 0);
		model.parseLine(table, "18", 0);

		assertEquals(250.5, table.getDouble(0, 0), 0);
		assertEquals(17, table.getInt(0, 1));
		assertEquals(18, table.getInt(1, 1));
		assertEquals(0, table.getDouble(1, 0), 0);
	}
}
