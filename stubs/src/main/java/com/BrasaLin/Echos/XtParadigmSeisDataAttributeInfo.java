// Stand-in for the Echos system's Java binding XtParadigmSeisDataAttributeInfo (none exist without Echos).
package com.BrasaLin.Echos;

public class XtParadigmSeisDataAttributeInfo
{
	private String description;
	private String unit;
	private String survey;
	private String line;
	private int firstShot;
	private int lastShot;
	private int firstRec;
	private int lastRec;
	private int fold;

	public String getDescription() { return description; }
	public String getUnit() { return unit; }
	public String getSurvey() { return survey; }
	public String getLine() { return line; }
	public int getFirstShot() { return firstShot; }
	public int getLastShot() { return lastShot; }
	public int getFirstRec() { return firstRec; }
	public int getLastRec() { return lastRec; }
	public int getFold() { return fold; }
}
