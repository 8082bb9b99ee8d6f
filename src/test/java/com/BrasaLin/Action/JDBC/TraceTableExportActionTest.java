/*
 * Runs the trace table export against the test project after setting entries of the action's
 * string table through the kept rule. It then reads back the written file to check its header line
 * and rows.
 */
package com.BrasaLin.Action.JDBC;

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

public class TraceTableExportActionTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** The trace table goes to a file in the project's subfolder: the column names, then a line a row. */
	@Test
	public void writesTheTraceTableIntoTheSubfolder() throws Exception
	{
		File project = TestProjects.ffidProject();
		try
		{
			// Slots 2 and 6 are the subfolder and file name the check below opens. Slots 0 and 4
			// are set to a comma, the separator of the expected lines.
			kept.table(TraceTableExportAction.class, "strings")[2] = "s2";
			kept.table(TraceTableExportAction.class, "strings")[6] = "s6";
			kept.table(TraceTableExportAction.class, "strings")[1] = "s1";
			kept.table(TraceTableExportAction.class, "strings")[0] = ",";
			kept.table(TraceTableExportAction.class, "strings")[4] = ",";
			assertTrue(new TraceTableExportAction().execute(TestProjects.QUIET));
		}
		finally { RefractionSession.setInstance(null); }
		// A header, then one line per row, with ELEV rising by 10.5 per row.
		assertEquals(Arrays.asList("FFID,ELEV", "101,0.0", "102,10.5", "103,21.0"),
			Files.readAllLines(new File(project, "s2" + File.separator + "s6").toPath()));
	}
}
