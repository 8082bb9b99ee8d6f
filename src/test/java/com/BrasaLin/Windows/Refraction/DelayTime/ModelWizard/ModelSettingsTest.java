package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.RefractionSession;

import org.junit.Test;

public class ModelSettingsTest
	{
	// the model wizard's second layer lies a fixed depth below the first, at every shot and receiver
	@Test
	public void fixedDepthLayerLiesBelowTheLayerItIsOn() throws Exception
		{
		RefractionSession.getInstance().shotTable().row_countset(2);
		RefractionSession.getInstance().receiverTable().row_countset(1);
		DelayModel model = new DelayModel();
		ModelSettings wizard = new ModelSettings(model);
		wizard.elevation = 100;
		wizard.apply();
		wizard.layerMode = ModelSettings.LayerMode.FixedDepth;
		wizard.depth = 30;
		wizard.material = 1;
		wizard.apply();
		TraceModel top = model.getElementAt(1).getTraceModel(NodeType.Elevation);
		assertEquals(70, top.getShotValue(1), 0);
		assertEquals(70, top.getReceiverValue(0), 0);
		}
	}
