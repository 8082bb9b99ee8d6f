package com.BrasaLin.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.SoldeBex.Shared.ChangeLog_Flatirons;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class LicenseManagerTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** The check Main starts with, on a licence file: the refused checkout leaves nothing checked out, and the licence
	 * dialog shows the refusal's reason as the manager keeps it (after its refusal text, s34); quitting fails the check. */
	@Test(timeout = 30000)
	public void aLicenceFileDoesNotPassTheCheck() throws Exception
	{
		kept.names(LicenseManager.class, "STRINGS");
		File licence = File.createTempFile("licence", ".lic");
		licence.deleteOnExit();
		LicenseManager manager = LicenseManager.getInstance();
		manager.setLicensePath(licence.getPath());
		FutureTask<Boolean> check = new FutureTask<>(() -> manager.validateLicense(Main.PRODUCT, ChangeLog_Flatirons.singleton()));
		new Thread(check).start();
		LicensePanel panel = null;
		while (panel == null && !check.isDone())
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof LicensePanel)
					panel = (LicensePanel) ((JDialog) w).getContentPane().getComponent(0);
			Thread.sleep(50);
		}
		assertNotNull(panel);
		String shown = panel.messageLabel.getText();
		SwingUtilities.invokeAndWait(panel.quitButton::doClick);
		assertFalse(check.get().booleanValue());
		assertFalse(manager.getCheckedOut());
		assertNull(manager.getLicense());
		assertEquals(manager.getErrorMessage(), shown);
		assertTrue(shown.matches("s34.+"));
	}
}
