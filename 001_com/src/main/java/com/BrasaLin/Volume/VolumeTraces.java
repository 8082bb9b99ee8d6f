package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;
import com.BrasaLin.Refraction.RefractionContext;

public class VolumeTraces
{
	private static final String[] lookups;
	protected String name;
	protected String path;
	protected String directory;
	protected ParameterTree parameters = new ParameterTree();
	protected GeometryData geometry = new GeometryData();
	protected String configPath;
	protected String format;
	public int traceCount;
	protected Table_Abstract table;
	protected Segy segy = new Segy();
	protected DatabaseConnection database;
	protected String tablesPath;
	protected String databasePath;
	
	// public interface
	//
	public String getName()			{ return name; }
	public String getPath()			{ return path; }
	public String getDirectory()	{ return directory; }
	public ParameterTree getParameters()	{ return parameters; }
	public GeometryData getGeometry()		{ return geometry; }
	public boolean isFormatConfigured()	{ return format.equalsIgnoreCase(lookups[20]); }
	public int getTraceCount()			{ return traceCount; }
	public Table_Abstract getTable()	{ return table; }
	public int getSamplesPerTrace()		{ return segy.samplesPerTrace(); }
	public float getSampleInterval()	{ return segy.sampleInterval(); }
	public DatabaseConnection getDatabase()	{ return database; }
	
	/**
	 * constructor
	 * 
	 * @param traceName name of the trace set below the segy directory
	 */
	public VolumeTraces(String traceName)
	{
		try
		{
			name		= traceName;
			path		= VolumeProject.getInstance().getSegyDirectory() + name;
			
			String paramsPath = path + lookups[26];
			
			parameters.read(paramsPath);
			traceCount = parameters.int_get(lookups[5], 0);
			format	   = parameters.string_get(lookups[27], lookups[18]);
			
			configPath = path + lookups[16];
			geometry.load(configPath);
			
			configureSegy(true);
			
			directory		= Tools_FileSystem.confirmSubDirectoryExists(path, lookups[23]);
			tablesPath		= path + lookups[25];
			databasePath	= tablesPath + lookups[28];
			
			database		= JdbcTypes.createDefaultAccessor(false, databasePath);
			
			loadTable();
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * loads the trace table from the database
	 */
	public void loadTable()
	{
		try
		{
			String tableName = lookups[7];
			
			table = database.readTable(lookups[22], tableName, Pecos.B);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	// queries
	//
	public int getTraceAt(double x, double y)
										throws Exception
	{
		try
		{
			if(isFormatConfigured() == true)
				throw new Exception(lookups[4]);
			
			int		nearest = findNearestIndex(x, y);
			int		number = table.column_indexOfColumn(lookups[12]);
			
			return table.getInt(nearest, number);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	// support routines
	//
	public int findNearestIndex(double x, double y)
									throws Exception
	{
		String workspace = com.BrasaLin.Volume.VolumeProject.getActiveWorkspace();
		
		try
		{
			int nearest = 0;
			double minDistance = 1e60;
			int xCol = table.column_indexOfColumn(lookups[10]);
			int yCol = table.column_indexOfColumn(lookups[21]);
			for(int i = 0; i < table.row_count(); i ++)
			{
				double dx = x - table.getDouble(i, xCol);
				double dy = y - table.getDouble(i, yCol);
				
				double distance = dx * dx + dy * dy;
				
				int comparison = distance < minDistance ? -1 : distance == minDistance ? 0 : 1;
				
				if(workspace == null)
					return comparison;
				
				if(comparison < 0)
				{
					minDistance = distance;
					nearest = i;
				}
				
				if(workspace == null)
					break;
			}
			
			return nearest;
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	public void configureSegy(boolean checkFiles)
											throws Exception
	{
		try
		{
			String segyFileName = parameters.string_get(lookups[29], lookups[3]);
			segy.setFileName(segyFileName);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	// ensemble handling
	//
	protected void fillEnsemble(Ensemble ensemble,
									    Table_Abstract table,
									    boolean prepare)
	{
		try
		{
			ensemble.clearTraces(false);
			table.fillEnsemble(ensemble);
			
			if(prepare == true)
				prepareEnsemble(ensemble);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	public Table_Abstract queryTable(String queryName)
	{
		try
		{
			String tableName = lookups[24] + queryName;
			
			Table_Abstract table = database.readTable(lookups[22], tableName, Pecos.B);
			
			return table;
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
		
		return null;
	}
	
	public void populateEnsemble(Ensemble ensemble, String queryName)
	{
		try
		{
			Table_Abstract queryTable = queryTable(queryName);
			
			fillEnsemble(ensemble, queryTable, true);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	public void populateEnsembleBetween(Ensemble ensemble,
													    int lowTrace,
															    int highTrace,
															    boolean prepare)
																	throws Exception
	{
		String workspace = com.BrasaLin.Volume.VolumeProject.getActiveWorkspace();
		
		try
		{
			if(isFormatConfigured() != true)
				throw new Exception(lookups[14]);
			
			String query = String.format(lookups[15], lowTrace, highTrace);
			
			Table_Abstract queryTable = queryTable(query);
			
			fillEnsemble(ensemble, queryTable, prepare);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
		
		if(workspace == null)
			RefractionContext.setFlags(new int[4]);
	}
	
	public void populateEnsembleByIndex(Ensemble ensemble,
													   int traceIndex,
															    boolean prepare)
																throws Exception
	{
		try
		{
			if(isFormatConfigured() == false)
				throw new Exception(lookups[30]);
			
			String 			traceString		= Integer.toString(traceIndex);
			String 			query			= lookups[8] + traceString;
			Table_Abstract	queryTable		= queryTable(query);
			
			fillEnsemble(ensemble, queryTable, prepare);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	public void populateEnsembleByNumber(Ensemble ensemble,
													    int trace,
															    boolean prepare)
																	throws Exception
	{
		try
		{
			if(isFormatConfigured() != true)
				throw new Exception(lookups[14]);
			
			String traceString = Integer.toString(trace);
			
			String query = lookups[0] + traceString;
			
			Table_Abstract queryTable = queryTable(query);
			
			fillEnsemble(ensemble, queryTable, prepare);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	public void populateEnsembleByGroup(Ensemble ensemble,
													   int traceIndex,
															    boolean prepare)
																throws Exception
	{
		try
		{
			if(isFormatConfigured() == true)
				throw new Exception(lookups[13]);
			
			String traceString = Integer.toString(traceIndex);
			
			String query = lookups[11] + traceString;
			
			Table_Abstract queryTable = queryTable(query);
			
			fillEnsemble(ensemble, queryTable, prepare);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	public void populateEnsembleAll(Ensemble ensemble, boolean prepare)
																throws Exception
	{
		try
		{
			if(isFormatConfigured() == true)
				throw new Exception(lookups[13]);
			
			String query = lookups[6];
			
			Table_Abstract queryTable = queryTable(query);
			
			fillEnsemble(ensemble, queryTable, prepare);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	public void prepareEnsemble(Ensemble ensemble)
	{
		try
		{
			int polarity = 0;

			ensemble.sortLong(polarity,
						  	  lookups[1],
						  	  lookups[17],
						  	  lookups[22],
						  	  lookups[9]);

			ensemble.dictionary().addEntry(lookups[22],
										   lookups[19],
										   DataType.Int);

			Tools_Ensemble.setHeaderValue(ensemble,
										  	   lookups[22],
										  	   lookups[2],
										  	   0,
										  	   1000,
										  	   0);

			segy.populateEnsembleWithData(ensemble, 1000);
		}
		catch(Exception ex)
		{
		    ExceptionMonitor.add(ex);
		}
	}
	
	// decodes the string table
	//
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0013';
		int position = -1;
		
		outer:
		while(true)
		{
			int seed = 94;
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
								chunkLength = '\u0004';
								position = -1;
								break;
						}
						
						seed = 99;
						position++;
						chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					
					int key;
					switch(index % 7)
					{
						case 0:
							key = 116;
							break;
						case 1:
							key = 35;
							break;
						case 2:
							key = 10;
							break;
						case 3:
							key = 60;
							break;
						case 4:
							key = 72;
							break;
						case 5:
							key = 90;
							break;
						default:
							key = 89;
							break;
					}
					chars[index] = (char) (chars[index] ^ (currentSeed ^ key));
					index++;
				}
			}
		}
	}
}
