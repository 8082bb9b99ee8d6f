/*
 * Opens a ContentDialog on a separate thread, because its constructor returns only once the modal
 * window closes. The test polls until the dialog shows, finishes it on the event thread, and then
 * checks that the opening thread returns and the window is disposed.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class ContentDialogTest
{
	/**
	 * Gives the first showing ContentDialog among all open windows, or null while none is up yet.
	 */
	static ContentDialog showing()
	{
		for (Window w : Window.getWindows())
			if (w instanceof ContentDialog && w.isShowing()) return (ContentDialog) w;
		return null;
	}

	/** The picking menu's settings item: the survey grid settings in a modal window that finish closes. */
	@Test
	public void theSettingsItemShowsTheGridSettingsUntilFinish() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Thread opening = new Thread(() -> new ContentDialog(false, false));
		opening.start();
		// Waits at most 100 times 50 ms, about five seconds, for the dialog to appear.
		for (int i = 0; i < 100 && showing() == null; i++) Thread.sleep(50);
		ContentDialog dialog = showing();
		assertNotNull(dialog);
		assertTrue(dialog.getContentPane().getComponent(0) instanceof RefractionPanel2);
		SwingUtilities.invokeAndWait(() -> dialog.onFinish(dialog.panel));
		opening.join(5000);
		assertFalse(opening.isAlive());
		assertFalse(dialog.isDisplayable());
	}
}
