package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;

/** Turns the bin grid's inlines to the angle (degrees) the user dragged along. */
public class RebinByAngle
{
  public RebinByAngle(Grid3D_Conversion grid, double angle, double rangeStart, double rangeEnd)
  {
    grid.setInlineAngle(Math.toRadians(angle));
  }
}
