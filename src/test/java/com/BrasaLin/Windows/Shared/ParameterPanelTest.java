/*
 * Checks that ParameterPanel.setMessage shows the panel and returns once OK is pressed, with
 * accepted set and the values readable. setMessage runs on its own thread because it does not
 * return while the panel is up. The test polls until the panel shows, clicks OK on the event
 * thread, then joins the asking thread.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class ParameterPanelTest
{
	/**
	 * Searches depth first for a button with exactly this text, and returns null when there is
	 * none.
	 */
	static JButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
			if (child instanceof Container)
			{
				JButton b = button((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** The picking menu's search-range and shot-value items ask through setMessage, then read accepted and the values. */
	@Test
	public void setMessageAsksTheUserAndTellsWhetherOkClosedIt() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ParameterPanel[] made = new ParameterPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new ParameterPanel(null, "range", "velocity", "increment", "max");
			made[0].setValue(0, "4000");
		});
		ParameterPanel dialog = made[0];
		Thread asking = new Thread(() -> dialog.setMessage("search range"));
		asking.start();
		// Waits at most 100 times 50 ms, 5 s in all, for the panel to show.
		for (int i = 0; i < 100 && !dialog.isShowing(); i++) Thread.sleep(50);
		assertTrue(dialog.isShowing());
		SwingUtilities.invokeAndWait(() -> button(dialog.getContentPane(), "OK").doClick());
		asking.join(5000);
		assertFalse(asking.isAlive());
		assertTrue(dialog.accepted);
		// Value 0 was set to "4000", so it comes back instead of the 5000 passed in. Value 1 was
		// never set and gives 5000.
		assertEquals(4000.0, dialog.getValue(0, 5000, 500, 20000), 0.0);
		assertEquals(5000.0, dialog.getValue(1, 5000, 500, 20000), 0.0);
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}
}
