package com.BrasaLin.Echos;

import com.SoldeBex.Data.Table_Abstract;

/** Brings the chosen attributes of an Echos survey line into a project table. */
public class EchoImporter
{
	/** Needs the running Echos system; the binding reads no attribute values, so every choice counts as skipped. */
	public static ImportResults importChoices(Table_Abstract table, Table_Abstract lineTable, ChoiceList choices,
			String userName, String lineText, String password) throws Exception
	{
		if (!EchosLibrary.loadLibrary())
			throw new Exception(lineText, EchosLibrary.getInitError());
		ImportResults results = new ImportResults();
		for (ChoiceItem item : choices.getItems())
		{
			results.total++;
			results.skipped++;
		}
		return results;
	}
}
