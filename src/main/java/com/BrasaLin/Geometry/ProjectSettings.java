/*
 * Holds a project's parameter tree, named tables and cached text files, and derives stored values
 * and paths from keys by appending fixed suffixes. Setters write into the parameter tree and save
 * it at once. getProperty fills in a default path under baseDir the first time a key is asked for.
 * getFile caches one AsciiValue per key, loading it from that path when the file exists, and
 * saveFiles writes the cached files back. A static mode, set to 0 during class initialisation,
 * drives modeFlag, which this class and EnsembleTableMapper read to decide whether to stop early.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.HashMap;

public class ProjectSettings
{

	// Attributes

		public static String PROJECT_KEY;
		public static String SECTION_KEY;
		public static String GROUP_KEY;
		public static String PROPERTY_SUFFIX;
		public static String PAGE_SUFFIX;

		protected boolean loaded = false;
		protected String name;
		protected String baseDir;
		protected String settingsFile;
		protected ParameterTree parameters;
		public HashMap <String, Table_Abstract> tables;
		protected HashMap <String, com.BrasaLin.Windows.ASCII.AsciiValue> files;

		private static final String[] STRINGS;


		static
		{
			// Because setMode(0) runs here, modeFlag returns 118 from the start unless setMode is
			// later called with a nonzero value.
			setMode (0);
			String[] strings = new String[8];
			int count = decodeChunks (strings, 0, "", 10, 124);
			decodeChunks (strings, count, "", 4, 99);
			STRINGS = strings;
			PROJECT_KEY = STRINGS[6];
			SECTION_KEY = STRINGS[1];
			GROUP_KEY = STRINGS[4];
			PROPERTY_SUFFIX = STRINGS[2];
			PAGE_SUFFIX = STRINGS[0];
		}


	// Constructor

	public ProjectSettings()
	{
		parameters = new ParameterTree();
		tables = new HashMap<String, Table_Abstract>();
		files = new HashMap<String, com.BrasaLin.Windows.ASCII.AsciiValue>();
	}


	// Get Methods

		public boolean isLoaded() {return loaded;}
		public String getName()   {return name;}
		public String getBaseDir()	 {return baseDir;}
		public ParameterTree getParameters() {return parameters;}

		public void saveParameters ()
		{
			// Each setter calls this, so every change is written through to settingsFile
			// immediately.
			parameters.save (settingsFile);

		}


	// Functions

		public void setPage (String key, String value)
		{

			try
			{
				key += PAGE_SUFFIX;
				parameters.string_put(key, value);
				saveParameters();
			}
			catch(Exception e){ExceptionMonitor.add(e);}
		}

		public String getPage (String key)
		{

			try
			{
				key = key + PAGE_SUFFIX;
				// A missing key yields the default STRINGS[3], while an exception yields
				// STRINGS[7].
				return parameters.string_get(key, STRINGS[3]);
			}
			catch(Exception e){ExceptionMonitor.add(e);}
			return STRINGS[7];
		}

		public void setProperty (String key, String value)
		{

			try
			{
				key += PROPERTY_SUFFIX;
				parameters.string_put(key, value);
				saveParameters();
			}
			catch(Exception e){ExceptionMonitor.add(e);}
		}

		public String getProperty (String key)
		{

			try
			{
				String absKey = key + PROPERTY_SUFFIX;
				String absFile;
				// On the first request for a key, baseDir + key + a fixed ending is stored as its
				// path, so later calls return that same value even if baseDir changes.
				if (!parameters.string_exists (absKey))
				{
					absFile = baseDir + "" + key + STRINGS[5];
					parameters.string_put (absKey, absFile);
				}
				return parameters.string_get (absKey, STRINGS[7]);
			}
			catch (Exception e){ExceptionMonitor.add(e);}
			return STRINGS[7];
		}

		public com.BrasaLin.Windows.ASCII.AsciiValue getFile (String key)
		{

			try
			{
				// Each key is loaded at most once. A missing file still caches an empty
				// AsciiValue, and modified is cleared so a fresh load counts as unchanged.
				if (!files.containsKey (key))
				{
					com.BrasaLin.Windows.ASCII.AsciiValue file = new com.BrasaLin.Windows.ASCII.AsciiValue();
					String filename = getProperty (key);
					try {if (Tools_FileSystem.exists_file (filename)) file.load(filename);} catch (Exception e){throw passThrough(e);}
					file.modified = false;
					files.put (key, file);
				}
				return (com.BrasaLin.Windows.ASCII.AsciiValue) files.get (key);
			}
			catch (Exception e){ExceptionMonitor.add(e);}
			return null;
		}

		public void saveFiles ()
		{

			// modeFlag is read once; when it is 0, the loop returns after saving the first file.
			int flag = modeFlag();
			try
			{
				for (String s : files.keySet())
				{
					try
					{
						getFile(s).save(getProperty(s));
						if (flag == 0) return;
					}catch (Exception e) {throw passThrough(e);}
				}
			}
			catch (Exception e){ExceptionMonitor.add(e);}
		}

		public static void setMode (int m)
		{
			mode = m;
		}

		public static int getMode()
		{
			return mode;
		}

		public static int modeFlag()
		{

			int x = getMode();
			// Mode 0 maps to 118 and any other mode to 0, and callers treat 0 as the signal to
			// stop.
			if (x == 0) return 118;
			return 0;
		}


	// Helpers

		private static Exception passThrough (Exception e)
		{
			return e;
		}

		// Decodes a sequence of length-prefixed chunks into target, returning the next free slot
		private static int decodeChunks (String[] target, int count, String encoded, int chunkLength, int key)
		{
			int position = 0;
			while (true)
			{
				target[count ++] = decodeChunk (encoded.substring (position, Math.min(position + chunkLength, encoded.length())), key);
				position += chunkLength;
				if (position >= encoded.length()) return count;
				chunkLength = encoded.charAt (position ++);
			}
		}

		private static String decodeChunk (String chunk, int key)
		{
			char[] chars = chunk.toCharArray();
			for (int i = 0; i < chars.length; i ++)
				chars[i] = (char) (chars[i] ^ (key ^ mask (i)));
			return new String (chars).intern();
		}

		private static int mask (int index)
		{
			switch (index % 7)
			{
				case 0: return 64;
				case 1: return 117;
				case 2: return 98;
				case 3: return 56;
				case 4: return 65;
				case 5: return 10;
				default: return 102;
			}
		}


	// Variables

		private static int mode;


}
