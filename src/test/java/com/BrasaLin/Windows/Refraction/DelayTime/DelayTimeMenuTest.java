package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyExporter;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.DelayTime.DelayModeChoice;
import com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.RebinTest;
import com.BrasaLin.Windows.ScreenTabs;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

// The delay-time menu's items, each through its handler, on a project made in a temp folder: a delay model of two
// refractors and a shot table of two stations.
public class DelayTimeMenuTest
	{
	@Rule
	public KeptState kept = new KeptState();

	RefractionSession before;
	ScreenTabs tabs;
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
		for (String name : new String[] { "DT0", "DT2", "Elev0", "Elev1" }) shots.column_append(name, DataType.Double);
		for (int i = 0; i < 2; i++)
			{
			int r = shots.row_increment();
			shots.putInt(r, 0, 11 + i);
			shots.putDouble(r, 1, 8);
			shots.putDouble(r, 2, 20);
			shots.putDouble(r, 3, 110);
			shots.putDouble(r, 4, 100);
			}
		RefractionSession.setInstance(session);
		kept.keep(SharedApplicationData.singleton(), "componentManager");
		tabs = ScreenTabs.install();
		menu = new DelayTimeMenu(new JMenuBar());
		}

	@After
	public void restore() { RefractionSession.setInstance(before); }

	// statics screen: the Shots button brings the shot stations (id = station) and the model's refractor
	@Test
	public void staticsScreenLoadsTheStationsOfTheSideItApplies() throws Exception
		{
		DelayTimeStatics[] shown = new DelayTimeStatics[1];
		SwingUtilities.invokeAndWait(() -> {
			menu.settingsItem.doClick();
			DelayTimeStatics statics = shown[0] = (DelayTimeStatics) tabs.screen;
			statics.actionPerformed(new ActionEvent(statics.shotButton, 0, null));
		});
		DelayTimeStatics statics = shown[0];
		assertEquals(2, statics.ensemble.traceCount());
		assertEquals(12, statics.ensemble.trace(1).id);
		assertEquals(2, statics.staticsName);
		}

	// export: queues the delay-time SEG-Y export on the session
	@Test
	public void exportQueuesTheSegyExport() throws Exception
		{
		SwingUtilities.invokeAndWait(() -> {
			menu.exportItem.doClick();
			((ExportComponent) tabs.screen).exportButton.doClick();
		});
		assertTrue(RefractionSession.getInstance().getActionQueue().get(0) instanceof DelayTimeSegyExporter);
		}

	// setup: the wizard of the five setup pages
	@Test
	public void configOpensTheSetupWizard() throws Exception
		{
		ConfigComponent[] shown = new ConfigComponent[1];
		SwingUtilities.invokeAndWait(() -> {
			menu.configItem.doClick();
			ConfigComponent config = shown[0] = (ConfigComponent) tabs.screen;
			config.getWizard().setModal(false);
			config.setupButton.doClick();
		});
		ConfigComponent config = shown[0];
		try { assertTrue(config.getWizard().isShowing()); }
		finally { SwingUtilities.invokeAndWait(() -> config.getWizard().dispose()); }
		}

	// help names the session's delay mode; the legend a line a layer of the model
	@Test
	public void helpAndLegendShowTheSessionsDelayTimeSetup() throws Exception
		{
		RefractionSession.getInstance().setDelayMode(DelayModeChoice.DelayMode.JustUseUpholeTime);
		String[] help = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			menu.helpItem.doClick();
			JEditorPane text = (JEditorPane) ((JScrollPane) ((HelpComponent) tabs.screen).getComponent(0)).getViewport().getView();
			help[0] = text.getText();
		});
		assertTrue(help[0].contains("<b>JustUseUpholeTime</b>"));
		SwingUtilities.invokeAndWait(() -> menu.legend.refresh());
		assertEquals(3, menu.legend.getItemCount());
		}

	// the shot delay times of a gather of one trace of station 12, with delay times on, as the delay-time estimator
	// takes them: the session's delay mode and surface-delay scheme applied
	static float shotDelay() throws Exception
		{
		Ensemble gather = new Ensemble();
		int station = gather.dictionary().addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyStation, DataType.Int);
		gather.addTrace().header().putInt(station, 12);
		boolean on = SharedApplicationData.delayTimesOn;
		SharedApplicationData.delayTimesOn = true;
		try
			{
			RefractionSession.getInstance().getDelayTimeCalculator().solve(gather);
			DelayModeChoice.getInstance().applyMode(gather);
			DelaySchemeChoice.getInstance().applyScheme(gather);
			}
		finally { SharedApplicationData.delayTimesOn = on; }
		return gather.trace(0).header().getFloat(gather.dictionary().getEntryIndex(Tools_Ensemble.groupSource, "DT2"));
		}

	// delay mode (uphole times for every refractor) and the surface delay at the delay value shape the delays
	@Test
	public void modeAndValueDialogsShapeTheShotDelays() throws Exception
		{
		assertEquals(20, shotDelay(), 0);
		SwingUtilities.invokeAndWait(() -> {
			DelayModeDialog mode = new DelayModeDialog();
			mode.optionGroup.setSelectedIndex(DelayModeChoice.DelayMode.JustUseUpholeTime.ordinal());
			mode.okButton.doClick();
		});
		assertEquals(8, shotDelay(), 0);
		SwingUtilities.invokeAndWait(() -> {
			DelayValueDialog value = new DelayValueDialog();
			value.optionGroup.setSelectedIndex(DelaySchemeChoice.DelayScheme.Source.ordinal());
			value.valueField.setText("1000");
			value.okButton.doClick();
		});
		assertEquals(18, shotDelay(), 0);
		}

	// reset: the session's delay model is emptied, on file too
	@Test
	public void resetEmptiesTheDelayModel() throws Exception
		{
		assertEquals(1, RefractionSession.getInstance().getDelayTimeCalculator().recordCount());
		SwingUtilities.invokeAndWait(() -> menu.resetItem.doClick());
		assertEquals(0, RefractionSession.getInstance().getDelayTimeCalculator().recordCount());
		assertEquals(0, new File(RefractionSession.getInstance().getDelayTimeCalculator().getProjectPath()).length());
		}

	// reset with no project open: no model file lands in the working folder
	@Test
	public void resetWithNoProjectWritesNoModelFile() throws Exception
		{
		RefractionSession.setInstance(new RefractionSession(null, false));
		SwingUtilities.invokeAndWait(() -> menu.resetItem.doClick());
		assertFalse(new File(com.BrasaLin.Refraction.DelayTime.DelayModel.class.getSimpleName()).exists());
		}

	// the parameter dialog's OK: the session's delay mode and refractor count
	@Test
	public void parameterDialogSetsModeAndRefractorCount() throws Exception
		{
		SwingUtilities.invokeAndWait(() -> {
			DelayTimeDialog dialog = new DelayTimeDialog(true, true, true);
			dialog.modeOptions.setSelectedIndex(DelayModeChoice.DelayMode.None.ordinal());
			dialog.delayField.setText("3");
			dialog.okButton.doClick();
		});
		assertEquals(DelayModeChoice.DelayMode.None, RefractionSession.getInstance().getDelayMode());
		assertEquals(3, RefractionSession.getInstance().getLevelCount());
		}

	// the model editor keeps the model it opens as the last one
	@Test
	public void modelEditorRecordsTheModelPath() throws Exception
		{
		File f = File.createTempFile("model", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "Refracting Top\n".getBytes());
		SwingUtilities.invokeAndWait(() -> {
			menu.viewItem.doClick();
			DelayTimePanel2 editor = (DelayTimePanel2) tabs.screen;
			editor.setModel(new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel(f.getPath()));
		});
		String path = SharedApplicationData.singleton().delayModelPath;
		assertTrue(path.endsWith(File.separator + f.getName()));
		assertTrue(new File(path).isFile());
		}

	// the model editor's tree grows with the model: a layer added to an empty model shows with its two nodes
	@Test
	public void modelTreeShowsTheLayersAdded() throws Exception
		{
		File f = File.createTempFile("model", ".txt");
		f.deleteOnExit();
		int[] rows = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			menu.viewItem.doClick();
			DelayTimePanel2 editor = (DelayTimePanel2) tabs.screen;
			editor.setModel(new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel(f.getPath()));
			rows[0] = editor.modelTree.getRowCount();
			try { editor.currentModel.addLayer("Top", com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelType.Refracting); }
			catch (Exception e) { throw new RuntimeException(e); }
			rows[1] = editor.modelTree.getRowCount();
		});
		assertEquals(1, rows[0]);
		assertEquals(5, rows[1]);
		}

	// the picks editor's status names a bad first point (crossovers not increasing) as it names any other
	@Test
	public void picksEditorNamesABadFirstPoint() throws Exception
		{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		kept.table(DelayTimeDialog2.class, "strings")[14] = "bad of ";
		kept.table(DelayTimeDialog2.class, "strings")[3] = ": ";
		String path = RefractionSession.getInstance().getDelayTimeCalculator().getProjectPath();
		Files.write(new File(path).toPath(), "0 0 400 100\n10 0 100 400\n".getBytes());
		String[] status = new String[1];
		RebinTest.whenShown(DelayTimeDialog2.class, d -> { status[0] = d.statusLabel.getText(); d.dispose(); });
		SwingUtilities.invokeAndWait(() -> menu.picksItem.doClick());
		assertEquals("bad of 2: 0", status[0]);
		}

	// the model editor's tree opens every layer: the second shows its nodes too, not only the first
	@Test
	public void modelTreeOpensEveryLayer() throws Exception
		{
		File f = File.createTempFile("model", ".txt");
		f.deleteOnExit();
		int[] rows = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			menu.viewItem.doClick();
			DelayTimePanel2 editor = (DelayTimePanel2) tabs.screen;
			editor.setModel(new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel(f.getPath()));
			try
				{
				editor.currentModel.addLayer("Top", com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelType.Refracting);
				editor.currentModel.addLayer("Base", com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelType.Refracting);
				}
			catch (Exception e) { throw new RuntimeException(e); }
			rows[0] = editor.modelTree.getRowCount();
		});
		assertEquals(8, rows[0]);
		}

	// the toggle: station delay times reach the gathers only while it is on
	@Test
	public void toggleGatesTheDelayTimesOfTheGathers() throws Exception
		{
		Ensemble gather = new Ensemble();
		int station = gather.dictionary().addEntry(Tools_Ensemble.groupSource, Tools_Ensemble.keyStation, DataType.Int);
		gather.addTrace().header().putInt(station, 12);
		boolean on = SharedApplicationData.delayTimesOn;
		try
			{
			SharedApplicationData.delayTimesOn = false;
			RefractionSession.getInstance().getDelayTimeCalculator().solve(gather);
			assertFalse(gather.dictionary().containsEntry(Tools_Ensemble.groupSource, "DT2"));
			SwingUtilities.invokeAndWait(() -> menu.enabledCheckBox.doClick());
			assertTrue(SharedApplicationData.delayTimesOn);
			RefractionSession.getInstance().getDelayTimeCalculator().solve(gather);
			assertTrue(gather.dictionary().containsEntry(Tools_Ensemble.groupSource, "DT2"));
			}
		finally { SharedApplicationData.delayTimesOn = on; }
		}
	}
