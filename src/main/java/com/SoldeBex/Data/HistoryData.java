package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * A modified version of the History object that does not link directly to a history text file.
 * This object implements the Serializable interface.
 */
public class HistoryData implements Serializable
{

	protected ArrayList<String> historyList = new ArrayList<>();

	protected long startTimeInMS = System.currentTimeMillis();

	public void resetStartTime()
	{
		this.startTimeInMS = System.currentTimeMillis();
	}

	public List<String> getHistoryAsList()
	{
		return historyList;
	}

	public long getStartTimeInMS()
	{
		return startTimeInMS;
	}

	public void fillDefaultListModel(DefaultListModel<String> dlm_in_out)
	{
		boolean temp = Table_Abstract.isVerbose();
		do
		{
			try
			{
				dlm_in_out.clear();

				for (String string : historyList)
				{
					try
					{
						dlm_in_out.addElement(string);

						if (temp)
						{
							break;
						}
					}
					catch (Exception exception)
					{
						throw pass_exception(exception);
					}
				}
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		while (false);
	}

	public void add(String line_in)
	{
		do
		{
			try
			{
				historyList.add(line_in);
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		while (false);
	}

	public void addWithTimeNoSpace(String line_in)
	{
		do
		{
			try
			{
				Date date = new Date();
				String str_date = date.toString();
				historyList.add(str_date + strings[2] + line_in);
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}

		}
		while (false);
	}

	public void addWithElapsedTimeNoSpace(String line_in)
	{
		do
		{
			try
			{
				long timeMS = System.currentTimeMillis() - startTimeInMS;
				String timeString = Tools_Strings.runTimeMessage((int) (timeMS / 1000));
				historyList.add(timeString + strings[1] + line_in);
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}

		}
		while (false);
	}

	public void addWithElapsedTime(String line_in)
	{
		do
		{
			try
			{
				long timeMS = System.currentTimeMillis() - startTimeInMS;
				String timeString = Tools_Strings.runTimeMessage((int) (timeMS / 1000));
				String historyLine = timeString + strings[5] + line_in;

				historyList.add(strings[0]);

				historyList.add(historyLine);
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}

		}
		while (false);
	}

	public void addWithTime(String line_in)
	{
		do
		{
			try
			{

				Date date = new Date();
				String str_date = date.toString();

				String str = str_date + strings[3] + line_in;

				historyList.add(strings[4]);

				historyList.add(str);
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		while (false);
	}

    private static Exception pass_exception(Exception e)
    {
        return e;
    }
	
	private static final String[] strings;

	// Decodes the string table used by this class.
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		outer: while (true)
		{
			int seed = 37;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int phase = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = 45;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 125;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 107;
						break;
					default:
						mask = 106;
						break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ mask));
				}
				String value = new String(chars).intern();
				switch (phase)
				{
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0003';
					position = -1;
					break;
				}
				seed = 62;
				position++;
				chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				phase = 0;
			}
		}
	}

}
