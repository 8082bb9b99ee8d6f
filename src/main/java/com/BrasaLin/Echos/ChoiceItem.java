package com.BrasaLin.Echos;

/** One choice of an Echos survey attribute: its value and label, whether it is used, its weight. */
public class ChoiceItem
{
	private String value;
	private String label;
	private boolean active = true;
	private float weight = 1;
	private String extra;

	public void setValueAndLabel(String value, String label)
	{
		this.value = value;
		this.label = label;
	}

	public String getValue() { return value; }
	public String getLabel() { return label; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
	public float getWeight() { return weight; }
	public void setWeight(float weight) { this.weight = weight; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	@Override
	public String toString()
	{
		return label;
	}
}
