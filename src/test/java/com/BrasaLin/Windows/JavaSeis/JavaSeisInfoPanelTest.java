/*
 * Writes a minimal JavaSeis FileProperties.xml into a temp directory, points the panel's file
 * selector at it and fires the selector's listener directly. It then checks what the panel fills
 * from that metadata: the summary rows, the axis table, the third-axis combo with one item per
 * position along that axis, its label, and the trace-property table. A display is needed, so the
 * test is skipped on a headless JVM.
 */
package com.BrasaLin.Windows.JavaSeis;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.table.TableModel;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class JavaSeisInfoPanelTest
{
	/**
	 * Three axes of lengths 500, 48 and 4 (TIME, CHANNEL, SOURCE), each with logical and physical
	 * origins and deltas, plus two trace properties, SOURCE and OFFSET.
	 */
	private static final String PROPERTIES = "<parset name=\"JavaSeis Metadata\">\n"
		+ "<parset name=\"FileProperties\">\n"
		+ "<par name=\"DataDimensions\">3</par><par name=\"AxisLabels\">TIME CHANNEL SOURCE</par>\n"
		+ "<par name=\"AxisUnits\">ms m m</par><par name=\"AxisDomains\">time space space</par>\n"
		+ "<par name=\"AxisLengths\">500 48 4</par><par name=\"LogicalOrigins\">0 1 101</par>\n"
		+ "<par name=\"LogicalDeltas\">1 1 2</par><par name=\"PhysicalOrigins\">0 0 1000</par>\n"
		+ "<par name=\"PhysicalDeltas\">2 25 50</par><par name=\"DataType\">CMP</par>\n"
		+ "<par name=\"TraceFormat\">FLOAT</par><par name=\"ByteOrder\">LITTLE_ENDIAN</par>\n"
		+ "</parset>\n<parset name=\"TraceProperties\">\n"
		+ "<parset name=\"entry_0\"><par name=\"label\">SOURCE</par><par name=\"description\">source number</par>"
		+ "<par name=\"format\">INTEGER</par><par name=\"count\">1</par><par name=\"offset\">0</par></parset>\n"
		+ "<parset name=\"entry_1\"><par name=\"label\">OFFSET</par><par name=\"description\">offset</par>"
		+ "<par name=\"format\">FLOAT</par><par name=\"count\">1</par><par name=\"offset\">4</par></parset>\n"
		+ "</parset>\n</parset>\n";

	@Rule
	public KeptState kept = new KeptState();

	@Test
	public void choosingADatasetShowsItsSizesAxesAndTraceProperties() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the hidden table and column names, and the axis item format "logical (physical)"
		String[] s = kept.names(JavaSeisInfoPanel.class, "stringTable");
		s[10] = s[34] = "%d (%.1f)";

		File dataset = Files.createTempDirectory("dataset.js").toFile();
		Files.write(new File(dataset, "FileProperties.xml").toPath(), PROPERTIES.getBytes());
		JavaSeisInfoPanel panel = new JavaSeisInfoPanel();
		panel.fileSelector.setPath(dataset.getPath());
		panel.handleGenericObjectListener(panel.fileSelector, null);

		TableModel summary = panel.summaryTable.getModel();
		// Column 1 in row order: the axis lengths from the last axis to the first, then the
		// dimension count, the byte order, the data type and the trace format.
		String[] expected = { "4", "48", "500", "3", "LITTLE_ENDIAN", "CMP", "FLOAT" };
		assertEquals(expected.length, summary.getRowCount());
		for (int r = 0; r < expected.length; r++) assertEquals(expected[r], summary.getValueAt(r, 1));
		assertEquals("CHANNEL", panel.axisTable.getModel().getValueAt(1, 2));
		// Four items, one per position along the third axis, whose length is 4.
		assertEquals(4, panel.thirdAxisCombo.getItemCount());
		// Trace for item 3: logical 101 + 3 * 2 = 107 and physical 1000 + 3 * 50 = 1150.0, printed
		// with the "%d (%.1f)" format set above.
		assertEquals("107 (1150.0)", panel.thirdAxisCombo.getItemAt(3));
		assertEquals("SOURCE", panel.thirdAxisLabel.getText());
		assertEquals("OFFSET", panel.tracePropertiesTable.getModel().getValueAt(1, 3));
	}
}
