package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.DelayTime.JTaskSettings;
import com.BrasaLin.Refraction.RefractionSession;

// What the model wizard of the delay-time screen asks, and the new layer it adds to the model: its name, how it is
// tied to the others, how its top is found (LayerModelPage) and its velocity (ElevationModelPage).
public class ModelSettings
	{
	public enum LayerMode
		{
		FixedElevation, FixedDepth, LayerSurface, Surface;

		public final String Description = name();
		}

	public enum ElevationMode
		{
		FixedElevation, FixedDepth;

		public final String Description = name();
		}

	protected DelayModel model;
	public String name;
	public JTaskSettings.Interaction interaction;
	public String tieTarget;
	public LayerMode layerMode = LayerMode.FixedElevation;
	public double elevation, depth;
	public int material;
	public boolean overrideEnabled;
	public double overrideValue, overrideOffset, upperThickness, upperDensity;
	public ElevationMode elevationMode = ElevationMode.FixedElevation;
	public double velocity, startElevation, offset, gap;
	public Table_Abstract elevationData, depthData;
	public Table_Abstract elevationValues = new Table_Memory();

	public ModelSettings(DelayModel model)
		{
		this.model = model;
		load();
		}

	// the layers the new one can lie on
	public DelayModel getChartDialog() { return model; }

	public void reset()
		{
		layerMode = LayerMode.FixedElevation;
		elevationMode = ElevationMode.FixedElevation;
		overrideEnabled = false;
		}

	public void load()
		{
		name = model.getName();
		elevationData = RefractionSession.getInstance().receiverTable();
		depthData = RefractionSession.getInstance().shotTable();
		}

	// adds the layer: its top at a fixed elevation, or a fixed depth below the layer it lies on; its velocity
	public void apply() throws Exception
		{
		Layer layer = model.addLayer(name, ModelType.Refracting);
		TraceModel top = layer.getTraceModel(NodeType.Elevation), speed = layer.getTraceModel(NodeType.Velocity);
		TraceModel above = material > 0 && material <= model.getSize() - 1 ? model.getElementAt(material - 1).getTraceModel(NodeType.Elevation) : null;
		for (int i = 0; i < model.getShotCount(); i++)
			{
			if (layerMode == LayerMode.FixedElevation) top.setShotValue(i, elevation);
			if (layerMode == LayerMode.FixedDepth) top.setShotValue(i, (above == null ? 0 : above.getShotValue(i)) - depth);
			speed.setShotValue(i, velocity);
			}
		for (int i = 0; i < model.getReceiverCount(); i++)
			{
			if (layerMode == LayerMode.FixedElevation) top.setReceiverValue(i, elevation);
			if (layerMode == LayerMode.FixedDepth) top.setReceiverValue(i, (above == null ? 0 : above.getReceiverValue(i)) - depth);
			speed.setReceiverValue(i, velocity);
			}
		if (model.getName() != null) model.save(model.getName(), true);
		}

	public String getSetupSummary() { return name + " " + interaction + " " + tieTarget; }

	public String getLayerSummary() { return layerMode + " " + elevation + " " + depth + " " + material; }

	public String getElevationSummary() { return elevationMode + " " + velocity; }
	}
