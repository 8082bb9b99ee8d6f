/*
 * Holds the fields of one echo entry (text, indices, survey, two choice lists and notes) and
 * manages one static string array shared by every instance.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.ChoiceList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionSession;

public class EchoConfig
{
  public String title = "";
  public String description = "";
	public int selectedIndex = -1;
  public XtParadigmSurvey survey;
  public int pageIndex = -1;

  ChoiceList primaryQueue;
  ChoiceList secondaryQueue;
  public String notes = "";

  private static String[] sharedStrings;
  public static void setSharedStrings(String[] str)
  {
    sharedStrings = str;
  }
  public static String[] getSharedStrings()
  {
    return sharedStrings;
  }
	/**
	 * Each construction replaces the shared array with a new five-slot array whenever
	 * RefractionSession.getFlags() is non-null, dropping whatever earlier instances stored there.
	 */
	public EchoConfig()
  {
    if(RefractionSession.getFlags() != null)
    {
      setSharedStrings(new String[5]);
    }
  }
  /**
   * Puts a one-slot array in place at class load, so getSharedStrings does not return null before
   * any constructor runs.
   */
  static
  {
    if(getSharedStrings() == null)
    {
      setSharedStrings(new String[1]);
    }
  }
}
