package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.SourceMode;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.ConflictTabbedPane;

@SuppressWarnings("serial")
public class InfoWindow extends ConflictTabbedPane implements ApplicationFrame
{
	private static final String[] strings;

	static
	{
		String[] decoded = new String[4];
		int count = decode(decoded, 0, "", '%', 61);
		decode(decoded, count, "", '\u0004', 107);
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
			case 0: return 77;
			case 1: return 1;
			case 2: return 81;
			case 3: return 127;
			case 4: return 121;
			case 5: return 50;
			default: return 56;
		}
	}
	
	@Override
	public String getTitle()
	{
		return strings[0];
	}

	@Override
	public String getDescription()
	{
		return strings[2];
	}

	@Override
	public String getHelpKey()
	{
		return strings[1];
	}
	
	@Override
	public boolean isFrameEnabled() { return true; }

	public InfoWindow()
	{
		super(RefractionSession.getInstance().getDatabase(), strings[3], SourceMode.Geometry);
	}
}
