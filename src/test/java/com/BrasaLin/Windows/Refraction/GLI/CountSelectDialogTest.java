/*
 * Checks that CountSelectDialog opens at the session's line count and that OK both marks the
 * dialog confirmed and stores the chosen count in the session. The combo box's index runs one
 * below the count.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class CountSelectDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	// the dialog starts at the project's line count; OK keeps the chosen one
	@Test
	public void okSetsTheLineCount() throws Exception
	{
		RefractionSession session = new RefractionSession(Files.createTempDirectory("lines").toString(), false);
		// The rule restores the shared session instance after the test, so setting a new one here
		// does not leak into other tests.
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(session);
		session.setLineCount(2);
		CountSelectDialog[] made = new CountSelectDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new CountSelectDialog());
		CountSelectDialog dialog = made[0];
		// A line count of 2 shows as index 1.
		assertEquals(1, dialog.countBox.getSelectedIndex());
		SwingUtilities.invokeAndWait(() -> {
			// Index 3 stands for four lines, which OK writes to the session.
			dialog.countBox.setSelectedIndex(3);
			dialog.okButton.doClick();
		});
		assertTrue(dialog.confirmed);
		assertEquals(4, session.getLineCount());
	}
}
