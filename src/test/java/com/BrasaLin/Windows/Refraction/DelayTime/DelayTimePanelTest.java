package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class DelayTimePanelTest
	{
	@Rule
	public KeptState kept = new KeptState();

	// the traces chart places the project's traces by their shot and receiver: shot 1 at (100, 200) to receivers 2
	// at (400, 200) and 3 at (200, 200), offsets 300 and 100; with delay times on, past the crossover at 100 each
	// time is the offset at 2000 m/s plus the shot's and receiver's DT1 (10 and 20 or 30 ms)
	@Test
	public void chartShowsTheProjectsTracesAtTheirOffsets() throws Exception
		{
		kept.set(SharedApplicationData.class, "delayTimesOn", true);
		String dir = Files.createTempDirectory("chart").toString();
		TestProjects.traceTable(dir, TestProjects.rows(new String[] { "shot", "receiver" }, new DataType[] { DataType.Int, DataType.Int },
			new double[][] { { 1, 2 }, { 1, 3 } }));
		RefractionSession session = new RefractionSession(dir, false);
		kept.set(RefractionSession.class, "instance", session);
		double[][] stations = { { 1, 100, 10 }, { 2, 400, 20 }, { 3, 200, 30 } };
		for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			{
			table.column_append("ID", DataType.Int);
			table.column_append(Tools_Ensemble.keyX, DataType.Double);
			table.column_append(Tools_Ensemble.keyY, DataType.Double);
			table.column_append("DT1", DataType.Double);
			table.column_append("Vel1", DataType.Double);
			for (int i = table == session.shotTable() ? 0 : 1; i < (table == session.shotTable() ? 1 : 3); i++)
				{
				int row = table.row_increment();
				table.putInt(row, 0, (int) stations[i][0]);
				table.putDouble(row, 1, stations[i][1]);
				table.putDouble(row, 2, 200);
				table.putDouble(row, 3, stations[i][2]);
				table.putDouble(row, 4, 2000);
				}
			}
		// the model on file in the project folder, which the editor and the session's delay-time calculator load
		Files.write(Paths.get(dir, "DelayModel"), "250 200 100 400\n".getBytes());
		DelayModel model = new DelayModel();
		model.loadFromFile(session.getDelayTimeCalculator().getProjectPath());
		DelayTimePanel[] made = new DelayTimePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new DelayTimePanel(model, DelayTimePanel.DelayTimePanelConfig.Traces);
			made[0].selectPoint(0);
		});
		assertEquals(2, made[0].points.size());
		assertEquals(300, made[0].points.get(0)[0], 1e-9);
		assertEquals(100, made[0].points.get(1)[0], 1e-9);
		assertEquals(180, made[0].points.get(0)[1], 1e-3);
		assertEquals(90, made[0].points.get(1)[1], 1e-3);
		}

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
		panel.clearSelection();
		assertArrayEquals(new double[] { 300, 150 }, model.getCrossovers(0), 0);
		assertFalse(model.isValid());
		}
	}
