/*
 * Smooths one float column of the project's trace table in place: smooth asks the user which Float
 * column to use, replaces each inner pick by the median of itself and its two neighbouring rows,
 * saves the table and broadcasts PicksChanged so views reload. median is the three-value helper it
 * relies on.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/** Takes the spikes out of a pick column: each pick becomes the median of it and the picks of the traces beside it. */
public class PickSmoother {

	public void smooth() {
		try {
			ITraceTable table = RefractionSession.getInstance().getProject().traceTable();
			ArrayList<String> names = new ArrayList<String>();
			for (int c = 0; c < table.column_count(); c++)
				if (table.column_type(c) == DataType.Float) names.add(table.column_name(c));
			// Only Float columns are offered; a cancelled dialog returns null and nothing is
			// changed.
			Object name = JOptionPane.showInputDialog(null, null, null, JOptionPane.QUESTION_MESSAGE, null, names.toArray(), null);
			if (name == null) return;
			int c = table.column_indexOfColumn((String) name);
			float before = table.getFloat(0, c);
			// The first and last rows are never rewritten, since each inner row needs a row on
			// both sides.
			for (long r = 1; r + 1 < table.rowCount(); r++) {
				float current = table.getFloat(r, c), after = table.getFloat(r + 1, c);
				// A pick is smoothed only when it and both neighbours are positive, so a zero or
				// negative value (no pick) is neither changed nor used.
				if (current > 0 && before > 0 && after > 0) table.putFloat(r, c, median(before, current, after));
				// before takes the value read before any write, so every median uses original
				// neighbours, never already smoothed ones.
				before = current;
			}
			table.saveCurrentSection();
			Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Example median(3, 9, 5): min(3, 9) = 3, max(3, 9) = 9, min(9, 5) = 5, and max(3, 5) = 5.
	 */
	static float median(float a, float b, float c) {
		return Math.max(Math.min(a, b), Math.min(Math.max(a, b), c));
	}
}
