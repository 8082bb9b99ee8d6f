package com.BrasaLin.Refraction.DelayTime;

// A delay-time model offered for editing: which of its parts it holds and what the edit will change.
public class DelayTimeModel
{
	public enum ChangeType {Nothing, ModifyWeathering, ModifyElevations}

	public String name, description;
	public boolean weathering, elevation, datum;
	public int elevationCount;
	public ChangeType changeType = ChangeType.Nothing;

	public String getDescription() {return description;}
}
