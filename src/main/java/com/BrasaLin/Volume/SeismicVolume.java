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
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Refraction.RefractionSession;

/**
 * Holds information about a volume of seismic data. The volume's parameters and
 * geometry are read from files in the volume directory, the trace samples are read
 * through a Segy object, and trace tables are loaded by key from the volume's database.
 */
public class SeismicVolume {

	protected String volumeName;
	protected String volumePath;
	protected String dataDirectory;
	protected ParameterTree parameters = new ParameterTree();
	protected Geometry geometry = new Geometry();
	protected String geometryPath;
	protected String format;
	public int traceCount;

	protected Table_Abstract table;
	
	protected Segy segy = new Segy();
	protected DatabaseConnection database;
	protected String tableDirectory;
	protected String tablePath;
	
	public String getVolumeName() {return volumeName;}
	public String getVolumePath() {return volumePath;}
	public String getDataDirectory() {return dataDirectory;}
	public ParameterTree getParameters() {return parameters;}
	public Geometry getGeometry() {return geometry;}
	public boolean isFormat() {return format.equalsIgnoreCase(strings[15]);}
	public int getTraceCount() { return traceCount; }
	public Table_Abstract getTable() { return table; }
	public int getSamplesPerTrace() { return segy.samplesPerTrace(); }
	public float getSampleInterval() { return segy.sampleInterval(); }
	public DatabaseConnection getDatabase() {return database;}

	/**
	 * Get the path to the data file from the volume tree
	 * @return the path to the data file associated with this volume, or a default value if the path
	 * could not be obtained
	 */
	public String getFilePath() {
try { return parameters.string_get(strings[23], strings[4]);
		} catch (Exception e) { ExceptionMonitor.add(e);return strings[17];}
	}
	
	/**
	 * Create a new SeismicVolume object. Reads the parameters and the geometry of the
	 * volume, sets up the Segy file, creates the data directory of the volume and opens
	 * its database.
	 * @param name The name of the volume
	 */
	public SeismicVolume(String name) {
		try {
			volumeName = name;
			volumePath = ProjectVolume.getInstance().getDataPath() + "" + volumeName;
			String str = volumePath + strings[22];
			parameters.read(str);
			traceCount = parameters.int_get(strings[19], 0);
			format = parameters.string_get(strings[25], strings[11]);
			geometryPath = volumePath + strings[7];
			geometry.load(geometryPath);
			loadSegyFile(true);
			dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[18]);
			tableDirectory = volumePath + strings[32];
			tablePath = tableDirectory + strings[9];
			database = TableExporter.createHandler(getFilePath(), false, tablePath);
			loadTable();
		} catch (Exception e) { ExceptionMonitor.add(e);}
	}	
	
	public void loadTable() {
try { String tableName = strings[1];
			table = database.query(strings[5], tableName, Pecos.C);
		} catch (Exception e) { ExceptionMonitor.add(e);}
	}

	/**
	 * Searches the table for the row that is nearest to the provided XY value and
	 * returns the integer value of a column in that row. An exception is thrown
	 * if isFormat() is true.
	 * @param x The X coordinate for which to find a value
	 * @param y the Y coordinate for which to find a value
	 * @return The value in the row nearest to x,y
	 * @throws Exception if isFormat() is true
	 */
	public int lookupValue(double x, double y) throws Exception {
		try {
try { if (isFormat())
				 throw new Exception(strings[8]);
			} catch (Exception e) { throw passThrough(e);}
			int st = 0;
			st = findNearestRow(x, y);
			int columnId = table.column_indexOfColumn(strings[3]);
			return table.getInt(st, columnId);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Search the table for the row that is nearest to the X and Y coordinates provided.
	 * @param x the X coordinate of the point of interest
	 * @param y the Y coordinate of the point of interest
	 * @return the row of the table that is nearest to position x,y
	 * @throws Exception
	 */
	public int findNearestRow(double x, double y) throws Exception {
		RefractionSession prevState[] = ProjectVolume.getRefractionStatus();
try { int st = 0;
			double filtered = 1e60;
			int columnId1 = table.column_indexOfColumn(strings[28]);
			int columnId2 = table.column_indexOfColumn(strings[31]);
			for( int row=0; row < table.row_count(); row++ ) {
				double dx = x - table.getDouble(row, columnId1);
				double dy = y - table.getDouble(row, columnId2);
				double k = dx * dx + dy * dy;
				try { int comparison = k < filtered ? -1 : k == filtered ? 0 : 1;
					if (prevState == null) { return comparison; }
					if (comparison < 0) { filtered = k; st = row; }
				} catch (Exception e) { throw passThrough(e);}
				if (prevState == null) { break; }
			}
			return st;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Load the Segy object for this volume from the file named in the volume parameters.
	 * @param format not used
	 * @throws Exception
	 */
	public void loadSegyFile(boolean format) throws Exception {
		try {
			String file = parameters.string_get(strings[30], strings[13]);
			segy.setFileName(file);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	
	/**
	 * Clear the ensemble provided, fill it with traces from the provided table,
	 * and prepare it for navigation
	 * @param result An Ensemble object to be filled with data
	 * @param input A table containing information about the traces to be stored in the ensemble
	 * @param prepare True if prepareEnsemble is to be called on the ensemble after populating it
	 */
	protected void fillEnsemble(Ensemble result, Table_Abstract input, boolean prepare) {
		try {
			result.clearTraces(false);
			input.fillEnsemble(result);
			if (prepare) {
				prepareEnsemble(result);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Load the Table_Abstract object associated with the provided tableKey from the database
	 * @param tableKey
	 * @return the table, or null if it could not be loaded
	 */
	public Table_Abstract loadKeyedTable(String tableKey) {
		try {
			String tableName = strings[21] + tableKey;
			return database.query(strings[5], tableName, Pecos.C);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	/**
	 * Fill the provided Ensemble with values from the table identified by
	 * the provided tableKey
	 * @param destination An Ensemble object to receive data
	 * @param tableKey a key identifying a table to load data from
	 */
	public void populateEnsembleFromTable(Ensemble destination, String tableKey) {
		try {
			Table_Abstract table = loadKeyedTable(tableKey);
			fillEnsemble(destination, table, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Populate an Ensemble from the table associated with a pair of index values.
	 * @param destination An Ensemble object to receive data
	 * @param primaryId The primary index value
	 * @param secondaryId The secondary index value
	 * @param prepare Indicates if prepareEnsemble has to be called
	 * @throws Exception
	 */
	public void populateEnsembleByIndex(Ensemble destination, int primaryId, int secondaryId, boolean prepare) throws Exception {
		ProjectVolume.getRefractionStatus();
		try {
try { if (!isFormat())
				 throw new Exception(strings[33]);
			} catch (Exception e) { throw passThrough(e);}
			String tableKey = String.format(strings[6], primaryId, secondaryId);
			Table_Abstract table = loadKeyedTable(tableKey);
			fillEnsemble(destination, table, prepare);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
try { if (RefractionSession.getFlags() != null) { ProjectVolume.setRefractionStatus(new RefractionSession[2]); }
		} catch (Exception e) { throw passThrough(e);}
	}
	
	/**
	 * Populate an ensemble from the table of a primary index value
	 * @param destination An Ensemble object
	 * @param primaryId The index of the value to search for
	 * @param prepare indicates if prepareEnsemble has to be called after the table is loaded
	 */
	public void populateEnsemblePrimary(Ensemble destination, int primaryId, boolean prepare) throws Exception {
		try {
try { if (!isFormat())
				 throw new Exception(strings[26]);
			} catch (Exception e) { throw passThrough(e);}
			String primaryString = Integer.toString(primaryId);
			String tableKey =strings[12] + primaryString;
			Table_Abstract table = loadKeyedTable(tableKey);
			fillEnsemble(destination, table, prepare);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Populate an ensemble from the table of a secondary index value
	 * @param destination An Ensemble object
	 * @param secondaryId The index of the value searched for
	 * @param prepare indicates if prepareEnsemble has to be called after the table is loaded
	 */
	public void populateEnsembleSecondary(Ensemble destination, int secondaryId, boolean prepare) throws Exception {
		try {
try { if (!isFormat())
				 throw new Exception(strings[26]);
			} catch (Exception e) { throw passThrough(e);}
			String secondaryString = Integer.toString(secondaryId);
			String tableKey =strings[10] + secondaryString;
			Table_Abstract table = loadKeyedTable(tableKey);
			fillEnsemble(destination, table, prepare);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Populate an ensemble from the table of a tertiary index value
	 * @param destination An Ensemble object
	 * @param tertiaryId The index of the value searched for
	 * @param prepare indicates if prepareEnsemble has to be called after the table is loaded
	 */
	public void populateEnsembleTertiary(Ensemble destination, int tertiaryId, boolean prepare) throws Exception {
		try {
try { if (isFormat())
				 throw new Exception(strings[20]);
			} catch (Exception e) { throw passThrough(e);}
			String tertiaryString = Integer.toString(tertiaryId);
			String tableKey =strings[29] + tertiaryString;
			Table_Abstract table = loadKeyedTable(tableKey);
			fillEnsemble(destination, table, prepare);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Populate an ensemble with everything from the same table
	 * @param destination An Ensemble object
	 * @param prepare indicates if prepareEnsemble has to be called after the table is loaded
	 */
	public void populateEnsembleDefault(Ensemble destination, boolean prepare) throws Exception {
		try {
try { if (isFormat())
				 throw new Exception(strings[8]);
			} catch (Exception e) { throw passThrough(e);}
			String tableKey =strings[2];
			Table_Abstract table = loadKeyedTable(tableKey);
			fillEnsemble(destination, table, prepare);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * After a table has been loaded into an Ensemble, sort it, add a header entry,
	 * set its values and fill the ensemble with sample data from the Segy file.
	 * @param destination
	 */
	public void prepareEnsemble(Ensemble destination) {
		try {
			destination.sortLong(0, strings[0], strings[14], strings[5], strings[27]);
			destination.dictionary().addEntry(strings[5], strings[16], DataType.Int);
			Tools_Ensemble.setHeaderValue(destination, strings[5], strings[24], 0, 1000, 0);
			segy.populateEnsembleWithData(destination, 1000);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// Returns the given exception unchanged.
	private static Exception passThrough(Exception m) { return m; }

	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[34];
		int decodedCount = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true) {
			int seed = 1;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int pass = -1;
			while (true) {
				int currentPass = pass;
				int passCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentSeed = seed;
				int index = 0;
				while (true) {
					int remaining = charCount;
					char[] bufferCopy = buffer;
					int seedCopy = currentSeed;
					charCount = remaining;
					if (remaining <= index) {
						String value = new String(buffer).intern();
						int countCopy = charCount;
						switch (currentPass) {
							case 0:
								decoded[decodedCount++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[decodedCount++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = ""
										.length();
								chunkLength = '\u0010';
								position = -1;
								break;
						}
						seed = 73;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						pass = 0;
						break;
					}
					char[] target = buffer;
					int keySeed = currentSeed;
					int targetIndex = index;
					char original = target[targetIndex];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 42;
							break;
						case 1:
							mask = 44;
							break;
						case 2:
							mask = 69;
							break;
						case 3:
							mask = 113;
							break;
						case 4:
							mask = 120;
							break;
						case 5:
							mask = 92;
							break;
						default:
							mask = 25;
							break;
					}
					target[targetIndex] = (char) (original ^ (keySeed ^ mask));
					index++;
				}
			}
		}
	}
}
