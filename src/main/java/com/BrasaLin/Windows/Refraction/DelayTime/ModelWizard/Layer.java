package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// A layer of the delay-time model: its name and kind, its two flags, and the elevation of its top and its velocity
// at every shot and receiver (columns of the shot and receiver tables).
public class Layer
	{
	protected DelayModel model;
	protected int index;
	protected String name;
	protected ModelType type;
	protected Boolean primaryFlag = true, secondaryFlag = false, sourceFlag = false;
	protected TraceModel elevation, velocity;

	public Layer(DelayModel model, int index, String name, ModelType type)
		{
		this.model = model;
		this.index = index;
		this.name = name;
		this.type = type;
		elevation = new TraceModel(NodeType.Elevation, model, this, index);
		velocity = new TraceModel(NodeType.Velocity, model, this, index);
		}

	public DelayModel getModel() { return model; }

	public int getIndex() { return index; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public ModelType getType() { return type; }

	public void setType(ModelType type) { this.type = type; }

	public Boolean getPrimaryFlag() { return primaryFlag; }

	public void setPrimaryFlag(Boolean flag) { primaryFlag = flag; }

	public Boolean getSecondaryFlag() { return secondaryFlag; }

	public void setSecondaryFlag(Boolean flag) { secondaryFlag = flag; }

	public Boolean getSourceFlag() { return sourceFlag; }

	public NodeType[] getSources() { return NodeType.values(); }

	public TraceModel getTraceModel(NodeType source) { return source == NodeType.Elevation ? elevation : velocity; }

	public String toString() { return name; }
	}
