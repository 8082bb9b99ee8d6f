package com.BrasaLin.Echos;

/** Counts of one Echos import into a table. */
public class ImportResults
{
	public int total;
	public int matched;
	public int added;
	public int skipped;
}
