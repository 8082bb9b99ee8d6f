/*
 * Builds one shared set of toolbar icons on first use and hands them out through static getters.
 * The resource names are decoded once at class load by decodeSegments, which XORs chunks of an
 * encoded string with a key mixed into a seven-step mask cycle. The constructor resolves each name
 * through findResource, which joins it to a shared path prefix and looks it up relative to this
 * class. Each getter goes through getInstance, and exceptions are reported to ExceptionMonitor
 * rather than thrown. The loaded flag is separate static state that only setLoaded changes.
 */
package com.BrasaLin.Windows.Icons;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconSet
{
	protected ImageIcon m_open;
	protected ImageIcon m_save;
	protected ImageIcon m_refresh;
	protected ImageIcon m_add;
	protected ImageIcon m_delete;
	protected ImageIcon m_search;
	protected ImageIcon m_help;
	protected static IconSet m_iconSet = null;
	private static boolean loaded = false;
	/**
	 * Filled once when the class loads; the constructor reads indices 0, 1, 2, 4, 5, 6 and 7 as
	 * icon names, and findResource uses index 3 as the path prefix.
	 */
	private static final String[] resourceNames = decryptResourceNames();

	private static String[] decryptResourceNames() {
		final String[] data = new String[8];
		// The first call starts at slot 0 with 8 as the first segment length; its return value is
		// where the second source's segments begin, so both calls fill one array in order.
		int dataIndex = decodeSegments("", (char)8, 91, data, 0);
		decodeSegments("", (char)9, 29, data, dataIndex);
		return data;
	}

	/*
	 * Decodes the length-prefixed segments of source into data, starting at dataIndex.
	 * The first segment's length is given; each following segment is preceded by its length.
	 * Returns the next free index in data.
	 */
	private static int decodeSegments(final String source, char coefficient, final int key, final String[] data, int dataIndex) {
		final int modifier = source.length();
		// Starting at -1 lets the ++next below begin the first segment at 0; on later passes the
		// same increment steps past the length character. For example, with a first length of 3,
		// chars 0 to 2 are read, next becomes 3, char 3 gives the next length, and reading resumes
		// at 4.
		int next = -1;
		while(true)
		{
			// Math.min clips the final segment at the end of the source instead of letting
			// substring throw.
			final char[] characters = source.substring(++next, Math.min(next + coefficient, source.length())).toCharArray();
			for(int i = 0; i < characters.length; i++)
			{
				// Each char is XORed with the key and a value picked by i mod 7, so the mask
				// repeats every seven characters and restarts with each segment.
				characters[i] = (char)(characters[i] ^ (key ^ ((i % 7 == 0) ? 108 : (i % 7 == 1) ? 74 : (i % 7 == 2) ? 25 : (i % 7 == 3) ? 50 : (i % 7 == 4) ? 49 : (i % 7 == 5) ? 48 : 68)));
			}
			data[dataIndex++] = new String(characters).intern();
			if((next += coefficient) < modifier)
				coefficient = source.charAt(next);
			else
				return dataIndex;
		}
	}
		
	protected IconSet()
	{
		try 
		{
			// All seven loads share one try, so if any of them throws, the fields after it stay
			// null and only the exception is recorded.
			m_open = new ImageIcon(findResource(resourceNames[0]));
			m_refresh = new ImageIcon(findResource(resourceNames[1]));
			m_save = new ImageIcon(findResource(resourceNames[7]));
			m_add = new ImageIcon(findResource(resourceNames[5]));
			m_delete = new ImageIcon(findResource(resourceNames[6]));
			m_search = new ImageIcon(findResource(resourceNames[4]));
			m_help = new ImageIcon(findResource(resourceNames[2]));
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}
    
    public static IconSet getInstance() {
    	try
    	{
	    	try
	    	{
	    		// The instance is created on the first call and reused on every later one.
	    		if (m_iconSet == null)
	    			m_iconSet = new IconSet();
	    	}
	    	catch(Exception e)
	    	{
	    		// The rethrow hands the exception to the outer catch, which records it and returns
	    		// null.
	    		throw e;
	    	}
	    	return m_iconSet;
    	}catch(Exception e){ExceptionMonitor.add(e); return null;}
    }
    
    /*
     * Find the resource with the name given.
     */
    public URL findResource(String name) 
    {
    	try
    	{
	        String s = resourceNames[3] + name;
	        // Class.getResource resolves a name without a leading slash relative to this class's
	        // package, and returns null when nothing is found.
	        return IconSet.class.getResource(s);
    	}catch(Exception e){ExceptionMonitor.add(e); return null;}
    }
    
    public static void setLoaded(boolean loaded)
    {
        IconSet.loaded = loaded;
    }
    
	public static boolean isLoaded()
	{
        return loaded;
	}
	
	public static boolean isNotLoaded(){
		if(!isLoaded()){
			return true;}
		else{return false;}
	}
    
    public static ImageIcon getAddIcon()
    {
    	// Each icon getter reads its field from the shared instance, so the first one called
    	// triggers construction.
    	return getInstance().m_add;
    }

    public static ImageIcon getDeleteIcon()
    {
    	return getInstance().m_delete;
    }
    
    public static ImageIcon getOpenIcon() 
    {
    	return getInstance().m_open;
    }
    
    public static ImageIcon getSaveIcon()
    {
    	return getInstance().m_save;
    }
    
    public static ImageIcon getRefreshIcon()
    {
    	return getInstance().m_refresh;
    }

    public static ImageIcon getSearchIcon()
    {
    	return getInstance().m_search;
    }
    
	public static ImageIcon getHelpIcon() 
	{
		return getInstance().m_help;
	}
}
