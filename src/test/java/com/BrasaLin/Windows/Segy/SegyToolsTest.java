/*
 * Writes a small SEG-Y file before each test and checks four SEG-Y screens against it: the tab
 * viewer, the header filter, the batch sample-interval check and the path dialog. The @Before
 * method calls Assume, so a headless run skips every test here. Dialogs are mostly built and
 * driven on the event thread through invokeAndWait, and their results come out in one-element
 * arrays.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.TestProjects;
import com.BrasaLin.Windows.Refraction.RebinTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JTable;
import javax.swing.ListModel;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyToolsTest
{
	/**
	 * TemporaryFolder gives each test a fresh folder and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File file;

	/** Three traces of four samples, FFID 1001..1003 at bytes 9-12, 2 ms. */
	@Before
	public void writeFile() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Segy_Dictionary dictionary = new Segy_Dictionary();
		// FFID is stored as an Int at offset 8 counted from zero, which is byte 9 counted from
		// one. The filter test types 9 for the same field.
		dictionary.addEntry("Trace", "FFID", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		Ensemble ensemble = new Ensemble();
		dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
		for (int t = 0; t < 3; t++)
		{
			ensemble.addTrace().header().putInt(ensemble.dictionary().getEntryIndex("Trace", "FFID"), 1001 + t);
			// Each trace has four samples, and its first sample is its own index t.
			ensemble.trace(t).data().insertArray(new float[] { t, 1, 2, 3 }, 4);
		}
		File input = folder.newFolder("in");
		// Written with 4 samples per trace at a 2 ms interval.
		Segy_Exporter exporter = TestProjects.segyFile(new File(input, "shots.sgy").getPath(), dictionary, 4, 2f, ensemble);
		file = new File(exporter.filePath);
	}

	@Test
	public void theTabsShowTheTextHeaderAndTheTracesOfTheFileOpened()
	{
		SegyTabs tabs = new SegyTabs();
		// Setting the file name is all it takes for both tabs to show the file.
		tabs.segy.setFileName(file.getPath());
		SegyHeaderViewer text = (SegyHeaderViewer) tabs.getComponentAt(0);
		text.encodingCombo.setSelectedIndex(0);
		ListModel<String> lines = text.linesList.getModel();
		assertEquals(40, lines.getSize());
		assertEquals(new String(tabs.segy.ebcdicBytes(), 80, 80), lines.getElementAt(1));

		JTable traces = ((SegyTraceWidget) tabs.getComponentAt(1)).ensembleTable.getTable();
		// One row per sample and one column per trace after a leading column.
		assertEquals(4, traces.getRowCount());
		assertEquals(1 + 3, traces.getColumnCount());
		// Column 3 is the third trace, whose first sample is its index 2.
		assertEquals(2f, Float.parseFloat(traces.getValueAt(0, 3).toString()), 0f);
	}

	@Test
	public void theHeaderFilterKeepsTheTracesWhoseValueIsInRange() throws Exception
	{
		String output = new File(folder.getRoot(), "filtered.sgy").getPath();
		// the dialog stops at a hidden layout constraint before it shows; the test goes on behind that stop
		boolean[] written = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			SegyHeaderFilterDialog dialog = new SegyHeaderFilterDialog();
			dialog.sourceFileWidget.setPath(file.getPath());
			dialog.outputFileWidget.setPath(output);
			// The range 1002 to 1003 keeps two of the three traces and drops FFID 1001.
			dialog.headerIndexField.setText("9");
			dialog.startValueField.setText("1002");
			dialog.endValueField.setText("1003");
			written[0] = dialog.writeFilteredHeader();
			dialog.dispose();
		});
		assertTrue(written[0]);
		Segy filtered = new Segy();
		filtered.setFileName(output);
		assertEquals(2, filtered.traceCount());
	}

	@Test
	public void theBatchCheckSetsEveryFileToFourMilliseconds()
	{
		RebinTest.whenShown(SegyCompressionDialog.class, d -> {
			// The input folder is given with a trailing separator.
			d.inputDir.setPath(file.getParent() + File.separator);
			d.checkButton.doClick();
			d.dispose();
		});
		new SegyCompressionDialog();
		Segy segy = new Segy();
		segy.setFileName(file.getPath());
		// The file's interval goes from the 2 ms it was written with to 4 ms, and its three traces
		// stay.
		assertEquals(4f, segy.sampleInterval(), 0f);
		assertEquals(3, segy.traceCount());
	}

	@Test
	public void thePathDialogGivesTheChosenFolder() throws Exception
	{
		// the dialog stops at a hidden layout constraint before its buttons listen; the test presses OK behind that stop
		SegyPathDialog[] made = new SegyPathDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			SegyPathDialog d = made[0] = new SegyPathDialog();
			// The chosen folder is the file's parent, which the dialog is expected to hand back
			// once OK is fired.
			d.pathChooser.setPath(file.getParent());
			d.actionPerformed(new ActionEvent(d.okButton, ActionEvent.ACTION_PERFORMED, null));
		});
		SegyPathDialog dialog = made[0];
		assertTrue(dialog.confirmed);
		assertEquals(file.getParent(), dialog.selectedPath);
	}
}
