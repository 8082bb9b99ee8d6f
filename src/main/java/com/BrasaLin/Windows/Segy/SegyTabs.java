/*
 * Builds a tabbed pane with two tabs, a header viewer and a trace widget, and hands both the same
 * Segy instance, so they work on one shared object. Tab titles come from a static table that is
 * filled once, at class load. Any exception during construction goes to ExceptionMonitor, and the
 * pane keeps whatever tabs were added before the failure.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JTabbedPane;

public class SegyTabs extends JTabbedPane
{
	/**
	 * This is created before the constructor body runs, so both tab panels receive this same
	 * instance.
	 */
	protected Segy segy = new Segy();
	
	private static final String[] tabTitles;
	
	// Decodes the embedded tab titles; each chunk is preceded by its length
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '"';
		// Starts at -1 because each pass increments before reading, so the first chunk begins at
		// 0.
		int offset = -1;
		
		while (true)
		{
			offset++;
			char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int key;
				switch (index % 7)
				{
					case 0:	key = 61;	break;
					case 1:	key = 125;	break;
					case 2:	key = 63;	break;
					case 3:	key = 54;	break;
					case 4:	key = 82;	break;
					case 5:	key = 8;	break;
					default:	key = 68;	break;
				}
				// Each character is XORed with a key that depends on its position modulo 7,
				// combined with a fixed value.
				chars[index] = (char) (chars[index] ^ (80 ^ key));
			}
			
			decoded[count++] = new String(chars).intern();
			
			offset += chunkLength;
			if (offset >= packedLength)	break;
			// At this point offset is on the next chunk's length character. For example, a
			// 3-character first chunk spans 0 to 2, the next length sits at 3, and the next pass
			// reads from 4.
			chunkLength = packed.charAt(offset);
		}
		
		tabTitles = decoded;
	}
	
	// Utilities
	protected Segy_Dictionary dictionary = new Segy_Dictionary();
	
	// Tabs
	protected SegyHeaderViewer textualHeaderPanel;
	protected SegyTraceWidget binaryHeaderPanel;
	
	public SegyTabs()
	{
		try
		{
			textualHeaderPanel = new SegyHeaderViewer(segy);
			binaryHeaderPanel = new SegyTraceWidget(segy);
			// The titles are read by index, so tab 0 is the header viewer and tab 1 is the trace
			// widget.
			addTab(tabTitles[0], textualHeaderPanel);
			addTab(tabTitles[1], binaryHeaderPanel);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
