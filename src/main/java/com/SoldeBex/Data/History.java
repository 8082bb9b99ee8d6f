package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

public class History
{
	protected String fileName;

	protected ArrayList<String> lines = new ArrayList<String>();

	protected long startTime = System.currentTimeMillis();

	public void resetStartTime()
	{
		this.startTime = System.currentTimeMillis();
	}

	public History(String historyFilePath_in)
	{
		boolean temp = Table_Abstract.isSilentMode();
		do
		{
			try
			{
				fileName = historyFilePath_in;

				if (! Tools_FileSystem.exists_file(fileName))
				{
					break;
				}

				BufferedReader bufferedLineReader_o = new BufferedReader(new FileReader(fileName));

				String line = bufferedLineReader_o.readLine();

				while (line != null)
				{
					lines.add(line);

					line = bufferedLineReader_o.readLine();

					if (! temp)
					{
						return;
					}
				}

				bufferedLineReader_o.close();
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		while (false);
	}

	public void fillDefaultListModel(DefaultListModel<String> dlm_in_out)
	{
		boolean temp = Table_Abstract.isSilentMode();
		do
		{
			try
			{
				dlm_in_out.clear();

				for (String string : lines)
				{
					try
					{
						dlm_in_out.addElement(string);

						if (! temp)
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

	public String getFileName()
	{
		return fileName;
	}

	public void add(String line_in)
	{
		do
		{
			try
			{
				lines.add(line_in);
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
				lines.add(str_date + strings[3] + line_in);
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
				long timeMS = System.currentTimeMillis() - startTime;
				String timeString = Tools_Strings.runTimeMessage((int) (timeMS / 1000));
				lines.add(timeString + strings[0] + line_in);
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
				long timeMS = System.currentTimeMillis() - startTime;
				String timeString = Tools_Strings.runTimeMessage((int) (timeMS / 1000));

				String historyLine = timeString + strings[2] + line_in;

				lines.add(strings[4]);

				lines.add(historyLine);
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

				String str = str_date + strings[1] + line_in;

				lines.add(strings[5]);

				lines.add(str);
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}

		}
		while (false);
	}

	public void save()
	{
		boolean temp = Table_Abstract.isVerbose();
		do
		{
			try
			{
				BufferedWriter bufferedLineWriter_o = new BufferedWriter(new FileWriter(fileName));

				for (String line : lines)
				{
					try
					{
						bufferedLineWriter_o.write(line);
						bufferedLineWriter_o.newLine();

                        if (temp)
                        {
                            return;
                        }
					}
					catch (Exception exception)
					{
						throw pass_exception(exception);
					}
				}

				bufferedLineWriter_o.close();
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
		char chunkLength = '\r';
		int position = -1;
		outer: while (true)
		{
			int seed = 32;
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
						mask = 116;
						break;
					case 1:
						mask = 16;
						break;
					case 2:
						mask = 4;
						break;
					case 3:
						mask = 17;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 36;
						break;
					default:
						mask = 74;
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
				seed = 58;
				position++;
				chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				phase = 0;
			}
		}
	}

}
