package com.BrasaLin.Windows.Refraction;

/** Flow guard of RefractionPanel2 and ExportDialog: their loops run while the arrays are set. */
public class CalibrationAction
{
  public static class TraceConfig
  {
    private static final String[] names = new String[0];

    public static String[] labels() { return names; }

    public static String[] getNames() { return names; }
  }
}
