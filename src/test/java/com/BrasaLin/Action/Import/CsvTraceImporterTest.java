/*
 * Tests CsvTraceImporter on projects in JUnit temporary folders. In the first test, a CSV whose
 * column-name endings choose the column types replaces the trace table. In the second, a missing
 * CSV makes execute return false with an error message, and the existing trace folder stays. Each
 * test installs a session on its project and restores the previous one in finally.
 */
package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvTraceImporterTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void replacesTheTraceTableByTheRowsOfTheCsvFileWithTheTypesItsColumnNamesEndIn() throws Exception
	{
		// The importer's string slots, used here to build the same paths the action reads and
		// writes.
		String[] s = kept.names(CsvTraceImporter.class, "strings");
		// the type endings of the column names: double s9, float s10, int s5, long s6
		File project = folder.newFolder("survey");
		// the file the action reads: <project>/<tidy folder>/<name given, or its default><extension>
		File csv = new File(new File(project, s[17]), s[14] + s[2]);
		csv.getParentFile().mkdirs();
		// The name endings are stripped on import: FFIDs5 becomes the int column FFID, Xs9 becomes
		// X, and ROWs6 becomes the long column ROW. PICK has no ending and is read back below as a
		// float.
		Files.write(csv.toPath(), "FFIDs5,Xs9,PICK,ROWs6\n1001,500.25,12.5,7\n1002,525.75,13.5,8\n".getBytes());

		RefractionSession open = RefractionSession.getInstance();
		RefractionSession.setInstance(new RefractionSession(project.getPath(), false));
		try
		{
			assertTrue(new CsvTraceImporter().execute(TestProjects.QUIET));
		}
		finally
		{
			RefractionSession.setInstance(open);
		}
		// Opens the trace table the import wrote, in the project's s[16] folder under the name
		// s[4].
		TraceTable_Huge traces = new TraceTable_Huge(new File(project, s[16]).getPath() + File.separator, s[4]);
		assertEquals(2, traces.rowCount());
		assertEquals(1002, traces.getInt(1, traces.column_indexOfColumn("FFID")));
		// X came in with the double ending but is read back with getFloat; 525.75 is exact in
		// float, so a zero tolerance holds.
		assertEquals(525.75f, traces.getFloat(1, traces.column_indexOfColumn("X")), 0f);
		assertEquals(12.5f, traces.getFloat(0, traces.column_indexOfColumn("PICK")), 0f);
		assertEquals(8L, traces.getLong(1, traces.column_indexOfColumn("ROW")));
	}

	@Test
	public void withoutItsFileTheImportFailsAndKeepsTheTraceTable() throws Exception
	{
		String[] s = kept.names(CsvTraceImporter.class, "strings");
		// Slot 13 is set to a path segment, so the project path plus s[13] names a folder inside
		// the project.
		s[13] = File.separator + "s13";
		File project = folder.newFolder("kept");
		File traces = new File(project.getPath() + s[13]);
		traces.mkdirs();
		RefractionSession open = RefractionSession.getInstance();
		RefractionSession.setInstance(new RefractionSession(project.getPath(), false));
		try
		{
			CsvTraceImporter action = new CsvTraceImporter();
			// No CSV was written, so execute returns false and sets errorMessage to the string in
			// slot 3.
			assertEquals(false, action.execute(TestProjects.QUIET));
			assertEquals(s[3], action.errorMessage);
		}
		finally
		{
			RefractionSession.setInstance(open);
		}
		// The trace folder made before the run still exists after the failed import.
		assertTrue(traces.isDirectory());
	}
}
