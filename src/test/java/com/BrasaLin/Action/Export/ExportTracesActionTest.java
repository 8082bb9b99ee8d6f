/*
 * Checks that ExportTracesAction writes the project of its own session field into a folder under
 * the output directory named after the project. It also checks that the globally open
 * RefractionSession is the same object before and after the run.
 */
package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ExportTracesActionTest
{
	@Test
	public void writesTheGivenProjectIntoTheDirectoryAndGivesBackTheOpenSession() throws Exception
	{
		File project = Files.createTempDirectory("survey").toFile();
		File out = Files.createTempDirectory("export").toFile();
		RefractionSession open = RefractionSession.getInstance();

		ExportTracesAction action = new ExportTracesAction();
		// A separate session on the temporary project; the global instance is not replaced here.
		action.session = new RefractionSession(project.getPath(), false);
		action.outputDirectory = out.getPath();
		action.run(TestProjects.QUIET);

		assertSame(open, RefractionSession.getInstance());
		assertTrue(new File(out, project.getName()).exists());
	}
}
