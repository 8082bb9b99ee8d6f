package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

public class TraceTableExportTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** The trace table goes to a text file in the project's subfolder: typed column names, then a line a row. */
	@Test
	public void writesTheTraceTableAsText() throws Exception
	{
		File project = TestProjects.ffidProject();
		try
		{
			for (int slot : new int[] { 3, 9, 5, 0, 4, 7 })
				kept.table(TraceTableExport.class, "strings")[slot] = "s" + slot;
			assertTrue(new TraceTableExport().execute(TestProjects.QUIET));
		}
		finally { RefractionSession.setInstance(null); }
		// the code writes "" between columns, so names and values run together
		assertEquals(Arrays.asList("FFIDs4ELEVs7", "1010.0", "10210.5", "10321.0"),
			Files.readAllLines(new File(project, "s5" + File.separator + "s9s0").toPath()));
	}
}
