package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.GLI.VelocityLayer;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.TestProjects;
import com.BrasaLin.Windows.ScreenTabs;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuBar;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class HybridGliMenuTest
{
	@Rule
	public KeptState kept = new KeptState();

	// a new hybrid model keeps the delay-time model; the hybrid screen lists it, takes its delay model back and shifts
	// a typed shot's trace, placed by the shot and receiver tables, by the GLI delays at source and receiver and the
	// refractor's offset time (300 m past a 150 m crossover), which either convention removes
	@Test
	public void newModelIsListedAndShiftsByGliAndDelayModel() throws Exception
	{
		String project = Files.createTempDirectory("hybrid").toString();
		// trace table: shot 1 to receiver 2; the shot at (100, 200), the receiver at (400, 200)
		TestProjects.traceTable(project, TestProjects.rows(new String[] { "shot", "receiver" }, new DataType[] { DataType.Int, DataType.Int },
			new double[][] { { 1, 2 } }));
		Ensemble samples = new Ensemble();
		samples.addTrace().data().insertArray(new float[10], 10);
		TestProjects.compressedTraces(new File(project), samples, 10);
		RefractionSession session = new RefractionSession(project, false);
		for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
		{
			table.column_append("ID", DataType.Int);
			table.column_append(Tools_Ensemble.keyX, DataType.Double);
			table.column_append(Tools_Ensemble.keyY, DataType.Double);
			int row = table.row_increment();
			table.putInt(row, 0, table == session.shotTable() ? 1 : 2);
			table.putDouble(row, 1, table == session.shotTable() ? 100 : 400);
			table.putDouble(row, 2, 200);
		}
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(session);
		kept.keep(SharedApplicationData.singleton(), "componentManager");
		ScreenTabs tabs = ScreenTabs.install();
		File delays = new File(project, "delays.txt");
		Files.write(delays.toPath(), "0 0 150\n".getBytes());
		session.getHybridGli().getDelayModel().loadFromFile(delays.getPath());

		HybridGliAction action = new HybridGliAction();
		action.modelName = "h1";
		session.runAction(action);
		File model = HybridGliAction.modelFile(new File(project, "h1").getPath());
		for (int i = 0; i < 100 && !model.isFile(); i++) Thread.sleep(50);
		Files.write(delays.toPath(), new byte[0]);
		session.getHybridGli().getDelayModel().loadFromFile(delays.getPath());

		HybridGliMenu menu = new HybridGliMenu(new JMenuBar());
		SwingUtilities.invokeAndWait(() -> menu.openItem.doClick());
		HybridGliPanel screen = (HybridGliPanel) tabs.screen;
		assertEquals(1, screen.modelList.getItemCount());
		SwingUtilities.invokeAndWait(() -> screen.modelList.setSelectedItem("h1"));
		assertEquals(1, session.getHybridGli().getDelayModel().getCount());

		// 10 m at 500 m/s over 2000 m/s: 15 ms delay at each end (as in VelocityModelTest)
		double intercept = 20.0 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 2000.0 / 2000.0) * 1000.0;
		VelocityLayer layer = session.getVelocityLayer();
		layer.selectModel(100, 200, 0, 300);
		layer.getModel().setPicks(new double[] {400, 300, 200}, new double[] {intercept + 200, intercept + 150, intercept + 100}, false);
		layer.getModel().setPicks(new double[] {-50, 0, 50}, new double[] {100, 0, 100}, false);
		layer.commitModel();

		SwingUtilities.invokeAndWait(() -> {
			screen.shotField.setText("1");
			screen.shotField.postActionEvent();
		});
		assertEquals(-30 - 150, screen.ensemble.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3);
		// the other convention adds the delays back; the offset time is removed again
		session.getHybridGli().applyTimeShifts(screen.ensemble, true, false, false, false);
		assertEquals(-30 - 150 + 30 - 150, screen.ensemble.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3);
	}

	// with no project open the open item shows the screen, with no models
	@Test
	public void opensEmptyWithNoProjectOpen() throws Exception
	{
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(null);
		kept.keep(SharedApplicationData.singleton(), "componentManager");
		ScreenTabs tabs = ScreenTabs.install();
		HybridGliMenu menu = new HybridGliMenu(new JMenuBar());
		SwingUtilities.invokeAndWait(() -> menu.openItem.doClick());
		assertEquals(0, ((HybridGliPanel) tabs.screen).modelList.getItemCount());
	}

	// a second shot typed in the field replaces the first one's traces
	@Test
	public void secondShotReplacesTheFirst() throws Exception
	{
		kept.keep(RefractionSession.class, "instance");
		TestProjects.twoShotProject();
		HybridGliPanel[] screen = new HybridGliPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			screen[0] = new HybridGliPanel();
			screen[0].shotField.setText("1");
			screen[0].shotField.postActionEvent();
			screen[0].shotField.setText("2");
			screen[0].shotField.postActionEvent();
		});
		assertEquals(2, screen[0].ensemble.traceCount());
	}
}
