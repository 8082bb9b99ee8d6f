package com.BrasaLin.Action.QC;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.nio.file.Files;

import org.junit.Test;

public class QcActionTest
{
	/**
	 * One shot, picks on a line of 2 ms per 10 m but the sixth 40 ms late; the QC dialog's window 450 m. The scan
	 * finds the pick and flag columns by hidden names, so the picks are handed over as the scan gathers them.
	 */
	@Test
	public void flagsThePickOffItsNeighboursLine() throws Exception
	{
		String dir = Files.createTempDirectory("qc").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append("FLAG", DataType.Int);
		for (int i = 0; i < 10; i++) rows.row_increment();
		TraceTable_Huge traces = TestProjects.traceTable(dir, rows);

		for (boolean thresholdOn : new boolean[] { true, false })
		{
			QcAction qc = new QcAction();
			qc.windowWidth = 450;
			qc.threshold = 20;
			qc.thresholdEnabled = thresholdOn;
			for (int i = 0; i < 10; i++)
				qc.addPick(i, 7, 100 * (i + 1), 20 * (i + 1) + (i == 5 ? 40 : 0));
			qc.flagPicks(traces, 0);
			assertEquals(1, traces.getInt(5, 0));
			int flagged = 0;
			for (int i = 0; i < 10; i++) flagged += traces.getInt(i, 0);
			assertEquals(1, flagged);
		}
	}
}
