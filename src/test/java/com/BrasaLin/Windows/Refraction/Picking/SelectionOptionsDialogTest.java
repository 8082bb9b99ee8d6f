/*
 * Checks the selection options dialog's OK path without putting it on screen. setVisible is
 * overridden to do nothing, so showDialog returns at once. The dialog's check boxes, radio buttons
 * and buttons are then collected from its content pane in component order. The test toggles the
 * boxes labelled "s0", picks the second radio button and presses OK. It expects the accepted flag
 * set and the dialog disposed, and showing it again must clear the flag.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class SelectionOptionsDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * With the field-data modes, the user ticks the options and picks a mode on the dialog shown; OK hands them back
	 * in the dialog's public boxes with the accepted flag, which showing it again clears.
	 */
	@Test
	public void okHandsBackTheTickedOptionsAndTheMode() throws Exception
	{
		// Three entries of the class's string table are set to BorderLayout positions before the
		// dialog is built on the next lines.
		String[] s = kept.names(SelectionOptionsDialog.class, "strings");
		s[5] = BorderLayout.NORTH;
		s[13] = BorderLayout.CENTER;
		s[2] = BorderLayout.SOUTH;
		SelectionOptionsDialog[] made = new SelectionOptionsDialog[1];
		List<AbstractButton> shown = new ArrayList<AbstractButton>();
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new SelectionOptionsDialog(true) { @Override public void setVisible(boolean b) {} };
			made[0].showDialog();
			buttons(made[0].getContentPane(), shown);
		});
		SelectionOptionsDialog dialog = made[0];
		// The collected list holds exactly six buttons.
		assertEquals(6, shown.size());
		assertTrue(dialog.firstRadioButton.isSelected());

		SwingUtilities.invokeAndWait(() -> {
			for (AbstractButton b : shown)
				if (b instanceof JCheckBox && b.getText().equals("s0") || b == dialog.secondRadioButton) b.doClick();
		});
		assertFalse(dialog.firstCheckBox.isSelected());
		assertTrue(dialog.secondCheckBox.isSelected());
		// Choosing the second radio button leaves the first one unselected.
		assertFalse(dialog.firstRadioButton.isSelected());
		assertFalse(dialog.accepted);
		JButton ok = null;
		// The last JButton in component order is taken, and it must be the dialog's OK button.
		for (AbstractButton b : shown) if (b instanceof JButton) ok = (JButton) b;
		assertSame(dialog.okButton, ok);
		JButton pressed = ok;
		SwingUtilities.invokeAndWait(() -> pressed.doClick());
		assertTrue(dialog.accepted);
		// A dialog that is no longer displayable has been disposed by OK.
		assertFalse(dialog.isDisplayable());
		SwingUtilities.invokeAndWait(() -> dialog.showDialog());
		assertFalse(dialog.accepted);
	}

	/**
	 * Collects buttons depth first, without descending into a collected button, so buttons nested
	 * inside one are not found.
	 */
	private static void buttons(Container c, List<AbstractButton> found)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JCheckBox || child instanceof JRadioButton || child instanceof JButton)
				found.add((AbstractButton) child);
			else if (child instanceof Container) buttons((Container) child, found);
		}
	}
}
