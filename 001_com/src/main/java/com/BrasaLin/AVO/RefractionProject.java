package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Action.Export.TableTextExporter;
import com.BrasaLin.Action.Import.CsvTableImport;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTypes;
import com.BrasaLin.Windows.Action.ComponentWindow;
import com.BrasaLin.Windows.Java2D.Paintables.ModelGrid;
import com.BrasaLin.Windows.Refraction.Database.ProjectRegistry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class RefractionProject
{
protected int openCount = 0;
protected ParameterTree parameters;
protected String parameterPath;

protected int entryCount = 0;
protected int columnIndices[] = new int[50];
protected DataType columnTypes[] = new DataType[50];
protected boolean columnIsFloat[] = new boolean[50];

protected Table_Abstract headerTable;
protected ArrayList<ProjectFile> files = new ArrayList<ProjectFile>();

protected static RefractionProject instance;
public ParameterTree getParameters()
{
	return parameters;
}
public ArrayList<ProjectFile> getFiles()
{
	return files;
}
public String getFilePath(int fileIndex) throws Exception
{
	try
	{
		for (ProjectFile file : files)
		{
			if (file.index == fileIndex)
			{
				return file.fullPath;
			}
		}
		throw new Exception(lookupStrings[20] + fileIndex);
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
		throw e;
	}
}
public int getMaxSamplesPerTrace()
{
	try
	{
		int maxSamples = 0;
		for(ProjectFile file: files)
		{
			if(file.segyFile != null)
			{
				int samples = file.segyFile.samplesPerTrace();
				maxSamples =Math.max(maxSamples, samples);
			}
		}
		return maxSamples;
	}
	catch(Exception e)
	{
		ExceptionMonitor.add( e);
		return 0;
	}
}
protected RefractionProject()
{
	
}
public static RefractionProject getInstance()
{
	try
	{
		if(instance == null)
		{
			instance = new RefractionProject();
		}
		return instance;
	}
	catch(Exception e)
	{
		ExceptionMonitor.add( e);
		return null;
	}
}
protected Geometry geometry = new Geometry();
protected String geometryPath;
public Geometry getGeometry()
{
	return geometry;
}
public String getGeometryPath()
{
	return geometryPath;
}
protected ModelGrid paintables = new ModelGrid();
protected String paintablesPath = "";
public ModelGrid getPaintables()
{
	return paintables;
}
public void savePaintables()
{
	try
	{
		paintables.save(paintablesPath);
		Messenger.broadcast( Messenger.Message.ProjectPolygonModified, this, paintables);
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
protected ActionList actions = new ActionList();
public ActionList getActions()
{
	return actions;
}
public void openRefractionWindow()
{
	try
	{
		IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
		ComponentWindow window = (ComponentWindow) componentManager.showAndLockComponent( ComponentWindow.class.getName(), lookupStrings[1], lookupStrings[24]);
		window.mode = ComponentWindow.Mode.Refraction;
		window.show( null);
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
public void runAction(ActionBase action)
{
	try
	{
		actions.clear();
		actions.add( action);
		openRefractionWindow();
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
protected String projectPath;
protected String outputPath;
protected DatabaseConnection database;
protected TraceTable_Huge_Wrapper traceTable;

protected String projectName = null;
public String getProjectPath()
{
	return projectPath;
}
public String getOutputPath()
{
	return outputPath;
}
public DatabaseConnection getDatabase()
{
	return database;
}
public TraceTable_Huge_Wrapper getTraceTable()
{
	return traceTable;
}
public void closeTraceTable()
{
	traceTable = null;
}
public void openTraceTable()
{
	try
	{
		String path = projectPath + lookupStrings[9];
		traceTable = new TraceTable_Huge_Wrapper( path);
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
public void runImportExport()
{
	try
	{
		TableTextExporter export = new TableTextExporter();
		export.parameters.string_put( lookupStrings[14], lookupStrings[38]);
		CsvTableImport import2 = new CsvTableImport();
		import2.parameters.string_put( lookupStrings[14], lookupStrings[8]);
		actions.clear();
		actions.add( export);
		actions.add( import2);
		openRefractionWindow();
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
protected Table_Abstract lookupTable;
protected HashMap_Integer idMap;
public Table_Abstract getLookupTable()
{
	return lookupTable;
}
public HashMap_Integer getIdMap()
{
	return idMap;
}
protected void registerColumns(Ensemble ensemble, Table_Abstract table )
{
	try
	{
		if (columnIndices.length <= table.column_count())
		{
			columnIndices = new int[table.column_count() + 20];
		}
		if (columnTypes.length <= table.column_count())
		{
			columnTypes = new DataType[table.column_count() + 20];
		}
		if (columnIsFloat.length <= table.column_count())
		{
			columnIsFloat = new boolean[table.column_count() + 20];
		}

		String tableName = table.name();

		for (int i = 0; i < table.column_count(); i++)
		{
			String name = table.column_name(i);
			columnTypes[i] = table.column_type(i);
			columnIndices[i] = ensemble.dictionary().addEntry( tableName, name, columnTypes[i]);
			columnIsFloat[i] = columnTypes[i] == DataType.Float || columnTypes[i] == DataType.Double;
		}
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
public void populateHeaders(Ensemble ensemble)
{
	try
	{
		if ( ! ensemble.dictionary().containsEntry( lookupStrings[43], lookupStrings[50]))
		{
			return;
		}
		int ensLookupIndex = ensemble.dictionary().getEntryIndex( lookupStrings[43], lookupStrings[19]);
		int traceLookupIndex = ensemble.dictionary().addEntry( lookupStrings[40], lookupStrings[12], DataType.Int);
		
		registerColumns( ensemble, lookupTable);
		
		for (int iTrace = 0; iTrace < ensemble.traceCount(); iTrace++)
		{
			Column_Abstract header = ensemble.trace( iTrace).header();
			int id = header.getInt( ensLookupIndex);
			int row = idMap.get( id);
			
			header.putInt( traceLookupIndex, row);
			for (int iColumn = 0; iColumn < lookupTable.column_count(); iColumn++)
			{
				int index = columnIndices[iColumn];
				if (columnIsFloat[iColumn])
				{
					header.putDouble( index, lookupTable.getDouble( row, iColumn));
				}
				else
				{
					header.putInt( index, lookupTable.getInt( row, iColumn));
				}
			}
		}
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
public void prepareEnsemble(Ensemble ensemble, boolean dropSegy, boolean dropSamples)
{
	try
	{
		for (int iTrace = 0; iTrace < ensemble.traceCount(); ++iTrace)
		{
			ensemble.trace( iTrace).selected = false;
			ensemble.trace( iTrace).killed = false;
		}
		
		populateHeaders( ensemble);
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
protected double depthStep;
protected double depthWeights[];
protected double depthCoords[];
protected double offsetStep;
protected double offsetWeights[];
protected double offsetCoords[];
protected void computeCoordinates(Ensemble ensemble)
{
	try
	{
		ensemble.dictionary().getEntryIndex( lookupStrings[43], lookupStrings[3]);
		int indexOffset = ensemble.dictionary().getEntryIndex( lookupStrings[43], lookupStrings[36]);
		int indexX = ensemble.dictionary().addEntry( lookupStrings[43], lookupStrings[10], DataType.Double);
		int indexY = ensemble.dictionary().addEntry( lookupStrings[43], lookupStrings[45], DataType.Double);
		int indexPick = ensemble.dictionary().getEntryIndex( lookupStrings[43], lookupStrings[22]);

		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			double x = 0;
			double y = 0;
			EnsembleTrace trace = ensemble.trace( i);
			int pick = trace.header().getInt( indexPick);
			if (pick <= 0)
			{
				double offset = trace.header().getDouble( indexOffset);
				int i0 = (int) (offset / offsetStep);
				i0 = Math.max( 0, i0);
				i0 = Math.min( i0, offsetCoords.length - 1);
				x = offsetCoords[i0];

				int i1 = (int) (offset / depthStep);
				i1 = Math.max( 0, i1);
				i1 = Math.min( i1, depthCoords.length - 1);
				y = depthCoords[i1];
			}
			else
			{
				x = trace.data().getFirstSampleCoord_WithShifts() + pick * trace.data().getSampleInterval();
				y = x + 20;
			}
			trace.header().putDouble( indexX, x);
			trace.header().putDouble( indexY, y);
		}
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
public void loadEnsemble(Ensemble ensemble, int site, boolean loadSegy)
{
	try
	{
		long s0 = System.currentTimeMillis();
		{
			ensemble.clearTraces( false);
			traceTable.populateEnsemble( ensemble, lookupStrings[19], site, site);
			prepareEnsemble( ensemble, true, true);
			if (loadSegy)
			{
				loadSegyData( ensemble, false, true);
			}
		}
		computeCoordinates( ensemble);
		long s1 = System.currentTimeMillis();
		System.out.println( lookupStrings[16] + Long.toString( s1 - s0));
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
public void loadSegyData(Ensemble ensemble, boolean keepHeaderIndices, boolean showProgressBar)
{
	try
	{
		ensemble.sortLong( 0, lookupStrings[32], lookupStrings[23], lookupStrings[43], lookupStrings[13]);
		for (ProjectFile file : files)
		{
			if (file.segyFile != null)
			{
				if (file.segyFile instanceof Segy)
				{
					Segy segyFile = (Segy) file.segyFile;
					segyFile.includeSamples = true;
					segyFile.populateEnsembleWithData( ensemble, file.index );
					binaryHeader = segyFile.binaryHeader();
					fileName = segyFile.fileName();
					ebcdicHeader = segyFile.ebcdicBytes();
				}
				else
				{
					file.segyFile.populateEnsembleWithData( ensemble, file.index );
				}
			}
		}
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
public void openProject(String project) throws Exception
{
	try
	{
		if (projectName != null)
		{
			throw new Exception( lookupStrings[27]);
		}
		projectPath = SharedApplicationData.avoProjectPath() + "" + project;

		if ( ! Tools_FileSystem.exists_path( projectPath ))
		{
			throw new Exception(lookupStrings[41]);
		}

		parameterPath = projectPath + lookupStrings[49];
		parameters = new ParameterTree();
		parameters.read( parameterPath);
		openCount = parameters.int_get( lookupStrings[47], 1);
		parameters.int_put( lookupStrings[4], openCount + 1);

		String driver = parameters.string_get( lookupStrings[7], lookupStrings[30]);
		SharedApplicationData.singleton().setDatabaseDriver( driver);

		outputPath = Tools_FileSystem.confirmSubDirectoryExists( projectPath, lookupStrings[46]);

		loadFiles( true);
		paintablesPath = projectPath + lookupStrings[15];
		paintables.load( paintablesPath);
			
		String databasePath = projectPath + lookupStrings[5];
		database = JdbcTypes.createDefaultAccessor( false, databasePath);

		loadLookupTable();

		String tracePath = projectPath + lookupStrings[31];
		traceTable = new TraceTable_Huge_Wrapper( tracePath);

		loadCurve( lookupStrings[33], false);
		loadCurve( lookupStrings[39], true);
		
		computeAverageVelocity();

		geometryPath = projectPath + lookupStrings[18];
		geometry.load( geometryPath);
		projectName = project;	// set last: a failed open leaves no project open
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
		throw e;
	}
}
protected void loadCurve(String relativePath, boolean offset)
{
	try
	{
		String path = projectPath + "" + relativePath;
		BufferedReader reader = new BufferedReader( new FileReader( path));
		String line = reader.readLine();
		ArrayList<String> tokens = Tools_Strings.tokenizer_space( line, false);
		int coordinateCount = Integer.parseInt( tokens.get( 0));
		double step = Double.parseDouble( tokens.get( 1));

		double weight[] = new double[coordinateCount];
		double coord[] = new double[coordinateCount];

		int firstIndex = -9999;
		int lastIndex = 0;
		line = reader.readLine();
		for (int i = 0; line != null; line = reader.readLine(), i++)
		{
			tokens = Tools_Strings.tokenizer_space( line, false);
			coord[i] = Double.parseDouble( tokens.get( 0));
			weight[i] = Double.parseDouble( tokens.get( 1));

			if (weight[i] > .5)
			{
				if (firstIndex < 0)
				{
					firstIndex = i;
				}
				lastIndex = i;
			}
		}
		reader.close();

		// points outside the weighted range take the nearest weighted value
		for (int i = lastIndex; i < coordinateCount; i++)
		{
			coord[i] = coord[lastIndex];
		}
		for (int i = 0; i < firstIndex; i++)
		{
			coord[i] = coord[firstIndex];
		}

		// low-weight points inside the range are interpolated linearly
		for (int i = firstIndex + 1; i < lastIndex; i++)
		{
			if (weight[i] < .5)
			{
				int i0 = i + 1;
				while (weight[i0] < .5)
				{
					i0++;
				}

				int i1 = i - 1;
				while (weight[i1] < .5)
				{
					i1--;
				}

				double delta = coord[i0] - coord[i1];
				delta /= (i0 - i1);
				double c = coord[i0] - delta*i0;
				coord[i] = delta * i + c;
			}
			System.out.println( String.format( lookupStrings[35], i, (int) weight[i], (float) coord[i]));
		}

		if (offset)
		{
			offsetStep = step;
			offsetWeights = weight;
			offsetCoords = coord;
		}
		else
		{
			depthStep = step;
			depthWeights = weight;
			depthCoords = coord;
		}
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
public void loadFiles(boolean retry) throws Exception
{
	try
	{
		files.clear();
		String setting = parameters.string_get( lookupStrings[11]);
		setting.equalsIgnoreCase( lookupStrings[17]);
		setting.equalsIgnoreCase( lookupStrings[2]);
		headerTable = Table_Memory.readTable( projectPath, lookupStrings[44]);
		if (headerTable != null)
		{
			int indexColumn = headerTable.column_indexOfColumn( lookupStrings[34]);
			int nameColumn = headerTable.column_indexOfColumn( lookupStrings[25]);
			int directoryColumn = headerTable.column_indexOfColumn( lookupStrings[21]);
			boolean showMessage = false;
			for (int i = 0; i < headerTable.row_count(); i++)
			{
				ProjectFile file = new ProjectFile();
				file.index = headerTable.getInt( i, indexColumn);
				file.name = headerTable.getString( i, nameColumn);
				file.directory = headerTable.getString( i, directoryColumn);
				file.fullPath = file.directory + "" + file.name;
				if (Tools_FileSystem.exists_file( file.fullPath))
				{
					Segy segy = new Segy();
					segy.setFileName( file.fullPath);
					if (segy.isFileOK())
					{
						file.segyFile = segy;
					}
				}
				files.add( file);
			}
			if (showMessage)
			{
				JOptionPane.showMessageDialog( null, lookupStrings[26], "", JOptionPane.ERROR_MESSAGE);
				if (retry)
				{
					new ProjectRegistry();
					loadFiles( false);
				}
			}
		}
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
		throw e;
	}
}
public void loadLookupTable()
{
	try
	{
		lookupTable = database.readTable( lookupStrings[0], lookupStrings[6], 0);
		idMap = lookupTable.createMapID();
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}
public static class ProjectFile
{
	public String name;
	public String directory;
	public String fullPath;
	public int index;
	public ISeismicFile segyFile;

	static
	{
		if (getStrings() != null)
		{
			setStrings( new String[4]);
		}
	}

	private static String stringTable[];
	public static void setStrings( String strings[] )
	{
		stringTable = strings;
	}
	public static String[] getStrings()
	{
		return stringTable;
	}
}
protected boolean geometryValid = false;
protected double averageVelocity = 1.0;
public boolean isGeometryValid()
{
	return geometryValid;
}
public double getAverageVelocity()
{
	return averageVelocity;
}
public void computeAverageVelocity()
{
	try
	{
		geometryValid = false;
		
		if ( ! lookupTable.column_exists( lookupStrings[28] ))
		{
			return;
		}
		
		String columnLayer = lookupStrings[51];
		String columnVelocity = lookupStrings[48];
		String columnWeight = lookupStrings[42];
		
		lookupTable.column_indexOfColumn( lookupStrings[37] );
		lookupTable.column_indexOfColumn( lookupStrings[29] );
		int layerIndex = lookupTable.column_indexOfColumn( columnLayer );
		int velocityIndex = lookupTable.column_indexOfColumn( columnVelocity );
		int weightIndex = lookupTable.column_indexOfColumn( columnWeight );
		
		double sumV = 0.0;
		double sumW = 1.0e-20;
		for ( int i = 0; i < lookupTable.row_count(); i++ )
		{
			double layer = lookupTable.getDouble( i, layerIndex );
			double velocity = lookupTable.getDouble( i, velocityIndex );
			double weight = lookupTable.getDouble( i, weightIndex );
			
			if ( layer > 0.0 && weight > 0.0 && velocity > 0.0 )
			{
				double w = weight * velocity;
				sumV += w * layer;
				sumW += w;
			}
		}
		averageVelocity = sumV / sumW;
		geometryValid = true;
	}
	catch (Exception e)
	{
		ExceptionMonitor.add( e);
	}
}

public String fileName;
public Segy_FileHeader binaryHeader;
public byte ebcdicHeader[];

private static final String[] lookupStrings;

// decodes the string table
static
{
	String strings[] = new String[52];
	int count = 0;
	String encoded = "";
	int encodedLength = "".length();
	char partLength = '\u0003';
	int position = -1;
	int key = 28;
	boolean secondPart = false;
	while (true)
	{
		position++;
		char chars[] = encoded.substring( position, Math.min(position + partLength, encoded.length())).toCharArray();
		for (int k = 0; k < chars.length; k++)
		{
			int mask;
			switch (k % 7)
			{
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 23;
					break;
			}
			chars[k] = (char) (chars[k] ^ (key ^ mask));
		}
		strings[count++] = new String( chars).intern();
		position += partLength;
		if (position < encodedLength)
		{
			partLength = encoded.charAt( position);
		}
		else if (secondPart)
		{
			break;
		}
		else
		{
			encoded = "";
			encodedLength = "".length();
			partLength = '\u0005';
			position = -1;
			key = 97;
			secondPart = true;
		}
	}
	lookupStrings = strings;
}
}
