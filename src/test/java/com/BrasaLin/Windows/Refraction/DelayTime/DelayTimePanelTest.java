package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.TestProjects;

import org.junit.Test;

public class DelayTimePanelTest
	{
	// the model editor of the delay-time chart: crossovers typed in the table or clicked in the chart
	@Test
	public void setsTheCrossoversOfTheChosenControlPoint() throws Exception
		{
		DelayModel model = TestProjects.loadDelayModel(new DelayModel(), "0 0 100 400\n1000 0 200\n");
		DelayTimePanel panel = new DelayTimePanel(model, DelayTimePanel.DelayTimePanelConfig.Picks);
		assertFalse(model.isValid());

		panel.selectPoint(1);
		panel.setCrossover(700);
		assertArrayEquals(new double[] { 200, 700 }, model.getCrossovers(1), 0);
		assertTrue(model.isValid());

		panel.selectPoint(0);
		panel.setCrossover(350);
		assertArrayEquals(new double[] { 100, 350 }, model.getCrossovers(0), 0);

		panel.table.setValueAt("300 150", 0, 3);
		panel.applyChanges();
		assertArrayEquals(new double[] { 300, 150 }, model.getCrossovers(0), 0);
		assertFalse(model.isValid());
		}
	}
