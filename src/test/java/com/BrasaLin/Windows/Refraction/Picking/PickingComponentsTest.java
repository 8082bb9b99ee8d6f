/*
 * Exercises the picking screens without showing them. In the first test, a shot picked on the plot
 * loads its gather into the results and batch screens, and a batch offset range enables picking on
 * part of that gather. The second checks that the grouping widget regroups before its listeners
 * hear, and the third that the pick-plane widget finishes a plane switch while its third mode is
 * chosen. The first test installs its own session.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Test;

public class PickingComponentsTest
{
	/**
	 * The session current when the test object is built, put back after each test because the
	 * first test replaces it.
	 */
	RefractionSession open = RefractionSession.getInstance();

	@After
	public void reopen() { RefractionSession.setInstance(open); }

	/**
	 * The plot, results and batch items' screens: a shot picked on the map (row 1 of the shot table: shot 2, 4 traces)
	 * reaches the other two, and the batch range selects its traces.
	 */
	@Test
	public void aShotPickedOnThePlotReachesTheResultsAndBatchScreens() throws Exception
	{
		String dir = Files.createTempDirectory("gathers").toString();
		Table_Memory rows = new Table_Memory();
		rows.column_append("shot", DataType.Int);
		rows.column_append("OFFSET", DataType.Float);
		for (int i = 0; i < 6; i++)
		{
			int r = rows.row_increment();
			// Rows 0 and 1 belong to shot 1 at offsets 0 and 100; rows 2 to 5 belong to shot 2 at
			// offsets 0, 100, 200 and 300.
			rows.putInt(r, 0, i < 2 ? 1 : 2);
			rows.putDouble(r, 1, 100 * (i < 2 ? i : i - 2));
		}
		TestProjects.traceTable(dir, rows);
		RefractionSession session = new RefractionSession(dir, false);
		session.shotTable().column_append("ID", DataType.Int);
		// The shot table's rows 0 and 1 get IDs 1 and 2, so row 1 picked below is shot 2 with its
		// four traces.
		for (int shot = 1; shot <= 2; shot++)
			session.shotTable().putInt(session.shotTable().row_increment(), 0, shot);
		RefractionSession.setInstance(session);

		PlotComponent plot = new PlotComponent();
		ResultsComponent results = new ResultsComponent();
		BatchComponent batch = new BatchComponent();
		plot.onShotPicked(1);
		assertEquals(4, results.ensemble.traceCount());
		assertEquals(4, batch.ensemble.traceCount());

		// With the range 0 to 150, trace 1 (offset 100) falls inside and trace 2 (offset 200)
		// falls outside.
		batch.setRangeSelection(batch.ensemble.dictionary().getEntry(0).group, "OFFSET", 0, 150, true);
		assertTrue(batch.ensemble.trace(1).paintInfo.pickEnabled);
		assertFalse(batch.ensemble.trace(2).paintInfo.pickEnabled);
	}

	/** A header picked in the grouping widget regroups the traces before its listeners hear of it. */
	@Test
	public void aHeaderPickedForGroupingRegroupsBeforeTheListenersHear() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int ffid = ensemble.dictionary().addEntry("Trace", "FFID", DataType.Int);
		int channel = ensemble.dictionary().addEntry("Trace", "Channel", DataType.Int);
		for (int t = 0; t < 4; t++)
		{
			// FFIDs run 1, 1, 2, 2, which gives two groups; the channels 0 to 3 are all different,
			// so grouping by channel gives four.
			ensemble.addTrace().header().putInt(ffid, 1 + t / 2);
			ensemble.trace(t).header().putInt(channel, t);
		}
		EnsembleGroupingWidget widget = new EnsembleGroupingWidget();
		widget.setEnsemble(ensemble);
		assertEquals(2, widget.getGroupManager().groups.size());

		int[] heard = { -1 };
		// The listener records the group count at the moment it is notified, so hearing 4 shows
		// the regrouping came first.
		widget.getBroadcaster().addListener((sender, param) -> heard[0] = widget.getGroupManager().groups.size());
		ArrayList<JComboBox<?>> combos = new ArrayList<JComboBox<?>>();
		findCombos(widget.headerPicker, combos);
		// The second combo box in depth-first component order is the one this test picks the
		// header from.
		combos.get(1).setSelectedItem("Channel");
		assertEquals(4, heard[0]);
	}

	/** Switching the map to receivers while selection mode (the third mode) is chosen finishes the switch. */
	@Test
	public void switchingThePickPlaneInSelectionModeFinishesTheSwitch()
	{
		PickPlaneWidget widget = new PickPlaneWidget(null);
		// The combo is refilled with three items so that index 2, the third mode, exists to
		// select.
		widget.modeCombo.removeAllItems();
		for (String mode : new String[] { "Pick", "Polygon", "Select" })
			widget.modeCombo.addItem(mode);
		widget.modeCombo.setSelectedIndex(2);

		widget.setPickPlane(PickPlaneEnum.Receiver);
		assertEquals(3, widget.modeCombo.getItemCount());
		// The updating flag being false again shows the switch ran to its end.
		assertFalse(widget.updating);
	}

	/**
	 * Walks the tree depth first, adding each combo box without looking inside it and descending
	 * into every other container.
	 */
	static void findCombos(Container parent, ArrayList<JComboBox<?>> combos)
	{
		for (Component c : parent.getComponents())
			if (c instanceof JComboBox)
				combos.add((JComboBox<?>) c);
			else if (c instanceof Container)
				findCombos((Container) c, combos);
	}
}
