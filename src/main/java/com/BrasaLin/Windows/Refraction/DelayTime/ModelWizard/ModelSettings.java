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

	// adds the layer at every shot and receiver. Its top (LayerModelPage): at a fixed elevation; a fixed depth below the
	// layer it lies on (material); on that layer's surface, lowered by the override offset; or the upper layer's
	// thickness below the surface (the first layer's top). Its velocity (ElevationModelPage): fixed, the top then
	// lowered by the gap; or growing by offset a unit of depth below the start elevation. An override sets the velocity.
	// The layer's columns go to the project database, when one is open.
	public void apply() throws Exception
		{
		Layer layer = model.addLayer(name, ModelType.Refracting);
		TraceModel top = layer.getTraceModel(NodeType.Elevation), speed = layer.getTraceModel(NodeType.Velocity);
		TraceModel above = material > 0 && material <= model.getSize() - 1 ? model.getElementAt(material - 1).getTraceModel(NodeType.Elevation) : null;
		TraceModel surface = model.getSize() > 1 ? model.getElementAt(0).getTraceModel(NodeType.Elevation) : null;
		for (int i = 0; i < model.getShotCount(); i++)
			{
			double[] station = station(above == null ? 0 : above.getShotValue(i), surface == null ? 0 : surface.getShotValue(i));
			top.setShotValue(i, station[0]);
			speed.setShotValue(i, station[1]);
			}
		for (int i = 0; i < model.getReceiverCount(); i++)
			{
			double[] station = station(above == null ? 0 : above.getReceiverValue(i), surface == null ? 0 : surface.getReceiverValue(i));
			top.setReceiverValue(i, station[0]);
			speed.setReceiverValue(i, station[1]);
			}
		RefractionSession session = RefractionSession.getInstance();
		if (session.getDatabase() != null) for (NodeType t : NodeType.values())
			{
			session.getDatabase().updateColumnValues(session.shotTable(), model.getColumnName(layer.getIndex(), t));
			session.getDatabase().updateColumnValues(session.receiverTable(), model.getColumnName(layer.getIndex(), t));
			}
		if (model.getName() != null) model.save(model.getName(), true);
		}

	// top and velocity of the new layer at a station, from the top of the layer it lies on and of the first layer
	protected double[] station(double aboveTop, double surfaceTop)
		{
		double z = elevation;
		if (layerMode == LayerMode.FixedDepth) z = aboveTop - depth;
		if (layerMode == LayerMode.LayerSurface) z = aboveTop - (overrideEnabled ? overrideOffset : 0);
		if (layerMode == LayerMode.Surface) z = surfaceTop - upperThickness;
		double v = velocity;
		if (elevationMode == ElevationMode.FixedElevation) z -= gap;
		else v += offset * Math.max(0, startElevation - z);
		if (overrideEnabled) v = overrideValue;
		return new double[] { z, v };
		}

	public String getSetupSummary() { return name + " " + interaction + " " + tieTarget; }

	public String getLayerSummary() { return layerMode + " " + elevation + " " + depth + " " + material; }

	public String getElevationSummary() { return elevationMode + " " + velocity; }
	}
