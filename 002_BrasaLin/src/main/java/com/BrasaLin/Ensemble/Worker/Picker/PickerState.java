package com.BrasaLin.Ensemble.Worker.Picker;

/** Flow guard of PickerWorker: its view-mode label needs the key set. */
class PickerState
{
	private static final int[] key = new int[0];

	static int[] current() { return key; }
}
