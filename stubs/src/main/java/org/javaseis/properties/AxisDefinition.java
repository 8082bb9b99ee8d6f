// Stand-in for the JavaSeis library's AxisDefinition: one axis of a dataset's grid.
package org.javaseis.properties;

/**
 * Unlike in JavaSeis, this axis has no label, units or domain.
 */
public class AxisDefinition
{
	private final long length;
	private final long logicalOrigin;
	private final long logicalDelta;
	private final double physicalOrigin;
	private final double physicalDelta;

	public AxisDefinition(long length, long logicalOrigin, long logicalDelta, double physicalOrigin, double physicalDelta)
	{
		this.length = length;
		this.logicalOrigin = logicalOrigin;
		this.logicalDelta = logicalDelta;
		this.physicalOrigin = physicalOrigin;
		this.physicalDelta = physicalDelta;
	}

	public long getLength() { return length; }
	public long getLogicalOrigin() { return logicalOrigin; }
	public long getLogicalDelta() { return logicalDelta; }
	public double getPhysicalOrigin() { return physicalOrigin; }
	public double getPhysicalDelta() { return physicalDelta; }
}
