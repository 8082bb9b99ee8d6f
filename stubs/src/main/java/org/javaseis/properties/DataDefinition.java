// Stand-in for the JavaSeis library's DataDefinition: data type, trace format and byte order of a dataset.
package org.javaseis.properties;

public class DataDefinition
{
	private final String dataType;
	private final String traceFormat;
	private final String byteOrder;

	public DataDefinition(String dataType, String traceFormat, String byteOrder)
	{
		this.dataType = dataType;
		this.traceFormat = traceFormat;
		this.byteOrder = byteOrder;
	}

	public String getDataTypeString() { return dataType; }
	public String getTraceFormatString() { return traceFormat; }
	public String getByteOrderString() { return byteOrder; }
}
