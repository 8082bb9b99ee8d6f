package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Refraction.SourceMode;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class JdbcDialogsTest
{
	/** The import screen, shown without blocking. */
	static class Import extends TableImportDialog
	{
		Import() { super(null, "", null, false); }
		@Override public void setVisible(boolean b) {}
	}

	/**
	 * The import starts once the chosen file is there. (Reading it stops at the log line of its first column,
	 * whose format is a hidden string.)
	 */
	@Test
	public void importStartsOnceTheChosenFileIsThere() throws Exception
	{
		Import dialog = new Import();
		dialog.updateOkState();
		assertFalse(dialog.okButton.isEnabled());
		File text = Files.createTempFile("table", ".csv").toFile();
		dialog.fileChooser.setPath(text.getPath() + ".missing");
		dialog.updateOkState();
		assertFalse(dialog.okButton.isEnabled());
		dialog.fileChooser.setPath(text.getPath());
		dialog.updateOkState();
		assertTrue(dialog.okButton.isEnabled());
	}

	/** Filling a column from nearest rows first sets every row to the default value when asked to. */
	@Test
	public void linkedColumnStartsFromTheDefaultValue() throws Exception
	{
		ColumnLinkDialog dialog = new ColumnLinkDialog(SourceMode.Geometry, "");
		Table_Memory shots = new Table_Memory();
		shots.column_append("ID", DataType.Int);
		shots.column_append("ELEV", DataType.Double);
		for (int i = 0; i < 3; i++)
		{
			shots.row_increment();
			shots.putInt(i, 0, i + 1);
			shots.putDouble(i, 1, 100 + i);
		}
		dialog.table = shots;
		dialog.columnCombo.setStringArray(new ArrayList<>(Arrays.asList("ID")));
		dialog.typeCombo.setStringArray(new ArrayList<>(Arrays.asList("ELEV")));
		dialog.fillCheckBox.setSelected(true);
		dialog.defaultValueField.setText("5");
		dialog.applyMapping();
		for (int i = 0; i < 3; i++)
			assertEquals(5.0, shots.getDouble(i, 1), 0.0);
		dialog.dispose();
	}
}
