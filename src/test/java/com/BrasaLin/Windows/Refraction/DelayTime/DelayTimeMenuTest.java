package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyExporter;
import com.BrasaLin.Refraction.DelayTime.DelayModeChoice;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The delay-time menu's items, each through its handler, on a project made in a temp folder: a delay model of two
// refractors and a shot table of two stations.
public class DelayTimeMenuTest
	{
	/** Stands in for the main window's tabs: makes the panel of the class name and keeps the last one. */
	static class Tabs implements IComponentManager
		{
		Object last;
		public Object showAndLockComponent(String className, String title, String toolTip)
			{
			try { return last = Class.forName(className).getDeclaredConstructor().newInstance(); }
			catch (Exception e) { throw new RuntimeException(e); }
			}
		public void showComponent(String className, String title, String toolTip, boolean flag) { showAndLockComponent(className, title, toolTip); }
		public void closeSelectedComponent() {}
		public void closeAllComponents() {}
		public void closeLeftSelectedComponent() {}
		public void closeRightSelectedComponent() {}
		public void closeAllLeftComponents() {}
		public void closeAllRightComponents() {}
		}

	RefractionSession before;
	Tabs tabs = new Tabs();
	DelayTimeMenu menu;

	@Before
	public void project() throws Exception
		{
		before = RefractionSession.getInstance();
		File dir = Files.createTempDirectory("delay").toFile();
		Files.write(new File(dir, "DelayModel").toPath(), "0 0 100 400\n".getBytes());
		RefractionSession session = new RefractionSession(dir.getPath(), false);
		Table_Abstract shots = session.shotTable();
		shots.column_append("ID", DataType.Int);
		shots.column_append("DT2", DataType.Double);
		for (int i = 0; i < 2; i++) shots.putInt(shots.row_increment(), 0, 11 + i);
		RefractionSession.setInstance(session);
		SharedApplicationData.singleton().setComponentManager(tabs);
		menu = new DelayTimeMenu(new JMenuBar());
		}

	@After
	public void restore() { RefractionSession.setInstance(before); }

	// statics screen: the Shots button brings the shot stations (id = station) and the model's refractor
	@Test
	public void staticsScreenLoadsTheStationsOfTheSideItApplies()
		{
		menu.settingsItem.doClick();
		DelayTimeStatics statics = (DelayTimeStatics) tabs.last;
		statics.actionPerformed(new ActionEvent(statics.shotButton, 0, null));
		assertEquals(2, statics.ensemble.traceCount());
		assertEquals(12, statics.ensemble.trace(1).id);
		assertEquals(2, statics.staticsName);
		}

	// export: queues the delay-time SEG-Y export on the session
	@Test
	public void exportQueuesTheSegyExport()
		{
		menu.exportItem.doClick();
		ExportComponent export = (ExportComponent) tabs.last;
		export.exportButton.doClick();
		assertTrue(RefractionSession.getInstance().getActionQueue().get(0) instanceof DelayTimeSegyExporter);
		}

	// setup: the wizard of the five setup pages
	@Test
	public void configOpensTheSetupWizard()
		{
		menu.configItem.doClick();
		ConfigComponent config = (ConfigComponent) tabs.last;
		config.getWizard().setModal(false);
		config.setupButton.doClick();
		try { assertTrue(config.getWizard().isShowing()); }
		finally { config.getWizard().dispose(); }
		}

	// help names the session's delay mode; the legend a line a layer of the model
	@Test
	public void helpAndLegendShowTheSessionsDelayTimeSetup()
		{
		RefractionSession.getInstance().setDelayMode(DelayModeChoice.DelayMode.JustUseUpholeTime);
		menu.helpItem.doClick();
		JEditorPane text = (JEditorPane) ((JScrollPane) ((HelpComponent) tabs.last).getComponent(0)).getViewport().getView();
		assertTrue(text.getText().contains("<b>JustUseUpholeTime</b>"));
		menu.legend.refresh();
		assertEquals(3, menu.legend.getItemCount());
		}

	// the toggle: station delay times reach the gathers only while it is on
	@Test
	public void toggleGatesTheDelayTimesOfTheGathers() throws Exception
		{
		Ensemble gather = new Ensemble();
		int station = gather.dictionary().addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyStation, DataType.Int);
		gather.addTrace().header().putInt(station, 12);
		boolean on = SharedApplicationData.j;
		try
			{
			SharedApplicationData.j = false;
			RefractionSession.getInstance().getDelayTimeCalculator().solve(gather);
			assertFalse(gather.dictionary().containsEntry(Tools_Ensemble.groupSource, "DT2"));
			menu.enabledCheckBox.doClick();
			assertTrue(SharedApplicationData.j);
			RefractionSession.getInstance().getDelayTimeCalculator().solve(gather);
			assertTrue(gather.dictionary().containsEntry(Tools_Ensemble.groupSource, "DT2"));
			}
		finally { SharedApplicationData.j = on; }
		}
	}
