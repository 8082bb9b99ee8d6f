package com.BrasaLin.Windows.Volume.Stack;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.JDBC.RecordingDatabase;
import com.BrasaLin.Math.SurfaceInterpolator;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class VelocityPickWidgetTest
{
	@Rule
	public KeptState kept = new KeptState();

	// The pick table as the database read hands it: x, y and time are one hidden name (the literal "") in the code, so
	// the table holds them as one column, then the value column "v".
	static Table_Memory picks() throws Exception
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
		return picks;
	}

	// An ensemble of one trace at x = y = 10 (header names: placeholders s.. of their slots).
	Ensemble ensemble() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		for (int slot : new int[] { 0, 4, 5, 7, 20, 21, 25 }) kept.table(VelocityPickWidget.class, "lookupStrings")[slot] = "s" + slot;
		int x = ensemble.dictionary().addEntry("s25", "s20", DataType.Double);
		int y = ensemble.dictionary().addEntry("s25", "s21", DataType.Double);
		ensemble.dictionary().addEntry("s25", "s4", DataType.Double);
		ensemble.dictionary().addEntry("s25", "s5", DataType.Double);
		Column_Abstract header = ensemble.addTrace().header();
		header.putDouble(x, 10);
		header.putDouble(y, 10);
		return ensemble;
	}

	// The widget, switched on, its value column list holding "v".
	static VelocityPickWidget widget() throws Exception
	{
		VelocityPickWidget[] made = new VelocityPickWidget[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new VelocityPickWidget();
			made[0].enableCheckBox.setSelected(true);
			made[0].thirdColumnCombo.setStringArray(new ArrayList<>(List.of("v")));
		});
		return made[0];
	}

	// Each trace takes the inverse-distance-squared mean of the pick table's rows at its x, y: the value column, the
	// pick time and the pick made of it at the offset shift and velocity.
	static void assertInterpolated(VelocityPickWidget widget, Ensemble ensemble) throws Exception
	{
		Column_Abstract header = ensemble.trace(0).header();
		double near = 1, far = 1 / Math.pow(1 + 2 * 990.0 * 990.0, 2), sum = near + far + 1e-60;
		double time = (10 * near + 1000 * far) / sum;
		assertEquals((5 * near + 7 * far) / sum, header.getFloat(ensemble.dictionary().getEntryIndex("s25", "v")), 1e-5);
		assertEquals(time, header.getFloat(ensemble.dictionary().getEntryIndex("s25", "s7")), 1e-5);
		double pick = widget.offsetSlider.getDoubleValue() - 2000.0 * time / widget.velocitySlider.getDoubleValue();
		assertEquals(pick, header.getFloat(ensemble.dictionary().getEntryIndex("s0", "pick")), 1e-3);
	}

	// With the widget on and the pick table loaded (with its interpolator) for the selections, the picks are
	// interpolated from it.
	@Test
	public void picksAreInterpolatedFromTheNearestRows() throws Exception
	{
		Ensemble ensemble = ensemble();
		VelocityPickWidget widget = widget();
		kept.set(widget, "pickTable", picks());
		kept.set(widget, "valueColumnName", "v");
		kept.set(widget, "interpolator", new SurfaceInterpolator());
		widget.applyInterpolatedPicks(ensemble, "pick");
		assertInterpolated(widget, ensemble);
	}

	// With no pick table loaded yet (no velocity correction ran), the widget reads it from the project database for the
	// current selections and interpolates from it.
	@Test
	public void picksReadThePickTableWhenNoneIsLoaded() throws Exception
	{
		RefractionSession before = RefractionSession.getInstance();
		RefractionSession session = new RefractionSession(Files.createTempDirectory("vel").toString(), false);
		kept.set(session, "database", RecordingDatabase.create(new ArrayList<>(), picks()));
		Ensemble ensemble = ensemble();
		VelocityPickWidget widget = widget();
		try
		{
			RefractionSession.setInstance(session);
			widget.applyInterpolatedPicks(ensemble, "pick");
		}
		finally { RefractionSession.setInstance(before); }
		assertInterpolated(widget, ensemble);
	}
}
