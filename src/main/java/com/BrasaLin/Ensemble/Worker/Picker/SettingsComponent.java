package com.BrasaLin.Ensemble.Worker.Picker;

/** Whether PickerWorker3 offers its column filter. */
public class SettingsComponent {

	public static boolean filterEnabled = true;
}
