/*
 * Makes a project folder with one subfolder, backup, and opens a DatabaseChooserDialog on its own
 * thread, since the constructor returns only after the dialog closes. The test selects the first
 * listed directory, clicks Open, and checks that the thread ends and that the session now names
 * that database. The earlier session instance is put back in finally.
 */
package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.ListPickerDialogTest;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class DatabaseChooserDialogTest
{
	@Test
	public void openSwitchesTheSessionToTheChosenDatabaseOfTheProject() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = Files.createTempDirectory("line").toFile();
		new File(dir, "backup").mkdirs();
		RefractionSession before = RefractionSession.getInstance();
		RefractionSession session = new RefractionSession(dir.getPath(), false);
		RefractionSession.setInstance(session);
		try
		{
			Thread choosing = new Thread(() -> new DatabaseChooserDialog());
			choosing.start();
			DatabaseChooserDialog dialog = ListPickerDialogTest.shown(DatabaseChooserDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				dialog.directoryList.setSelectedIndex(0);
				dialog.openButton.doClick();
			});
			// Allows up to ten seconds for Open to close the dialog and for the constructor to
			// return.
			choosing.join(10000);
			assertFalse(choosing.isAlive());
			assertEquals("backup", session.getDatabaseName());
		}
		finally
		{
			RefractionSession.setInstance(before);
		}
	}
}
