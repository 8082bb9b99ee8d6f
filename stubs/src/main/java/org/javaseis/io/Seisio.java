// Stand-in for the JavaSeis library's Seisio: reads a dataset's description (its FileProperties.xml) with the
// JDK's XML parser. Trace data is not read.
package org.javaseis.io;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Seisio
{
	private static final String PROPERTIES_FILE = "FileProperties.xml";

	private final String path;
	private GridDefinition grid;
	private DataDefinition data;
	private TraceProperties traces;

	public Seisio(String path)
	{
		this.path = path;
	}

	public static boolean isJavaSeis(String path)
	{
		return path != null && new File(path, PROPERTIES_FILE).isFile();
	}

	/**
	 * The mode argument is ignored in this stub and nothing is opened for writing, unlike
	 * JavaSeis, where the mode chooses read-only or read-write access to the dataset.
	 */
	public void open(String mode) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File(path, PROPERTIES_FILE)).getDocumentElement();

		Map<String,String> file = pars(parset(root, "FileProperties"));
		int dimensions = Integer.parseInt(file.get("DataDimensions"));
		String[] lengths = words(file.get("AxisLengths"));
		String[] logicalOrigins = words(file.get("LogicalOrigins"));
		String[] logicalDeltas = words(file.get("LogicalDeltas"));
		String[] physicalOrigins = words(file.get("PhysicalOrigins"));
		String[] physicalDeltas = words(file.get("PhysicalDeltas"));
		AxisDefinition[] axes = new AxisDefinition[dimensions];
		for (int i = 0; i < dimensions; i++) {
			axes[i] = new AxisDefinition(Long.parseLong(lengths[i]), Long.parseLong(logicalOrigins[i]),
				Long.parseLong(logicalDeltas[i]), Double.parseDouble(physicalOrigins[i]), Double.parseDouble(physicalDeltas[i]));
		}
		grid = new GridDefinition(axes, words(file.get("AxisLabels")), words(file.get("AxisUnits")), words(file.get("AxisDomains")));
		data = new DataDefinition(file.get("DataType"), file.get("TraceFormat"), file.get("ByteOrder"));

		List<PropertyDescription> properties = new ArrayList<>();
		Element traceParset = parset(root, "TraceProperties");
		for (Node n = traceParset.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"parset".equals(n.getNodeName())) continue;
			Map<String,String> entry = pars((Element) n);
			properties.add(new PropertyDescription(entry.get("label"), entry.get("description"), entry.get("format"),
				Integer.parseInt(entry.get("count")), Integer.parseInt(entry.get("offset"))));
		}
		traces = new TraceProperties(properties.toArray(new PropertyDescription[0]));
	}

	public GridDefinition getGridDefinition() { return grid; }
	public DataDefinition getDataDefinition() { return data; }
	public TraceProperties getTraceProperties() { return traces; }

	// the description is read whole by open; no file stays open
	public void close() { }

	private static Element parset(Element parent, String name)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "parset".equals(n.getNodeName()) && name.equals(((Element) n).getAttribute("name"))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Map<String,String> pars(Element parset)
	{
		Map<String,String> values = new HashMap<>();
		for (Node n = parset.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "par".equals(n.getNodeName())) {
				values.put(((Element) n).getAttribute("name"), n.getTextContent().trim());
			}
		}
		return values;
	}

	private static String[] words(String value)
	{
		return value.trim().split("\\s+");
	}
}
