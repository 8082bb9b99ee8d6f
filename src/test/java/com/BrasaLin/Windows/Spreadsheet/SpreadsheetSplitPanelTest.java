package com.BrasaLin.Windows.Spreadsheet;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class SpreadsheetSplitPanelTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** Pressed, the action button is left enabled only for a path with one of the panel's two endings (s0, s4). */
	@Test
	public void theActionButtonFollowsThePath() throws Exception
	{
		kept.names(SpreadsheetSplitPanel.class, "strings");
		boolean[] enabled = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			SpreadsheetSplitPanel panel = new SpreadsheetSplitPanel();
			panel.mainWidget.setPath("sheet.txt");
			panel.actionButton.doClick();
			enabled[0] = panel.actionButton.isEnabled();
			panel.mainWidget.setPath("sheet.s4");
			panel.refreshState();
			enabled[1] = panel.actionButton.isEnabled();
		});
		assertEquals(false, enabled[0]);
		assertEquals(true, enabled[1]);
	}
}
