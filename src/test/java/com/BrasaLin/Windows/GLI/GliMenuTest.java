/*
 * Drives the GLI menu item from start to finish on the Swing thread. A fresh RefractionSession
 * over a temp folder becomes the instance, and ScreenTabs is installed so the item's click leaves
 * its screen in tabs.screen. The screen's private output-name field and OK button are then reached
 * by reflection and clicked. One test checks that OK stores the name under the GLI parameter and
 * adds that column to the receiver table. The other checks that a name the receiver table already
 * holds brings up a JOptionPane dialog and leaves the parameter null.
 */
package com.BrasaLin.Windows.GLI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ScreenTabs;
import com.BrasaLin.Windows.Refraction.GLI.SubMenu;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class GliMenuTest
{
	@Rule
	public KeptState kept = new KeptState();

	// the GLI item opens the GLI setup; its OK runs the GLI statics into the named column, noted in the project
	@Test
	public void okOfTheGliScreenSavesTheStatics() throws Exception
	{
		RefractionSession session = new RefractionSession(Files.createTempDirectory("gli").toString(), false);
		// The instance and componentManager fields are handed to the rule before setInstance and
		// ScreenTabs.install change them.
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(session);
		kept.keep(SharedApplicationData.singleton(), "componentManager");
		// ScreenTabs.install must come before the click so the opened screen lands in tabs.screen,
		// which is cast to SubMenu below.
		ScreenTabs tabs = ScreenTabs.install();
		// The menu is built and clicked inside invokeAndWait, so the screen exists when the next
		// line reads it.
		SwingUtilities.invokeAndWait(() -> new GliMenu(new JMenuBar()).menuItem.doClick());
		SubMenu screen = (SubMenu) tabs.screen;
		JTextField name = (JTextField) field(screen, "outputNameField");
		javax.swing.JButton ok = (javax.swing.JButton) field(screen, "okButton");
		// Typing the name and clicking OK happen in one EDT task, so OK sees the typed text.
		SwingUtilities.invokeAndWait(() -> {
			name.setText("gli1");
			ok.doClick();
		});
		// Polls the GLI parameter up to 100 times, 50 ms apart (about five seconds), so work that
		// OK leaves running can finish; if it never reads gli1, the assert below reports the value
		// found.
		for (int i = 0; i < 100 && !"gli1".equals(session.getParameters().string_get("GLI")); i++) Thread.sleep(50);
		assertEquals("gli1", session.getParameters().string_get("GLI"));
		assertTrue(session.receiverTable().column_exists("gli1"));
		SwingUtilities.invokeAndWait(screen::dispose);
	}

	// an output name the tables already hold a column of is refused, and the column is not written over
	@Test
	public void okRefusesAnOutputNameInUse() throws Exception
	{
		RefractionSession session = new RefractionSession(Files.createTempDirectory("gli").toString(), false);
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(session);
		// The column is added before the screen opens, so the name typed later is already in use.
		session.receiverTable().column_append("gli1", DataType.Double);
		kept.keep(SharedApplicationData.singleton(), "componentManager");
		ScreenTabs tabs = ScreenTabs.install();
		SwingUtilities.invokeAndWait(() -> new GliMenu(new JMenuBar()).menuItem.doClick());
		SubMenu screen = (SubMenu) tabs.screen;
		JTextField name = (JTextField) field(screen, "outputNameField");
		javax.swing.JButton ok = (javax.swing.JButton) field(screen, "okButton");
		// This uses invokeLater, not invokeAndWait, because the refusal opens a JOptionPane
		// dialog. If that dialog is modal it holds the EDT task until closed, so this thread must
		// stay free to find and dispose of it.
		SwingUtilities.invokeLater(() -> {
			name.setText("gli1");
			ok.doClick();
		});
		JDialog message = null;
		// Every 50 ms, all windows are scanned for a showing JDialog whose content pane's first
		// component is a JOptionPane, which is how the refusal is recognised.
		for (int i = 0; i < 100 && message == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					message = (JDialog) w;
		}
		assertNotNull(message);
		SwingUtilities.invokeAndWait(message::dispose);
		// A null GLI parameter shows that OK stopped before recording anything.
		assertNull(session.getParameters().string_get("GLI"));
		SwingUtilities.invokeAndWait(screen::dispose);
	}

	/**
	 * Reads a private field by reflection, looked up on RefractionSetupDialog; f.get throws
	 * IllegalArgumentException if the object passed is not of that class or a subclass.
	 */
	static Object field(Object o, String name) throws Exception
	{
		java.lang.reflect.Field f = com.BrasaLin.Windows.Refraction.GLI.RefractionSetupDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
