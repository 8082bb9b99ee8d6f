package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;

/** Recomputes the bin grid's internals, and its range too when asked. */
public class ResetGridBins
{
  public ResetGridBins(Grid3D_Conversion grid, boolean prepareRange)
  {
    grid.computeInternals(prepareRange);
  }
}
