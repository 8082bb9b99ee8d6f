package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.JDBC.RecordingDatabase;
import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ModelSettingsTest
	{
	@Rule
	public KeptState kept = new KeptState();

	List<String> calls = new ArrayList<String>();

	@Before
	public void project() throws Exception
		{
		kept.keep(RefractionSession.class, "instance");
		RefractionSession session = new RefractionSession(Files.createTempDirectory("model").toString(), false);
		kept.set(session, "database", RecordingDatabase.create(calls, null));
		RefractionSession.setInstance(session);
		}

	// the model wizard's name page names the layer; the second layer lies a fixed depth below the first, at every
	// shot and receiver; its elevation and velocity columns of both station tables go to the project database
	@Test
	public void fixedDepthLayerLiesBelowTheLayerItIsOn() throws Exception
		{
		RefractionSession.getInstance().shotTable().row_countset(2);
		RefractionSession.getInstance().receiverTable().row_countset(1);
		DelayModel model = new DelayModel();
		ModelSettings wizard = new ModelSettings(model);
		SwingUtilities.invokeAndWait(() -> {
			NameInputPanel namePage = new NameInputPanel(wizard);
			namePage.nameField.setText("Top");
			namePage.applySettings();
		});
		wizard.elevation = 100;
		wizard.apply();
		assertEquals("Top", model.getElementAt(0).getName());
		wizard.layerMode = ModelSettings.LayerMode.FixedDepth;
		wizard.depth = 30;
		wizard.material = 1;
		wizard.apply();
		TraceModel top = model.getElementAt(1).getTraceModel(NodeType.Elevation);
		assertEquals(70, top.getShotValue(1), 0);
		assertEquals(70, top.getReceiverValue(0), 0);
		for (String column : new String[] { "Elev1", "Vel1" })
			assertEquals(2, calls.stream().filter(c -> c.startsWith("updateColumnValues") && c.endsWith(" " + column + "]")).count());
		}
	
	// the name page shows why a short name is refused
	@Test
	public void namePageShowsItsRefusal() throws Exception
		{
		boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			NameInputPanel namePage = new NameInputPanel(new ModelSettings(new DelayModel()));
			namePage.nameField.setText("ab");
			shown[0] = namePage.statusLabel.getParent() == namePage;
		});
		assertTrue(shown[0]);
		}

	// with no project open (no database for its columns) the wizard adds its layer all the same
	@Test
	public void noProjectOpenAddsTheLayer() throws Exception
		{
		RefractionSession.setInstance(new RefractionSession(null, false));
		DelayModel model = new DelayModel();
		new ModelSettings(model).apply();
		assertEquals(1, model.getSize());
		}

	// the other ways of the pages: on the surface of the layer below less the override offset, at the override
	// velocity; the upper thickness below the surface with a velocity growing below the start elevation
	@Test
	public void layerSurfaceAndSurfaceModesWithTheirVelocities() throws Exception
		{
		RefractionSession.getInstance().shotTable().row_countset(1);
		RefractionSession.getInstance().receiverTable().row_countset(1);
		DelayModel model = new DelayModel();
		ModelSettings wizard = new ModelSettings(model);
		wizard.elevation = 100;
		wizard.apply();
		wizard.layerMode = ModelSettings.LayerMode.LayerSurface;
		wizard.material = 1;
		wizard.overrideEnabled = true;
		wizard.overrideOffset = 10;
		wizard.overrideValue = 1500;
		wizard.apply();
		assertEquals(90, model.getElementAt(1).getTraceModel(NodeType.Elevation).getShotValue(0), 0);
		assertEquals(1500, model.getElementAt(1).getTraceModel(NodeType.Velocity).getReceiverValue(0), 0);
		wizard.reset();
		wizard.layerMode = ModelSettings.LayerMode.Surface;
		wizard.upperThickness = 40;
		wizard.elevationMode = ModelSettings.ElevationMode.FixedDepth;
		wizard.velocity = 2000;
		wizard.startElevation = 80;
		wizard.offset = 5;
		wizard.apply();
		assertEquals(60, model.getElementAt(2).getTraceModel(NodeType.Elevation).getShotValue(0), 0);
		assertEquals(2100, model.getElementAt(2).getTraceModel(NodeType.Velocity).getShotValue(0), 0);
		}

	// the layer page shows the elevation field for a fixed elevation, the depth field for a fixed depth, and offers
	// the model's layers to lie on: it sets the wizard to a new layer 30 m below the first one
	@Test
	public void layerPageTiesTheNewLayerToTheLayerAbove() throws Exception
		{
		RefractionSession.getInstance().shotTable().row_countset(1);
		RefractionSession.getInstance().receiverTable().row_countset(1);
		ModelSettings wizard = new ModelSettings(new DelayModel());
		wizard.name = "Top";
		wizard.elevation = 100;
		wizard.apply();
		boolean[] shown = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			LayerModelPage page = new LayerModelPage(wizard);
			page.reset();
			shown[0] = page.elevationPanel.isVisible();
			page.typeCombo.setSelectedIndex(ModelSettings.LayerMode.FixedDepth.ordinal());
			shown[1] = page.depthPanel.isVisible();
			page.depthField.setText("30");
			page.applySettings();
		});
		assertTrue(shown[0]);
		assertTrue(shown[1]);
		assertEquals(ModelSettings.LayerMode.FixedDepth, wizard.layerMode);
		assertEquals(30, wizard.depth, 0);
		assertEquals(1, wizard.material);
		}
		// the model editor's layer row shows the type of the layer picked, the first type of the list too
	@Test
	public void layerWidgetShowsTheFirstTypeOfTheList() throws Exception
		{
		DelayModel model = new DelayModel();
		Layer base = model.addLayer("Base", ModelType.Base);
		Layer top = model.addLayer("Top", ModelType.Refracting);
		Object[] shown = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			ModelLayerWidget widget = new ModelLayerWidget();
			widget.selectItem(base);
			widget.selectItem(top);
			shown[0] = widget.combo.getSelectedItem();
		});
		assertEquals(ModelType.Refracting, shown[0]);
		}

	// the model tree finds a layer under the model at the index it gives it, after the result node
	@Test
	public void treeFindsALayerWhereItGivesIt() throws Exception
		{
		DelayModel model = new DelayModel();
		model.addLayer("Top", ModelType.Refracting);
		ModelTreeModel tree = new ModelTreeModel(model);
		assertEquals(1, tree.getIndexOfChild(model, tree.getChild(model, 1)));
		}

	// a layer column the receiver table lacks: a receiver's label shows its own number
	@Test
	public void receiverNumberWithoutAReceiverColumn() throws Exception
		{
		RefractionSession.getInstance().shotTable().row_countset(1);
		RefractionSession.getInstance().receiverTable().row_countset(3);
		DelayModel model = new DelayModel();
		RefractionSession.getInstance().ensureShotColumn(model.getColumnName(0, NodeType.Elevation), 0.0);
		assertEquals(2, new TraceModel(NodeType.Elevation, model, null, 0).getReceiverInt(2));
		}
}
