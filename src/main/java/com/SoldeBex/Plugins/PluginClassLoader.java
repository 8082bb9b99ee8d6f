package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ClassPathConverter;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader extends URLClassLoader
{  

	 /**
	  * Full path of the plugin jar
	  */
	   protected String jarPath;  
	   protected URL jarUrl;
	   
	   protected String pluginEntry = "";

	   private static final String[] STRINGS;

	// Decodes the loader's message table from its two encoded blocks
	static
	{
		String[] decoded = new String[17];
		int count = decodeChunks(decoded, 0, "", '\u0015', 87);
		decodeChunks(decoded, count, "", '\u000f', 58);
		STRINGS = decoded;
	}

	/**
	 * Each block starts with a chunk of the given length; every following chunk is preceded by a char holding its length.
	 */
	private static int decodeChunks(String[] target, int index, String encoded, int firstLength, int key)
	{
		int length = encoded.length();
		int chunkLength = firstLength;
		int position = -1;
		
		while(true)
		{
			position++;
			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
			
			for(int k = 0; k < chars.length; k++)
			{
				chars[k] = (char) (chars[k] ^ (key ^ tableKey(k)));
			}
			
			target[index++] = new String(chars).intern();
			
			position += chunkLength;
			
			if(position >= length) return index;
			
			chunkLength = encoded.charAt(position);
		}
	}
	
	private static int tableKey(int position)
	{
		switch(position % 7)
		{
			case 0: return 38;
			case 1: return 23;
			case 2: return 26;
			case 3: return 81;
			case 4: return 7;
			case 5: return 122;
			default: return 95;
		}
	}
	
	public PluginClassLoader(URL url)
	{
		super(new URL[]{url} , PluginClassLoader.class.getClassLoader());
		
		try
		{
			this.jarUrl = url;
			this.jarPath = this.jarUrl.getPath();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public IPlugin loadPlugin()
	{
		int guardState = PluginManager.guardCheck();
		
		try
		{
			this.jarPath = URLDecoder.decode(this.jarPath, STRINGS[2]);
				
			System.out.println(STRINGS[14] + this.jarPath);
			
			JarFile plugin = new JarFile(this.jarPath);
	
			Enumeration<JarEntry> entries = plugin.entries();
			
			System.out.println(STRINGS[5]);
			
			
			String entryName = "";
			String className = null;
			
			while(entries.hasMoreElements())
			{
				JarEntry entry = entries.nextElement();				
				
				try
				{
					entryName = entry.getName();
					
					System.out.println(STRINGS[3] + entryName);
				}
				catch(Exception e )
				{	
					throw e;
				}
				
				if(guardState != 0)
				{
					className = entryName;
					break;
				}
					
				try
				{				
					if(entryName.contains(STRINGS[11])) continue;
					
					if(!entryName.endsWith(STRINGS[1]))  continue;
					
					if(entryName.contains(STRINGS[13]) || entryName.contains(STRINGS[15])
							|| entryName.contains(STRINGS[6]) || entryName.contains(STRINGS[4]))
					{
						this.pluginEntry = entryName;
						
						System.out.println(STRINGS[9] + this.pluginEntry);
					}
				}
				catch(Exception e )
				{				
					throw e;
				}
			}
						
			
			if(className == null)
			{
				System.out.println(STRINGS[10] + this.pluginEntry);
				
				this.pluginEntry = this.pluginEntry.substring(0, this.pluginEntry.length() - 6);
				
				System.out.println(STRINGS[16] + this.pluginEntry);
				
				this.pluginEntry = this.pluginEntry.replace("", "");
				
				className = this.pluginEntry;
			}

			
			
			Class<?> invPlugin = Class.forName(ClassPathConverter.toClassName(className), true, this);  //this is where we load the class to the application

			System.out.println(STRINGS[8] + this.pluginEntry);
			
			if(invPlugin == null) return null;
			
			System.out.println(STRINGS[0] + invPlugin.getCanonicalName());
			
			Object obj = invPlugin.newInstance(); // create and instance now
			
			System.out.println(STRINGS[7] + IPlugin.class.getName());

			if(!(obj instanceof IPlugin)) //is this object a IPlugin
			{
				System.out.println(STRINGS[12]);
				return null;
			}
			
			IPlugin processedPlugin = (IPlugin)obj;
		
			return processedPlugin;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return null;
		
	
	}

}
