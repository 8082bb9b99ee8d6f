package com.BrasaLin.Ensemble.Worker.Import;

import java.util.HashMap;

/** The SEG-Y file SegyImportWorker is reading, kept by SegyImportWorker; nothing else reads it. */
class SettingsComponent
{
	static HashMap<String, String> properties = new HashMap<String, String>();
}
