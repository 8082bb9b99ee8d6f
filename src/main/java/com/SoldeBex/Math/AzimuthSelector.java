/*
 * Tests whether an azimuth lies on the arc that starts at minAzimuth and runs up to a full turn,
 * or off it when inclusive is false.
 */
package com.SoldeBex.Math;

// Selects azimuths (radians) inside, or outside, the range from minAzimuth clockwise to maxAzimuth
public class AzimuthSelector
{
	protected double minAzimuth = 0;

	protected double span = 2 * Math.PI;

	protected boolean inclusive = true;

	public void setLimits(double minAzimuth, double maxAzimuth, boolean inclusive)
	{
		this.minAzimuth = minAzimuth;
		// A spread of a full turn or more keeps the whole circle; otherwise it wraps into [0, 2π),
		// so min 3π/2 and max π/2 gives a span of π.
		this.span = (maxAzimuth - minAzimuth >= 2 * Math.PI) ? 2 * Math.PI : normalize(maxAzimuth - minAzimuth);
		this.inclusive = inclusive;
	}

	protected static double normalize(double a)
	{
		return ((a % (2 * Math.PI)) + 2 * Math.PI) % (2 * Math.PI);
	}

	public boolean isSelected(double azimuth)
	{
		return (normalize(azimuth - minAzimuth) <= span) == inclusive;
	}
}
