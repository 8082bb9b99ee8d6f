// Stand-in for the JavaSeis library's GridDefinition: the axes of a dataset (sample, trace, frame, volume, ...).
package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

/**
 * Axis labels, units and domains arrive here as separate string arrays read by index; in JavaSeis
 * each AxisDefinition carries its own.
 */
public class GridDefinition
{
	private final AxisDefinition[] axes;
	private final String[] labels;
	private final String[] units;
	private final String[] domains;

	public GridDefinition(AxisDefinition[] axes, String[] labels, String[] units, String[] domains)
	{
		this.axes = axes;
		this.labels = labels;
		this.units = units;
		this.domains = domains;
	}

	public long getNumDimensions() { return axes.length; }
	public long getNumSamplesPerTrace() { return lengthOf(0); }
	public long getNumTracesPerFrame() { return lengthOf(1); }
	public long getNumFramesPerVolume() { return lengthOf(2); }
	public long getNumVolumesPerHypercube() { return lengthOf(3); }

	// an axis the dataset does not have counts as one
	private long lengthOf(int axis) { return axis < axes.length ? axes[axis].getLength() : 1; }

	public AxisDefinition getAxis(int axis) { return axes[axis]; }
	public String getAxisLabelString(int axis) { return labels[axis]; }
	public String getAxisUnitsString(int axis) { return units[axis]; }
	public String getAxisDomainString(int axis) { return domains[axis]; }
	public long getAxisLength(int axis) { return axes[axis].getLength(); }
	public long getAxisLogicalOrigin(int axis) { return axes[axis].getLogicalOrigin(); }
	public long getAxisLogicalDelta(int axis) { return axes[axis].getLogicalDelta(); }
	public double getAxisPhysicalOrigin(int axis) { return axes[axis].getPhysicalOrigin(); }
	public double getAxisPhysicalDelta(int axis) { return axes[axis].getPhysicalDelta(); }
}
