package com.BrasaLin.Data.TraceTable;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.nio.file.Files;

import org.junit.Test;

/**
 * The scans behind the picking menu's pick-column items. Each scan finds its geometry columns by hidden names, so
 * the rows are handed to it as the scan hands them on.
 */
public class PickScannersTest
{
	static TraceTable_Huge picks(float... values) throws Exception
	{
		Table_Memory rows = new Table_Memory();
		rows.column_append("FB", DataType.Float);
		for (float v : values) rows.putDouble(rows.row_increment(), 0, v);
		TraceTable_Huge traces = TestProjects.traceTable(Files.createTempDirectory("scan").toString(), rows);
		return traces;
	}

	static void scanRows(AbstractTraceScanner scan, TraceTable_Huge traces) throws Exception
	{
		scan.traceTable = traces;
		for (scan.rowCursor = 0; scan.rowCursor < traces.rowCount(); scan.rowCursor++) scan.processRow();
	}

	/** Pick columns (first-break clear dialog): the pick column copied into a new one, shifted; missing picks stay missing. */
	@Test
	public void thePickColumnsDialogCopiesPicksWithTheOffset() throws Exception
	{
		TraceTable_Huge traces = picks(120f, 0f, 80f);
		PickCalculator copy = new PickCalculator(traces, "FB", "FB2", false, 0, false, -1, 0f);
		copy.offset = 5f;
		scanRows(copy, traces);
		int to = traces.column_indexOfColumn("FB2");
		assertEquals(125f, traces.getFloat(0, to), 0f);
		assertEquals(-9999f, traces.getFloat(1, to), 0f);
		assertEquals(85f, traces.getFloat(2, to), 0f);
	}

	/** Pick editor: with its check box on, the picks outside min..max are cleared; off, those inside. */
	@Test
	public void thePickEditorClearsThePicksOnOneSideOfItsRange() throws Exception
	{
		for (boolean keepInside : new boolean[] { true, false })
		{
			TraceTable_Huge traces = picks(50f, 150f, 250f);
			TraceTableColumnScanner editor = new TraceTableColumnScanner();
			editor.nullValue = -9999f;
			editor.columnIndex = 0;
			editor.minValue = 100;
			editor.maxValue = 200;
			editor.checkBoxSelected = keepInside;
			scanRows(editor, traces);
			assertEquals(keepInside ? -9999f : 50f, traces.getFloat(0, 0), 0f);
			assertEquals(keepInside ? 150f : -9999f, traces.getFloat(1, 0), 0f);
		}
	}
}
