package com.BrasaLin.Ensemble.Worker.Picker;

/** Flow guard of PickPlotWorker: its refresh label needs the key set. */
class PickerKeys
{
	private static final int[] key = new int[0];

	static int[] get() { return key; }
}
