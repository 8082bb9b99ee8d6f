package com.BrasaLin.Refraction;

/** The pick settings shared by the picker workers: the event they pick and whether a change reruns them. */
public class AppContext {

	private static final AppContext instance = new AppContext();

	public boolean autoApply = true;

	protected PickType pickType = PickType.Peak;

	public static AppContext getInstance() {
		return instance;
	}

	public PickType getPickType() {
		return pickType;
	}

	public void setPickType(PickType type) {
		pickType = type;
	}
}
