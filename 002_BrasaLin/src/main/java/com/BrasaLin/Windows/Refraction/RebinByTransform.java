package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Math.PointTransform;

/** Turns the cell axis of a point transform to the angle (degrees) the user dragged along, from the drag's start. */
public class RebinByTransform
{
  public RebinByTransform(Grid3D_Conversion grid, PointTransform transform, double angle, double rangeStart, double rangeEnd)
  {
    transform.setRotation(Math.toRadians(angle));
    transform.setOffset(rangeStart);
  }
}
