/*
 * Tests the OK path of the project picker dialog. The dialog's constructor runs on a side thread
 * while the test polls for the shown window. On the event thread the test gives the list one row,
 * selects it and presses OK. It then joins the thread and checks the dialog's result and the saved
 * application setting.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.KeptState;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class ListPickerDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** The shown dialog of the class, waited for up to ten seconds. */
	public static <T extends Window> T shown(Class<T> type) throws Exception
	{
		// The sleep sits in the loop's update part, so the windows are checked at once and then
		// every 50 ms, 200 times in all.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
		// The error message names the class that never showed.
		throw new AssertionError(type.getName());
	}

	@Test
	public void okTakesTheSelectedProjectAndKeepsItInTheApplicationSettings() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The settings field is given a copy of the current map, so the value OK stores lands in
		// that copy.
		kept.set(SharedApplicationData.singleton(), "settings", new HashMap<String, String>(SharedApplicationData.singleton().settings));
		AtomicReference<ListPickerDialog> result = new AtomicReference<ListPickerDialog>();
		// The test thread must stay free to reach the shown dialog while this constructor has not
		// yet returned, so the dialog is built on its own thread.
		Thread picking = new Thread(() -> result.set(new ListPickerDialog(false, false)));
		picking.start();
		ListPickerDialog dialog = shown(ListPickerDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				// the list's columns have hidden names, so its constructor stops before the table model: the test
				// gives the list its name column and the row reloadProjects adds for a project folder
				ProjectListWidget list = dialog.valuePanel;
				list.nameColumn = list.projectTable.column_append("name", DataType.Text);
				list.projectTable.putString(list.projectTable.row_increment(), list.nameColumn, "line7");
				list.tableWidget.getTable().setModel(new TableModelAdapter(list.projectTable));
				// Selecting row 0, the only row, gives OK a value to take.
				list.tableWidget.getTable().setRowSelectionInterval(0, 0);
			}
			catch (Exception e) { throw new RuntimeException(e); }
			dialog.okButton.doClick();
		});
		// If the constructor has not returned within ten seconds, result still holds null.
		picking.join(10000);
		assertTrue(result.get().accepted);
		assertEquals("line7", result.get().selectedValue);
		assertTrue(SharedApplicationData.singleton().settings.containsValue("line7"));
	}
}
