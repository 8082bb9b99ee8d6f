package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

public class TableEditorDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** The editor, shown without blocking. */
	static class Editor extends TableEditorDialog
	{
		@Override public void setVisible(boolean b) {}
	}

	/** The editor marks each listed file (its stored suffix dropped) found, found with the extra suffix, or missing. */
	@Test
	public void eachFileIsMarkedFoundOrMissing() throws Exception
	{
		File dir = Files.createTempDirectory("editor").toFile();
		String folder = dir.getPath() + File.separator;
		new File(dir, "a.dat").createNewFile();
		new File(dir, "b.dat.s16").createNewFile();
		Table_Memory files = new Table_Memory();
		files.column_append("s20", DataType.Text);
		files.column_append("s5", DataType.Text);
		String[] names = { "a.dat.s1", "b.dat", "c.dat" };
		for (int i = 0; i < names.length; i++)
		{
			files.row_increment();
			files.putString(i, 0, names[i]);
			files.putString(i, 1, folder);
		}
		RefractionSession.setInstance(new RefractionSession(folder, false));
		try
		{
			String[][] slots = { { "20", "s20" }, { "5", "s5" }, { "6", "s6" },
				{ "1", ".s1" }, { "12", ".s1" }, { "16", ".s16" }, { "3", "s3" }, { "11", "s11" }, { "2", "s2" } };
			for (String[] slot : slots)
				kept.table(TableEditorDialog.class, "strings")[Integer.parseInt(slot[0])] = slot[1];
			Editor editor = new Editor();
			// the table is read from the project's file under a hidden name (and hidden XML tags): hand it the rows
			editor.dataTable = files;
			editor.refreshFilePaths();
			int status = editor.dataTable.column_indexOfColumn("s6");
			assertEquals("s3", editor.dataTable.getString(0, status));
			assertEquals("s11", editor.dataTable.getString(1, status));
			assertEquals("s2", editor.dataTable.getString(2, status));
			editor.dispose();
		}
		finally { RefractionSession.setInstance(null); }
	}
}
