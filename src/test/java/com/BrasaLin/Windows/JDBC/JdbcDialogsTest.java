package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Refraction.SourceMode;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DriverTableSource;
import com.BrasaLin.KeptState;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.ListSelectionEvent;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class JdbcDialogsTest
{
	@Rule
	public KeptState kept = new KeptState();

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
		Import[] made = new Import[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new Import();
			made[0].updateOkState();
		});
		Import dialog = made[0];
		assertFalse(dialog.okButton.isEnabled());
		File text = Files.createTempFile("table", ".csv").toFile();
		SwingUtilities.invokeAndWait(() -> {
			dialog.fileChooser.setPath(text.getPath() + ".missing");
			dialog.updateOkState();
		});
		assertFalse(dialog.okButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			dialog.fileChooser.setPath(text.getPath());
			dialog.updateOkState();
		});
		assertTrue(dialog.okButton.isEnabled());
	}

	/** Filling a column from nearest rows first sets every row to the default value when asked to. */
	@Test
	public void linkedColumnStartsFromTheDefaultValue() throws Exception
	{
		ColumnLinkDialog[] made = new ColumnLinkDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new ColumnLinkDialog(SourceMode.Geometry, ""));
		ColumnLinkDialog dialog = made[0];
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
		SwingUtilities.invokeAndWait(() -> {
			dialog.columnCombo.setStringArray(new ArrayList<>(Arrays.asList("ID")));
			dialog.typeCombo.setStringArray(new ArrayList<>(Arrays.asList("ELEV")));
			dialog.fillCheckBox.setSelected(true);
			dialog.defaultValueField.setText("5");
			dialog.applyMapping();
		});
		for (int i = 0; i < 3; i++)
			assertEquals(5.0, shots.getDouble(i, 1), 0.0);
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	/** Picking a table name from the list hands it on and closes the list. */
	@Test
	public void aPickedTableNameIsHandedOn() throws Exception
	{
		kept.keep(SharedApplicationData.singleton(), "choice");
		DriverTableSource source = new DriverTableSource(false, new File(Files.createTempDirectory("list").toFile(), "db").getPath());
		ListChoiceDialog[] made = new ListChoiceDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			ListChoiceDialog dialog = made[0] = new ListChoiceDialog(null, "", source);
			// the table kind the names are asked with is a hidden string: list the names the database would give
			dialog.items = new ArrayList<>(Arrays.asList("SHOTS", "RECEIVERS"));
			dialog.itemList.setListData(dialog.items.toArray());
			dialog.itemList.setSelectedIndex(1);
			// the screen stops building at its hidden layout constraint, before it listens to the list
			dialog.valueChanged(new ListSelectionEvent(dialog.itemList, 1, 1, false));
		});
		ListChoiceDialog dialog = made[0];
		assertEquals("RECEIVERS", SharedApplicationData.singleton().choice);
		assertFalse(dialog.isDisplayable());
	}

	/** The rows are shown newest first: the top row is the last one; OK confirms it. */
	@Test
	public void theTopRowIsTheLastOne() throws Exception
	{
		ArrayList<RowTable.RowItem> items = new ArrayList<>(Arrays.asList(new RowTable.RowItem(), new RowTable.RowItem(), new RowTable.RowItem()));
		RowTable.RowTableModel model = new RowTable.RowTableModel()
		{
			public int getRowCount() { return 3; }
			public int getColumnCount() { return 1; }
			public Object getValueAt(int row, int column) { return row; }
		};
		TableSelectDialog[] made = new TableSelectDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			TableSelectDialog dialog = made[0] = new TableSelectDialog(model, items) { @Override public void setVisible(boolean b) {} };
			dialog.table.setRowSelectionInterval(0, 0);
			// the screen stops building at its hidden layout constraint, before it listens to the table
			dialog.valueChanged(new ListSelectionEvent(dialog.table.getSelectionModel(), 0, 0, false));
		});
		TableSelectDialog dialog = made[0];
		assertEquals(2, dialog.selectedIndex);
		SwingUtilities.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, "")));
		assertTrue(dialog.confirmed);
	}
}
