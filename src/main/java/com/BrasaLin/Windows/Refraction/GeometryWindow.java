package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.SourceMode;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.ConflictTabbedPane;

/**
 * The GeometryWindow class is the ConflictTabbedPane for the Geometry Mode.
 */
@SuppressWarnings("serial")
public class GeometryWindow extends ConflictTabbedPane implements ApplicationFrame
{
	private static final String[] strings;

	static
	{
		String[] decoded = new String[4];
		int count = decode(decoded, 0, "", '\u000e', 66);
		decode(decoded, count, "", '%', 78);
		strings = decoded;
	}

	// Decodes the segments of an encoded string block into target, returns the next free index
	private static int decode(String[] target, int count, String data, int segmentLength, int key)
	{
		int length = data.length();
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = data.substring(position, Math.min(position + segmentLength, data.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				chars[index] = (char)(chars[index] ^ (key ^ mask(index)));
			}
			target[count++] = new String(chars).intern();
			position += segmentLength;
			if (position >= length) return count;
			segmentLength = data.charAt(position);
		}
	}

	private static int mask(int index)
	{
		switch (index % 7)
		{
			case 0: return 126;
			case 1: return 123;
			case 2: return 119;
			case 3: return 115;
			case 4: return 52;
			case 5: return 81;
			default: return 91;
		}
	}
	
	@Override
	public String getTitle() { return strings[2]; }
	
	@Override
	public String getDescription() { return strings[1]; }
	
	@Override
	public String getHelpKey() { return strings[0]; }
	
	@Override
	public boolean isFrameEnabled() { return true; }
	
	/**
	 * Constructor of the GeometryWindow class.
	 */
	public GeometryWindow()
	{
		super(RefractionSession.getInstance().getDatabase(), strings[3], SourceMode.Geometry);
	}
	
}
