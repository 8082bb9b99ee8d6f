/*
 * Holds the choices the delay-time wizard pages make, as public fields with no methods, grouped as
 * datum, reference and refractor, velocity source and page values. Nothing here checks them or
 * links them to each other, so a reader sees whatever was last written. The three enum fields
 * start at FixedElevation, FixedElevation and AlwaysUseDeepestRefractor.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.PolygonUsage;

// What the delay-time wizard pages set up: datum, reference, refractor and velocity choices,
// with the tables they show.
public class DelayTimeSettings
{
	/**
	 * Description is simply the constant's name, so renaming a constant changes its Description.
	 */
	public enum ElevationMode
	{
		FixedElevation, FixedDepth, DatabaseColumn;

		public final String Description = name();
	}

	public enum ReferenceType
	{
		FixedElevation, FixedDepth, RefractorSurface, Surface, DatabaseColumn;

		public final String Description = name();
	}

	public enum RefractorUsage {AlwaysUseDeepestRefractor, JustUseIntermediateDatum}

	// datum
	public ElevationMode elevationMode = ElevationMode.FixedElevation;
	public String databaseColumn;
	/**
	 * Numeric fields start at zero, and object fields such as these tables start at null until a
	 * page sets them.
	 */
	public double speed, depth, depthOffset, elevation;
	public Table_Abstract data, upperTableData, lowerTableData;

	// reference and refractor
	public ReferenceType referenceType = ReferenceType.FixedElevation;
	public String databaseName;
	public int layerCount, refractorIndex;
	public boolean overrideRefractor;
	public double refractorValue, refractorOffset, surfaceValue, surfaceOffset;
	public RefractorUsage refractorUsage = RefractorUsage.AlwaysUseDeepestRefractor;

	// velocity source
	public int streamCt, deploymentIndex;
	public boolean computed, applyScalar, useDeployment;
	public String velCol;

	// the pages of the wizard and their values
	public String generalPage, secondaryPage, timingPage, modePage, namePage, frequencyPage, currentPage;
	public MutePolygon polygonInfo;
	public String selectedName, sourceName;
	public boolean useFirstMode, useSource, secondaryEnabled;
	public int secondaryType;
	public double delay, primaryValue, secondaryValue, offset, lowFrequency, highFrequency;
	public PolygonUsage delayUsage, primaryUsage, offsetUsage;
}
