package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.LoopGuard;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.TraceGuard;
import com.BrasaLin.Windows.Java2D.Paintables.ModelGrid;

import java.awt.Color;

public class VolumeProject
{
	// project meta data
	protected String projectName;
	protected String volumePath;
	protected String segyDirectory;
	protected String tablesDirectory;
	
	// databases
	protected DatabaseConnection database;
	
	// volume drawing properties
	protected ModelGrid paintables = new ModelGrid();
	protected String currentPath;
	
	// misc
	public String label;
	
	// statics
	protected static VolumeProject instance;
	
	// public interface
	//
	/**
	 * accessor
	 */
	public DatabaseConnection getDatabase() { return database; }
	
	/**
	 * accessor
	 */
	public ModelGrid getPaintables()		{ return paintables; }
	
	/**
	 * saves the volume polygons and broadcasts the change to interested parties
	 */
	public void savePolygons()
	{
		try
		{
			paintables.save(currentPath);
			
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified,
							this,
							paintables);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	// support routines
	//
	/**
	 * singleton constructor
	 */
	protected VolumeProject()
	{
		projectName = null;
		currentPath	= "";
		
		try
		{
			paintables.fillColor = new Color(0, 0, 0, 128);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * singleton accessor
	 *
	 * @return singleton instance
	 */
	public static VolumeProject getInstance()
	{
		try
		{
			if(instance == null)
				instance = new VolumeProject();
			
			return instance;
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
		
		return null;
	}
	
	// actions
	//
	protected LoopGuard actions =  new LoopGuard();
	
	/**
	 * accessor
	 */
	public LoopGuard getActions() { return actions; }
	
	/**
	 * hands the current actions to a new TraceGuard
	 */
	public void initActions()
	{
		try
		{
			new TraceGuard(actions);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * replaces the current actions with the given action
	 */
	public void setAction(ActionBase action)
	{
		try
		{
			actions.clear();
			actions.add(action);
			
			initActions();
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	// accessor
	//
	public String getVolumePath() { return volumePath; }
	
	public String getSegyDirectory() { return segyDirectory; }
	
	// project
	//
	protected void initialiseProject()
									throws Exception
	{
		String workspace = getActiveWorkspace();
		
		try
		{
			if(Tools_FileSystem.exists_path(volumePath) == false)
				throw new Exception(lookups[3]);
			
			segyDirectory	  = Tools_FileSystem.confirmSubDirectoryExists(volumePath, lookups[1]);
			tablesDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, lookups[2]);

			String dbPath = tablesDirectory + lookups[0];
			
			database = JdbcTypes.createDefaultAccessor(false, dbPath);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
		
		if(RefractionContext.getFlags() != null)
			setActiveWorkspace("");
	}
	
	public void openProject(String name,
							String projectPath)
							throws Exception
	{
		try
		{
			projectName = name;
			volumePath	  = projectPath;
		
			initialiseProject();
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	/**
	 * opens the named volume below the shared volume project path
	 */
	public void openVolume(String volumeName)
							throws Exception
	{
		try
		{
			if(projectName != null)
				throw new Exception(lookups[4]);
			
			projectName		=  volumeName;
			volumePath		=  SharedApplicationData.singleton().volumeProjectPath();
			volumePath		+= projectName;
			
			initialiseProject();
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	// workspace
	//
	private static String activeWorkspace;
	
	/**
	 * sets the active workspace
	 */
	public static void setActiveWorkspace(String workspace)	{ activeWorkspace = workspace; }
	
	/**
	 * accessor
	 */
	public static String getActiveWorkspace()				{ return activeWorkspace; }
	
	private final static String lookups[];
	
	// decodes the string table
	//
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		
		setActiveWorkspace("");
		
		outer:
		while(true)
		{
			int seed = 29;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int stage = -1;
			
			while(true)
			{
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentSeed = seed;
				int index = 0;
				
				while(true)
				{
					if(charCount <= index)
					{
						String value = new String(chars).intern();
						
						switch(currentStage)
						{
							case 0:
								decoded[count++] = value;
								if((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									break;
								}
								lookups = decoded;
								instance = null;
								break outer;
							default:
								decoded[count++] = value;
								if((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0013';
								position = -1;
								break;
						}
						
						seed = 7;
						position++;
						chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					
					int key;
					switch(index % 7)
					{
						case 0:
							key = 117;
							break;
						case 1:
							key = 5;
							break;
						case 2:
							key = 95;
							break;
						case 3:
							key = 9;
							break;
						case 4:
							key = 61;
							break;
						case 5:
							key = 106;
							break;
						default:
							key = 64;
							break;
					}
					chars[index] = (char) (chars[index] ^ (currentSeed ^ key));
					index++;
				}
			}
		}
	}
}
