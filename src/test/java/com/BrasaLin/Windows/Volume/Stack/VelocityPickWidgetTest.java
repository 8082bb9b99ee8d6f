package com.BrasaLin.Windows.Volume.Stack;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class VelocityPickWidgetTest
{
	@Rule
	public KeptState kept = new KeptState();

	// With the widget on, each trace takes the inverse-distance-squared mean of the pick table's rows at its x, y: the
	// value column, the pick time and the pick made of it at the offset shift and velocity. The pick table's x, y and
	// time columns are one hidden name (the literal "") in the code, so the table holds them as one column; the table is
	// handed on as the database read would hand it. Header names: placeholders s.. of their slots.
	@Test
	public void picksAreInterpolatedFromTheNearestRows() throws Exception
	{
		Table_Memory picks = new Table_Memory();
		picks.column_append("", DataType.Double);
		picks.column_append("v", DataType.Double);
		double[][] rows = { { 10, 5 }, { 1000, 7 } };
		for (double[] row : rows)
		{
			int r = picks.row_increment();
			picks.putDouble(r, 0, row[0]);
			picks.putDouble(r, 1, row[1]);
		}
		Ensemble ensemble = new Ensemble();
		for (int slot : new int[] { 0, 4, 5, 7, 20, 21, 25 }) kept.table(VelocityPickWidget.class, "lookupStrings")[slot] = "s" + slot;
		int x = ensemble.dictionary().addEntry("s25", "s20", DataType.Double);
		int y = ensemble.dictionary().addEntry("s25", "s21", DataType.Double);
		ensemble.dictionary().addEntry("s25", "s4", DataType.Double);
		ensemble.dictionary().addEntry("s25", "s5", DataType.Double);
		Column_Abstract header = ensemble.addTrace().header();
		header.putDouble(x, 10);
		header.putDouble(y, 10);
		VelocityPickWidget[] made = new VelocityPickWidget[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new VelocityPickWidget();
			made[0].enableCheckBox.setSelected(true);
		});
		VelocityPickWidget widget = made[0];
		kept.set(widget, "pickTable", picks);
		kept.set(widget, "valueColumnName", "v");
		widget.applyInterpolatedPicks(ensemble, "pick");

		double near = 1, far = 1 / Math.pow(1 + 2 * 990.0 * 990.0, 2), sum = near + far + 1e-60;
		double time = (10 * near + 1000 * far) / sum;
		assertEquals((5 * near + 7 * far) / sum, header.getFloat(ensemble.dictionary().getEntryIndex("s25", "v")), 1e-5);
		assertEquals(time, header.getFloat(ensemble.dictionary().getEntryIndex("s25", "s7")), 1e-5);
		double pick = widget.offsetSlider.getDoubleValue() - 2000.0 * time / widget.velocitySlider.getDoubleValue();
		assertEquals(pick, header.getFloat(ensemble.dictionary().getEntryIndex("s0", "pick")), 1e-3);
	}
}
