package com.BrasaLin.Data.TraceTable;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.nio.file.Files;

import org.junit.Test;

public class TravelTimeModelTest
{
	/**
	 * The picking menu's sweep (start 2000, step 1000, end 3000 m/s: one step) over four shots: the first two take
	 * 2000 m/s, the last two 3000. The scan finds the pick column by a hidden name, so the model is handed each row
	 * as the scan hands it on.
	 */
	@Test
	public void eachHalfOfTheShotsTakesItsVelocityOfTheSweep() throws Exception
	{
		String dir = Files.createTempDirectory("sweep").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append("PICK", DataType.Float);
		for (int i = 0; i < 4; i++) rows.row_increment();
		TraceTable_Huge traces = TestProjects.traceTable(dir, rows);

		TravelTimeModel model = new TravelTimeModel();
		model.startVelocity = 2000;
		model.stepVelocity = 1000;
		model.stepCount = (3000 - 2000) / 1000.0;
		model.traceTable = traces;
		model.shotTable = rows;
		model.pickColumn = 0;
		model.offsetValue = 600;
		for (model.rowCursor = 0; model.rowCursor < 4; model.rowCursor++)
		{
			model.shotRowValue = (int) model.rowCursor;
			model.processRow();
		}
		assertEquals(300f, traces.getFloat(1, 0), 0.01f);
		assertEquals(200f, traces.getFloat(2, 0), 0.01f);
	}
}
