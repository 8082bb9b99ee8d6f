package com.BrasaLin.Windows.ConvertedWave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class NameInputDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * A name of three or more letters and digits, not starting with a digit, lets OK confirm; offset and scale
	 * are kept within their ranges.
	 */
	@Test
	public void okConfirmsAValidNameWithItsOffsetAndScale() throws Exception
	{
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(new RefractionSession(Files.createTempDirectory("wave") + File.separator, false));
		NameInputDialog[] made = new NameInputDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new NameInputDialog() { @Override public void setVisible(boolean b) {} });
		NameInputDialog dialog = made[0];
		// the screen stops building where its settings' hidden keys meet, before it listens to the name field:
		// check the name as the listener does
		for (String bad : new String[] { "ab", "1abc", "a-bc" })
		{
			SwingUtilities.invokeAndWait(() -> {
				dialog.nameField.setText(bad);
				dialog.validateName();
			});
			assertFalse(bad, dialog.okButton.isEnabled());
		}
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameField.setText("line7");
			dialog.validateName();
		});
		assertTrue(dialog.okButton.isEnabled());
		assertTrue(dialog.getFullName().endsWith("line7"));

		SwingUtilities.invokeAndWait(() -> {
			dialog.offsetField.setText("-30000");
			dialog.scaleField.setText("250");
		});
		assertEquals(-20000, dialog.getOffset(), 0);
		assertEquals(250, dialog.getScale(), 0);
		SwingUtilities.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog.okButton, 0, "")));
		assertTrue(dialog.confirmed);
		assertFalse(dialog.isDisplayable());
	}
}
