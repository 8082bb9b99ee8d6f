package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiValue;

import java.util.HashMap;

public class SettingsStore
{
	protected boolean loaded = false;
	
	protected String name;
	protected String basePath;
	protected String filePath;
	protected ParameterTree parameters = new ParameterTree();
	
	public HashMap<String, Table_Abstract> tables = new HashMap();
	
	protected HashMap<String, AsciiValue> asciiFiles = new HashMap();
	
	public static String firstConstant;
	public static String secondConstant;
	public static String thirdConstant;
	public static String pathKeySuffix;
	public static String stringKeySuffix;

	public boolean isLoaded()
	{
		return loaded;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getBasePath()
	{
		return basePath;
	}
	
	public ParameterTree getParameters()
	{
		return parameters;
	}
	
	public void save()
	{
		parameters.save(filePath);
	}
	
	public void setString(String s, String value)
	{
		try
		{
			s += stringKeySuffix;
			parameters.string_put(s, value);
			save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public String getString(String s)
	{
		try
		{
			s += stringKeySuffix;
			return parameters.string_get(s, STRINGS[3]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return STRINGS[3];
	}
	
	public void setPath(String s, String value)
	{
		try
		{
			s += pathKeySuffix;
			parameters.string_put(s, value);
			save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public String getPath(String s)
	{
		try
		{
			String key = s + pathKeySuffix;
			if (!parameters.string_exists(key))
			{
				String path = basePath + "" + s + STRINGS[4];
				parameters.string_put(key, path);
			}
			return parameters.string_get(key, STRINGS[6]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return STRINGS[3];
	}
	
	public AsciiValue getAsciiFile(String s)
	{
		try
		{
			if (!asciiFiles.containsKey(s))
			{
				AsciiValue ascii = new AsciiValue();
				
				String path = getPath(s);
				
				if (Tools_FileSystem.exists_file(path)) ascii.load(path);
				ascii.modified = false;
				
				asciiFiles.put(s, ascii);
			}
			
			return asciiFiles.get(s);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	public void saveAsciiFiles()
	{
		String[] sharedStrings = getSharedStrings();
		
		try
		{
			for (String name : asciiFiles.keySet())
			{
				try
				{
					AsciiValue ascii = getAsciiFile(name);
					String path = getPath(name);
					ascii.save(path);
					
					// Stops early when a shared string table has been installed
					if (sharedStrings != null) return;
				}
				catch (Exception e)
				{
					throw passException(e);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
private static Exception passException(Exception e) {
return e;
}

/// Decrypted String Pool
private static String[] sharedStrings = null;
public static void setSharedStrings(String[] array)
{
    sharedStrings = array;
}
public static String[] getSharedStrings()
{
    return sharedStrings;
}

private static final String[] STRINGS;

static
{
    String[] pool = new String[8];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\n';
    int position = -1;
outer:
    while (true)
    {
        int seed = 16;
        position++;
        String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
        int mode = -1;
        while (true)
        {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true)
            {
                if (charCount <= index)
                {
                    String decoded = new String(chars).intern();
                    if (mode == 0)
                    {
                        pool[count++] = decoded;
                        if ((position += chunkLength) >= encodedLength)
                        {
                            break outer;
                        }
                        chunkLength = encoded.charAt(position);
                    }
                    else
                    {
                        pool[count++] = decoded;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0005';
                        position = -1;
                    }
                    seed = 29;
                    position++;
                    chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                    mode = 0;
                    break;
                }
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            }
        }
    }
    STRINGS = pool;
    firstConstant = pool[7];
    secondConstant = pool[2];
    thirdConstant = pool[5];
    pathKeySuffix = pool[1];
    stringKeySuffix = pool[0];
}
}
