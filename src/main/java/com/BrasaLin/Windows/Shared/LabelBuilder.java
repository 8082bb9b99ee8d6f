/*
 * Collects lines, each ending in <br>, and wraps them in <html> on build; addEntry("Depth", "12")
 * adds "<b>Depth</b> 12<br>".
 */
package com.BrasaLin.Windows.Shared;

// Builds the HTML text of a multi-line label.
public class LabelBuilder
	{
	protected StringBuilder text = new StringBuilder();

	public void addLine(String line)
		{
		text.append(line).append("<br>");
		}

	public void addEntry(String name, String value)
		{
		text.append("<b>").append(name).append("</b> ").append(value).append("<br>");
		}

	public String build()
		{
		return "<html>" + text + "</html>";
		}
	}
