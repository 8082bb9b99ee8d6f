/*
 * Opens the application's main window on the Swing thread and checks its left tabs through the
 * window menu and the component manager, then checks the info pane's system property and
 * environment tables against the running JVM. The shared componentManager and appFrame fields are
 * restored by the KeptState rule, and the window is disposed in the finally block.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Windows.Shared.EnvironmentVariablesPanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesPanel;
import com.BrasaLin.KeptState;

import java.awt.GraphicsEnvironment;

import javax.swing.JMenu;
import javax.swing.JTable;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class MainWindowTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Test
	public void theWindowBehindTheLicenceCheckShowsScreensByClassName() throws Exception
	{
		// Windows cannot be made without a display, so the first test is skipped when headless.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		kept.keep(SharedApplicationData.singleton(), "componentManager", "appFrame");
		MainWindow[] opened = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> opened[0] = Main.openMainWindow());
		MainWindow window = opened[0];
		try
		{
			SharedApplicationData app = SharedApplicationData.singleton();
			assertSame(window, app.appFrame());
			assertTrue(window.leftTabs.getComponentAt(0) instanceof MainTabbedPane);

			// the window menu, last on the bar, in the single layout: close selected, close all, -, show the main tab
			JMenu windowMenu = window.getJMenuBar().getMenu(window.getJMenuBar().getMenuCount() - 1);
			// Item 3 is expected to leave a single left tab, the main tab.
			SwingUtilities.invokeAndWait(() -> windowMenu.getItem(3).doClick());
			assertEquals(1, window.leftTabs.getTabCount());

			// Showing MainTabbedPane by class name adds a second tab and selects it.
			SwingUtilities.invokeAndWait(() -> app.getComponentManager().showComponent(MainTabbedPane.class.getName(), null, null, true));
			assertEquals(2, window.leftTabs.getTabCount());
			assertSame(window.leftTabs.getComponentAt(1), window.leftTabs.getSelectedComponent());

			// Item 1, close all, is expected to bring the tabs back to one.
			SwingUtilities.invokeAndWait(() -> windowMenu.getItem(1).doClick());
			assertEquals(1, window.leftTabs.getTabCount());
		}
		finally
		{
			SwingUtilities.invokeAndWait(window::dispose);
		}
	}

	@Test
	public void theInfoTabsListTheSystemPropertiesAndTheEnvironment()
	{
		MainTabbedPane info = new MainTabbedPane();
		SystemPropertiesPanel properties = (SystemPropertiesPanel) info.getComponentAt(1);
		EnvironmentVariablesPanel environment = (EnvironmentVariablesPanel) info.getComponentAt(2);
		assertEquals(System.getProperties().size(), properties.getTable().getRowCount());
		assertEquals(System.getProperty("java.version"), valueOf(properties.getTable(), "java.version"));
		assertEquals(System.getenv().size(), environment.getTable().getRowCount());
		assertEquals(System.getenv("PATH"), valueOf(environment.getTable(), "PATH"));
	}

	/**
	 * Scans the first column for the key and returns the second column of the first match, or null
	 * when none matches; for an unset PATH both sides of the assertion are then null.
	 */
	static Object valueOf(JTable table, String key)
	{
		for (int r = 0; r < table.getRowCount(); r++)
			if (key.equals(table.getValueAt(r, 0)))
				return table.getValueAt(r, 1);
		return null;
	}
}
