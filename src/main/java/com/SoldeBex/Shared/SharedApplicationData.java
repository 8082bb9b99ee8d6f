/*
 * Holds process-wide application state in one lazily created instance: static mode flags, the home
 * directory and the files derived from it, user preferences, GUI handles and SQL history. The
 * first call to singleton builds the instance. Its constructor settles on a usable home directory
 * and then calls setHomePath, which loads the parameter trees and the SQL entry lists from files
 * under that directory. Later getters and the static project-path helpers read that state, and
 * appendSQL adds to the in-memory SQL lists while rewriting their files. Many string constants
 * come from stringTable, which the static initializer fills before any instance can exist.
 */
package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class SharedApplicationData
{
	// static settings
	public static int maxItems = 1000;
    public static int defaultMode = 1;
    public static boolean debugMode = false;
    public static boolean headlessMode = false;
    public static boolean verboseMode = false;
    public static boolean trialMode = false;
    public static boolean batchEnabled = true;
    public static boolean experimentalMode = false;
	public static boolean testMode = false;
	public static boolean delayTimesOn = false; // delay times on (the delay-time menu): the delay-time analysis copies station delay times into gathers
	
	public String applicationName;
	public int timeoutSeconds;
	public Object attachment;
	public String choice; // the last choice: a list dialog's pick, or the mode the picking parameters screen opens in
	public String delayModelPath; // the last delay-time model file, set when the delay-time screen opens one
	
	/**
	 * The single shared instance, created on the first singleton call and reused by every later
	 * call.
	 */
	protected static SharedApplicationData instance = null;
	
	/**
	 * Read from user preferences in the constructor; -2 remains when no stored value exists.
	 */
	public int preferenceValue = -2;
	
	// -------------------- state variables -----------------------------------------------------------------
	
	protected int toolBarHeightPx = 15;
	public int toolBarHeight() { return toolBarHeightPx; }
	/**
	 * Clamps to at least 15 pixels, so setToolBarHeight(10) stores 15 while setToolBarHeight(20)
	 * stores 20.
	 */
	public void setToolBarHeight(int pixels) { toolBarHeightPx = Math.max(pixels, 15); }
	
	protected String homePath = "";
	protected String guiDirectory = "";
	protected JFrame appFrame = null;
	protected IComponentManager componentManager;
	
	public String lastError = null;

	public HashMap<String, String> settings = null;
	
	// -------------------- window layout management -----------------------------------------------------------------
	public static int defaultLayout = 0;
	/**
	 * Static initializers run in textual order, so this takes defaultMode's declared value of 1.
	 */
	public static int layoutFlow = defaultMode;
	public static int layoutBorder = 2;
	
	/**
	 * Replaced in the constructor by the stored layout preference, falling back to defaultLayout.
	 */
	protected int layoutStyle = defaultLayout;
	public int windowLayout() { return layoutStyle; }
	
	protected boolean gravityEnabled = true;
	public boolean gravityOkay() { return gravityEnabled; }
	
	// -------------------- parameter file management for gui menu stuff -----------------------------------------------------------------
	protected ParameterTree parameters = new ParameterTree();
	/**
	 * Set by setHomePath to a file under the home directory; saveParameterTree writes the tree
	 * here.
	 */
	protected String parameterFile = "";
	protected ParameterTree secondaryParameters = new ParameterTree();
	/**
	 * Read only when its file exists; unlike the main tree, it is never created here.
	 */
	protected String secondaryParameterFile;
	
	// -------------------- SQL file management -----------------------------------------------------------------
	protected String sqlLogFile;
	protected String sqlScriptFile;
	/**
	 * In-memory copies of the SQL log and script files, loaded by setHomePath and rewritten in
	 * full by appendSQL.
	 */
	protected ArrayList<String> sqlLogEntries = new ArrayList<String>();
	protected ArrayList<String> sqlScriptEntries = new ArrayList<String>();
	
	/**
	 * Upper-cases the statement, picks the log or script list by a case-insensitive type match,
	 * adds the statement and then rewrites the chosen file with every entry in that list, one per
	 * line. Script entries also get two regular-expression replacements after upper-casing. A null
	 * argument or a write failure is caught and printed; after a write failure the entry stays in
	 * the list.
	 */
	public void appendSQL(String fileType, String sql)
	{
		try
		{
			ArrayList<String> target = null;
			String targetPath = null;
			sql = sql.toUpperCase();
			if (fileType.equalsIgnoreCase(stringTable[33])) { targetPath = sqlLogFile;  target = sqlLogEntries; }
			if (fileType.equalsIgnoreCase(stringTable[35])) { sql = sql.replaceAll(stringTable[37], stringTable[22]);  sql = sql.replaceAll(stringTable[17], stringTable[7]); targetPath = sqlScriptFile;  target = sqlScriptEntries; }
			// Neither type matched, so nothing is stored or written.
			if (target == null) { return; }
			target.add(sql);
			// FileWriter truncates the file, so each call writes the whole list rather than
			// appending one line.
			BufferedWriter writer = new BufferedWriter(new FileWriter(targetPath));
			for (String line : target) { writer.write(line);  writer.newLine(); }
			writer.close();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Returns the live list object, not a copy, so a caller's changes alter what appendSQL later
	 * writes; a type that matches neither list gives null.
	 */
	public ArrayList<String> getListSQL(String fileType)
	{
		try
		{
			if (fileType.equalsIgnoreCase(stringTable[34])) return sqlLogEntries;
			if (fileType.equalsIgnoreCase(stringTable[13])) return sqlScriptEntries;
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}
	
	// -----------------------------------------------------------------
	
	public String databaseDriver() { return dbDriver; }
	
	/**
	 * Stores the given driver name, then falls back to a default table entry when it matches none
	 * of the accepted names; null leaves the current value untouched.
	 */
	public void setDatabaseDriver(String flavor)
	{
		try
		{
			if (flavor == null) { return; }
			dbDriver = flavor;
			boolean isValid = (dbDriver.equalsIgnoreCase(stringTable[44]) || dbDriver.equalsIgnoreCase(stringTable[21]) || dbDriver.equalsIgnoreCase(stringTable[44]));
			if (!isValid) { dbDriver = stringTable[44]; }
		} catch (Exception e) { e.printStackTrace();  dbDriver = stringTable[44]; }
	}
	
	protected String osName = "";
	public String getOS() { return osName; }
	
	/**
	 * Case-insensitive prefix test on the OS name read in the constructor.
	 */
	public boolean isWindows()
	{
		try
		{
			return osName.toLowerCase().startsWith(stringTable[11]);
		} catch (Exception e) { e.printStackTrace();  return false; }
	}
	
	/**
	 * Optional hook supplied through singleton; when set, staticsProjectPath and
	 * residualProjectPath ask it for the path instead of using a home subdirectory.
	 */
	protected IAppDataOverride overrideData = null;
	
	// constructor manages application wide directory locations
	protected SharedApplicationData(IAppDataOverride override)
	{
		try
		{
			// The home directory is tried in this order: the stored preference, a subdirectory
			// confirmed under a path from system properties, an environment variable, and finally
			// repeated directory-chooser prompts, with checkHomePath gating each step.
			overrideData = override;
			settings = new HashMap<String, String>();
			osName = System.getProperty(stringTable[23], stringTable[18]);
			Preferences prefs = Preferences.userRoot();
			// read user preferences
			preferenceValue = prefs.getInt(stringTable[0], -2);
			layoutStyle = prefs.getInt(stringTable[38], defaultLayout);
			
			String tempHome = null;
			// This local map of environment variables shadows the settings field, which stays an
			// empty map.
			Map<String, String> settings = System.getenv();
			tempHome = prefs.get(stringTable[29], "");
			if (!checkHomePath(tempHome))
			{
				try
				{
					Properties props = System.getProperties();
					if (props.containsKey(stringTable[30]))
					{
						tempHome = props.getProperty(stringTable[19]);
						tempHome = Tools_FileSystem.confirmSubDirectoryExists(tempHome, stringTable[40]);
					}
				} catch (Exception e) { e.printStackTrace();  tempHome = ""; }
			}
			if (!checkHomePath(tempHome) && settings.containsKey(stringTable[25])) { tempHome = settings.get(stringTable[1]); }
			// Loops until checkHomePath accepts the choice, so construction does not finish
			// without a readable, writable home.
			while (!checkHomePath(tempHome))
			{
				tempHome = Tools_Chooser.getDirectory(stringTable[15]);
			}

			// setHomePath repeats the check and then loads everything derived from the home
			// directory.
			setHomePath(tempHome);

			try
			{
				// Loads a class by a name taken from the table; a failure is printed and does not
				// stop construction.
				Class.forName(stringTable[4]);
			} catch (Exception e) { e.printStackTrace(); }
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Accepts only an existing path that is both writable and readable. As a side effect it makes
	 * sure a fixed subdirectory exists under that path, and any exception counts as rejection.
	 */
	protected boolean checkHomePath(String path)
	{
		try
		{
			if (path == null) { return false; }
			if (!Tools_FileSystem.exists_path(path)) { return false; }
			File dir = new File(path);
			if (!dir.canWrite()) { return false; }
			if (!dir.canRead()) { return false; }
			Tools_FileSystem.confirmSubDirectoryExists(path, stringTable[3]);  // make sure this sub directory is in place
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	protected String dbDriver = stringTable[43];
	protected boolean triconMode = false;
	
	/**
	 * Returns true when a marker file with a fixed name exists under the home directory; it
	 * creates the singleton if none exists yet.
	 */
	public static boolean allowTestCode()
	{
		try
		{
			SharedApplicationData inst = SharedApplicationData.singleton();
			String home = inst.homeDirectory();
			String testFile = home + stringTable[8];
			return Tools_FileSystem.exists_file(testFile);
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	/**
	 * Reads a string from the user preference root, giving an empty string when the key is absent
	 * or on error; failures go to ExceptionMonitor rather than the console.
	 */
	public String getEchosUser()
	{
		String retval = "";
		try
		{
			Preferences prefs = Preferences.userRoot();
			retval = prefs.get(stringTable[27], "");
		} catch (Exception e) { ExceptionMonitor.add(e); }
		return retval;
	}
	
	/**
	 * Stores the value and flushes at once so it reaches the preference backing store immediately.
	 */
	public void setEchosUser(String user)
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			prefs.put(stringTable[36], user);
			prefs.flush();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Does nothing unless checkHomePath accepts the path. Otherwise it saves the path as a
	 * preference and derives every home-based file from it.
	 */
	public void setHomePath(String path)
	{
		try
		{
			if (!checkHomePath(path)) { return; }
			homePath = path;
			Preferences prefs = Preferences.userRoot();
			prefs.put(stringTable[5], homePath);
			prefs.flush();
			
			guiDirectory = homeSubDirectory(stringTable[10]);
			parameterFile = homePath + stringTable[12];
			// Reads an existing parameter file, or writes the current tree out to create one on
			// first use.
			if (Tools_FileSystem.exists_file(parameterFile))
			{
				parameters.read(parameterFile);
			}
			else
			{
				parameters.save(parameterFile);
			}
			
			String licenseFile = homePath + stringTable[6];
			// The flag only reflects whether that path exists; nothing in it is read.
			triconMode = Tools_FileSystem.exists_path(licenseFile);
			
			secondaryParameterFile = homePath + stringTable[20];
			if (Tools_FileSystem.exists_file(secondaryParameterFile))
			{
				secondaryParameters.read(secondaryParameterFile);
			}
			
			// Lines are appended to the existing SQL lists, which this method does not clear, so a
			// second call with a home holding these files adds their lines again.
			sqlLogFile = homePath + stringTable[31];
			sqlScriptFile = homePath + stringTable[2];
			if (Tools_FileSystem.exists_file(sqlLogFile))
			{
				BufferedReader reader = new BufferedReader(new FileReader(sqlLogFile));
				String inline = reader.readLine();
				while (inline != null)
				{
					sqlLogEntries.add(inline);
					inline = reader.readLine();
				}
				reader.close();
			}
			if (Tools_FileSystem.exists_file(sqlScriptFile))
			{
				BufferedReader reader = new BufferedReader(new FileReader(sqlScriptFile));
				String inline = reader.readLine();
				while (inline != null)
				{
					sqlScriptEntries.add(inline);
					inline = reader.readLine();
				}
				reader.close();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public ParameterTree getParameterTree() { return parameters; }
	
	/**
	 * Exceptions from the save are printed and swallowed, so callers get no failure signal.
	 */
	public void saveParameterTree() { try { parameters.save(parameterFile); } catch (Exception e) { e.printStackTrace(); } }
	
	public String defaultGuiDirectory() { return guiDirectory; }
	
	public void setComponentManager(IComponentManager manager) { componentManager = manager; }
	public IComponentManager getComponentManager() { return componentManager; }
	
	public JFrame appFrame() { return appFrame; }
	public void setAppFrame(JFrame frame) { appFrame = frame; }
	
	/**
	 * Clamps the size to the range 64 to 4096 before filling both format slots, so launchBatch(10)
	 * uses 64 and launchBatch(5000) uses 4096. The command is printed, then started without
	 * waiting for it.
	 */
	public void launchBatch(int maxSizeK)
	{
		try
		{
			int temp = Math.max(maxSizeK, 64);
			temp = Math.min(temp, 4096);
			String commandLine = String.format(stringTable[26], temp, temp);
			System.out.println(stringTable[41] + commandLine);
			Runtime.getRuntime().exec(commandLine);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void startAnotherApplication(String name, int type) { }
	
	/**
	 * Writes under the preference root with the caller's key as given, flushing on each call.
	 */
	public void saveUserPreference(String id, String value)
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			prefs.put(id, value);
			prefs.flush();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Scans all environment names for a case-insensitive match and returns the first one the
	 * iteration reaches, or null when none matches.
	 */
	public String getEnvironmentVariable(String name)
	{
		try
		{
			Map<String, String> settings = System.getenv();
			Iterator<String> iter = settings.keySet().iterator();
			while (iter.hasNext())
			{
				String id = iter.next();
				if (id.equalsIgnoreCase(name)) { return settings.get(id); }
			}
		} catch (Exception e) { e.printStackTrace(); }
		return null;
	}
	
	/**
	 * Returns whatever confirmSubDirectoryExists gives for the label under the current home, or
	 * null after logging an exception.
	 */
	public String homeSubDirectory(String label)
	{
		try { return Tools_FileSystem.confirmSubDirectoryExists(homePath, label); } catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
	
	/**
	 * Each static path helper goes through singleton(), which builds the instance on first use.
	 */
	public static String coordinateInterpolationProjectsPath() { return singleton().homeSubDirectory(stringTable[32]); }
	public static String avoProjectPath() { return singleton().homeSubDirectory(stringTable[14]); }
	/**
	 * With an override installed, the override's projects path is returned instead of a home
	 * subdirectory.
	 */
	public static String staticsProjectPath() { if (singleton().overrideData == null)  return singleton().homeSubDirectory(stringTable[9]); return singleton().overrideData.overrideProjectsPath(); }
	public static String volumeProjectPath() { return singleton().homeSubDirectory(stringTable[28]); }
	public static String velocityProjectPath() { return singleton().homeSubDirectory(stringTable[16]); }
	public static String geometryProjectPath() { return singleton().homeSubDirectory(stringTable[42]); }
	public static String residualProjectPath() { if (singleton().overrideData == null)  return singleton().homeSubDirectory(stringTable[39]); return singleton().overrideData.overrideProjectsPath(); }
	public static String residualDataPath() { return singleton().homeSubDirectory(stringTable[45]); }
	public static String residualScratch() { return singleton().homeSubDirectory(stringTable[24]); }
	public String homeDirectory() { return homePath; }
	
	/**
	 * Creates the instance on the first call using the given override. On later calls an override
	 * is attached only if none was set before, so the first non-null override wins. An exception
	 * here returns null.
	 */
	static public SharedApplicationData singleton(IAppDataOverride override)
	{
		try
		{
		    if (instance == null)
		    {
		        instance = new SharedApplicationData(override);
            }
            else if (override != null && instance.appDataOverride() == null)
            {
                // If we were created without an override but then someone sends an override program in
                // Then we update our pointer to the override object so that we can use the override from this point on
                instance.overrideData = override;
            }
		} catch (Exception e) { e.printStackTrace();  return null; }
		return instance;
	}
	
	/**
	 * Passes null, which never replaces an existing override.
	 */
	static public SharedApplicationData singleton()
	{
		try { return singleton(null); } catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	public IAppDataOverride appDataOverride()
	{
	    return overrideData;
    }
	
	// -----------------------------------------------------------------
	protected int lineDigits = 3;
	
	/**
	 * Stored without any range check.
	 */
	public void setLineNumberLength(int digits) { lineDigits = digits; }
	public int lineNumberLength() { return lineDigits; }
	
	// -----------------------------------------------------------------
	
	private static final String[] stringTable = new String[46];
	
	// decodes the string constants from two encoded blocks, each segment is preceded by its length
	static
	{
		// The first block starts with an 8-character segment and base 28; after that, each
		// segment's length comes from the character that follows the previous segment.
		String inputString = "";
		int maxStringLen = "".length();
        char startPos = 8;
		int base = 28;
		boolean secondPart = false;
		int count = 0;
	    int i = -1;
	    while (true)
	    {
			i++;
		    // The increment at the top of the loop steps past the length character, then up to
		    // startPos characters form the segment, cut short at the end of the input.
		    char block[] = inputString.substring(i, Math.min(i + startPos, inputString.length())).toCharArray();
			int len = block.length;
			for (int j = 0; j < len; j++)
	        {
	            int k = j % 7;
	            int key = 19;
	            if (k == 0) { key = 23; }
	            else if (k == 1) { key = 26; }
	            else if (k == 2) { key = 53; }
	            else if (k == 3) { key = 84; }
	            else if (k == 4) { key = 61; }
	            else if (k == 5) { key = 118; }
			    // Each character is XORed with base combined with one of seven position keys
			    // chosen by j % 7, so j = 7 reuses the key of j = 0.
			    block[j] = (char) (block[j] ^ (base ^ key));
	        }
	        // Interned so that table entries share storage with equal string literals.
	        stringTable[count++] = new String(block).intern();

			i += startPos;
			if (i < maxStringLen)
			{
			    startPos = inputString.charAt(i);
				continue;
			}
			// The loop ends after the second block; after the first, the state resets to a
			// 6-character first segment and base 64.
			if (secondPart) { break; }
			// continue with the second encoded block
			secondPart = true;
			inputString = "";
			maxStringLen = "".length();
			startPos = 6;
			base = 64;
			i = -1;
		}
    	// These static fields are assigned again once the table is built, ending with the same
    	// values as their declarations.
    	maxItems = 1000;
    	defaultMode = 1;
    	debugMode = false;
    	headlessMode = false;
    	verboseMode = false;
    	trialMode = false;
    	batchEnabled = true;
    	experimentalMode = false;
		testMode = false;
    	instance = null;
    	defaultLayout = 0;
    	layoutFlow = 1;
    	layoutBorder = 2;
	}
}
