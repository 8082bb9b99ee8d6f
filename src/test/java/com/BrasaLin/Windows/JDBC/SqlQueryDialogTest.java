package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Windows.Refraction.RebinTest;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;

public class SqlQueryDialogTest
{
	/** A saved statement chosen from the list is the statement the dialog gives back. */
	@Test
	public void aChosenSavedStatementIsTheResult()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the saved list is read under a hidden key and the confirming button waits on a hidden database kind:
		// the test goes on behind both stops, with statements as the list holds them, and confirms directly
		RebinTest.whenShown(SqlQueryDialog.class, d -> {
			d.sqlStatements = new ArrayList<>(Arrays.asList("UPDATE SHOTS SET ELEV = 0", "UPDATE RECEIVERS SET ELEV = 1"));
			d.sqlList.setListData(d.sqlStatements.toArray());
			d.sqlList.setSelectedIndex(1);
			d.confirmSelection();
		});
		SqlQueryDialog dialog = new SqlQueryDialog("", null, "", null);
		assertTrue(dialog.confirmed);
		assertEquals("UPDATE RECEIVERS SET ELEV = 1", dialog.resultText);
	}
}
