/*
 * Drives two pages of the SEG-Y import wizard on the event thread and checks what they leave in
 * the import settings. The first test switches on the options page's header rows, fills row 1 and
 * the limit fields, and applies them. It then reads back the segment, the auto-save flag, the
 * limited offset and the minimum time. The second writes a three-trace file, lists it in the
 * settings and has the import page's load button read it. Both tests are skipped on a headless
 * display.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Ensemble.Ensemble;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class SegyOptionsPanelTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Test
	public void theOptionsPageGivesItsHeaderRangesAndLimitedValuesToTheImportSettings() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the page's hidden labels, among them the two kinds a header range row can be
		kept.names(SegyOptionsPanel.class, "labels");
		SegyImportSettings settings = new SegyImportSettings();
		settings.description = "2D";
		// The one-element array hands the page built inside the event-thread lambda back to the
		// test thread, because a lambda can capture only effectively final locals.
		SegyOptionsPanel[] made = new SegyOptionsPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			SegyOptionsPanel page = made[0] = new SegyOptionsPanel(settings);
			// The row fields start disabled, so the enable check must be clicked before any row
			// can be edited.
			assertFalse(page.rowFirstFields[0].isEnabled());
			page.enableCheck.doClick();
			assertTrue(page.rowFirstFields[0].isEnabled());

			page.rowChecks[1].setSelected(true);
			page.rowFirstFields[1].setText("9");
			page.rowTypeBoxes[1].setSelectedIndex(1);
			page.rowSecondFields[1].setText("100");
			page.rowThirdFields[1].setText("250");
			page.frequencyField.setText("50000");
			page.delayField.setText("300");
			// Because invokeAndWait returns only after this call, the assertions below see the
			// settings as applySettings left them.
			page.applySettings();
		});
		SegyOptionsPanel page = made[0];

		// Only row 1 was ticked, so one segment results, with sort order 9 and index range 100 to
		// 250 taken from its first, second and third fields.
		assertEquals(1, settings.segments.size());
		SegyImportSettings.Segment segment = settings.segments.get(0);
		assertEquals(9, segment.sortOrder);
		assertEquals(1, segment.step);
		assertEquals(100, segment.minIndex);
		assertEquals(250, segment.maxIndex);
		assertTrue(settings.autoSave);
		// the offset is held to 10 km, and the field shows the value used; the minimum time is half the delay
		assertEquals(10000f, settings.maxOffset, 0f);
		assertEquals("10000.0", page.frequencyField.getText());
		assertEquals(150f, settings.minTime, 0f);
	}

	// the load button of the import page reads the trace headers of the chosen file
	@Test
	public void theImportPageLoadsTheTraceHeadersOfTheFile() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		kept.names(SegyImportWizardPage.class, "texts");
		Ensemble traces = new Ensemble();
		// Each trace gets four samples whose first value is its own index t.
		for (int t = 0; t < 3; t++) traces.addTrace().data().insertArray(new float[] { t, 1, 2, 3 }, 4);
		String path = new File(Files.createTempDirectory("segy").toFile(), "shots.sgy").getPath();
		TestProjects.segyFile(path, null, 4, 2f, traces);
		SegyImportSettings settings = new SegyImportSettings();
		settings.extraEntries = new ArrayList<String>();
		settings.extraEntries.add(path);
		SegyImportWizardPage[] made = new SegyImportWizardPage[1];
		SwingUtilities.invokeAndWait(() -> (made[0] = new SegyImportWizardPage(settings)).loadButton.doClick());
		// Three traces were written, so the load button's read must count three.
		assertEquals(3, made[0].processedTraces);
	}
}
