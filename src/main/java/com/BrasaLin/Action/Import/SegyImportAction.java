package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridTransform;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.ContentDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Imports SEGY files to a refraction analysis project.
 *
 * 'Pre-stack' SEGY traces are appended to the project's huge trace table file. When appending to existing traces, the traces are also written as
 * block-scaled byte amplitudes to the project's compressed file.
 *
 * @see com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge
 * @see com.SoldeBex.Ensemble.Ensemble
 * @see com.SoldeBex.Ensemble.EnsembleTrace
 * @see com.SoldeBex.Seismic.Segy.Segy
 * @see com.SoldeBex.Seismic.CompressedSeismicFile
 */
public class SegyImportAction extends ActionBase {
	/**
	 * True when traces are appended to existing traces; read from the project parameters in {@link #runImport}.
	 */
	public boolean hasExistingTraces = false;

	/**
	 * <b>Table:</b> project's shot table.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}
	 * <p>
	 * <b>Referenced:</b> {@link #processSegy}, {@link #saveTables}, {@link #saveParameters}.
	 */
	protected Table_Abstract shotTable;

	/**
	 * <b>Table:</b> project's receiver table.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}
	 * <p>
	 * <b>Referenced:</b> {@link #processSegy}, {@link #saveTables}, {@link #saveParameters}.
	 */
	protected Table_Abstract receiverTable;

	/**
	 * <b>TableParser:</b> handles conflicts of shot entries.
	 * <p>
	 * <b>Created:</b> {@link #openTables}
	 * <p>
	 * <b>Referenced:</b> {@link #processSegy}, {@link #writeEnsemble}.
	 */
	protected TableParser shotParser;

	/**
	 * <b>TableParser:</b> handles conflicts of receiver entries.
	 * <p>
	 * <b>Created:</b> {@link #openTables}
	 * <p>
	 * <b>Referenced:</b> {@link #processSegy}, {@link #writeEnsemble}.
	 */
	protected TableParser receiverParser;

	/**
	 * <b>TraceTable:</b> wrapped store for the huge data-file.
	 * <p>
	 * <b>Referenced:</b> none.
	 */
	protected TraceTable_Huge_Wrapper traceTableWrapper;

	/**
	 * <b>TraceTable:</b> huge data-file store.
	 * <p>
	 * <b>Created:</b> {@link #openTables}
	 * <p>
	 * <b>Referenced:</b> {@link #runImport}, {@link #writeEnsemble}.
	 */
	protected TraceTable_Huge traceTable;

	/**
	 * <b>String:</b> data file name of the session.
	 * <p>
	 * <b>Loaded:</b> {@link #runImport}
	 */
	protected String dataFileName;

	/**
	 * list of file names to import.
	 */
	protected ArrayList<String> fileNames;

	/**
	 * <b>List of Segy:</b> the list of segy files that will be imported.
	 * <p>
	 * <b>Created:</b> {@link #loadFileList}.
	 * <p>
	 * <b>Referenced:</b> {@link #runImport}.
	 */
	protected ArrayList<Segy> segys;

	/**
	 * <b>Table:</b> header table with the sequential number, name and path of the imported files.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}.
	 * <p>
	 * <b>Referenced:</b> {@link #processSegy}, {@link #runImport}, {@link #saveTables}.
	 */
	protected Table_Abstract headerTable;

	/**
	 * <b>Table:</b> list of SEGY files imported into the project.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}.
	 * <p>
	 * <b>Referenced:</b> {@link #processSegy}, {@link #runImport}, {@link #saveTables}.
	 */
	protected Table_Abstract fileTable;

	/**
	 * <b>int:</b> sequential file number column index in the header table.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}.
	 * <p>
	 * <b>Used:</b> {@link #processSegy}.
	 */
	protected int headerSeqColumn;

	/**
	 * <b>int:</b> file name column index in the header table.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}.
	 * <p>
	 * <b>Used:</b> {@link #processSegy}.
	 */
	protected int headerNameColumn;

	/**
	 * <b>int:</b> path column index in the header table.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}.
	 * <p>
	 * <b>Used:</b> {@link #processSegy}.
	 */
	protected int headerPathColumn;

	/**
	 * <b>int:</b> file name column index in the file table.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}.
	 * <p>
	 * <b>Used:</b> {@link #processSegy}.
	 */
	protected int fileNameColumn;

	/**
	 * <b>int:</b> path column index in the file table.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}.
	 * <p>
	 * <b>Used:</b> {@link #processSegy}.
	 */
	protected int filePathColumn;

	/**
	 * <b>int:</b> file counter used to set the sequential file number in the header table; starts at 999 plus the number of header table rows and is
	 * incremented before each file.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}.
	 * <p>
	 * <b>Referenced:</b> {@link #processSegy}, {@link #writeEnsemble}.
	 */
	protected int fileCounter;

	/**
	 * <b>SegyDictionary:</b> SEGY trace header data dictionary.
	 * <p>
	 * <b>Loaded:</b> {@link #checkInputFile}.
	 * <p>
	 * <b>Referenced:</b> {@link #loadFileList}, {@link #processSegy}, {@link #writeEnsemble}.
	 */
	protected Segy_Dictionary segyDictionary;

	/**
	 * <b>Grid3D_Conversion:</b> project's grid conversion.
	 * <p>
	 * <b>Loaded:</b> {@link #openTables}.
	 * <p>
	 * <b>Referenced:</b> {@link #writeEnsemble}.
	 */
	protected Grid3D_Conversion gridConversion;

	/**
	 * <b>long:</b> number of traces to import.
	 * <p>
	 * <b>Loaded:</b> {@link #loadFileList}.
	 * <p>
	 * <b>Referenced:</b> {@link #processSegy}.
	 */
	protected long totalTraces;

	/**
	 * <b>long:</b> number of traces processed.
	 * <p>
	 * <b>Loaded / Referenced:</b> {@link #processSegy}.
	 */
	protected long processedTraceCount;

	/**
	 * <b>long:</b> number of traces appended.
	 * <p>
	 * <b>Loaded:</b> {@link #writeEnsemble}.
	 * <p>
	 * <b>Referenced:</b> {@link #saveParameters}.
	 */
	protected long appendedTraceCount;

	/**
	 * <b>int:</b> the maximum value of the tracked header field.
	 * <p>
	 * <b>Loaded / Referenced:</b> {@link #openTables}, {@link #updateHeaderRange}, {@link #saveParameters}.
	 */
	protected int maxHeaderValue;

	/**
	 * <b>int:</b> the minimum value of the tracked header field.
	 * <p>
	 * <b>Loaded / Referenced:</b> {@link #openTables}, {@link #updateHeaderRange}, {@link #saveParameters}.
	 */
	protected int minHeaderValue;

	/**
	 * <b>float:</b> buffer of input trace samples, grown to the longest sample count of the processed traces.
	 * <p>
	 * <b>Created:</b> {@link #initCompression}.
	 * <p>
	 * <b>Referenced:</b> {@link #writeCompressedAmplitudes}.
	 */
	protected float[] traceSamples;

	/**
	 * <b>float:</b> buffer of resampled trace samples at the compressed sample interval.
	 * <p>
	 * <b>Created:</b> {@link #initCompression}.
	 * <p>
	 * <b>Referenced:</b> {@link #writeCompressedAmplitudes}.
	 */
	protected float[] resampledSamples;

	/**
	 * <b>int:</b> number of samples per input trace.
	 * <p>
	 * <b>Loaded:</b> {@link #initCompression}.
	 * <p>
	 * <b>Referenced:</b> none.
	 */
	protected int sampleCount;

	/**
	 * <b>float:</b> input sample interval.
	 * <p>
	 * <b>Loaded:</b> {@link #initCompression}.
	 * <p>
	 * <b>Referenced:</b> {@link #writeCompressedAmplitudes}.
	 */
	protected float inputSampleInterval;

	/**
	 * <b>int:</b> number of compressed samples per trace.
	 * <p>
	 * <b>Loaded / Referenced:</b> {@link #initCompression}.
	 */
	protected int compressedSampleCount;

	/**
	 * <b>float:</b> compressed sample interval.
	 * <p>
	 * <b>Loaded:</b> {@link #initCompression}.
	 * <p>
	 * <b>Referenced:</b> {@link #initCompression}, {@link #writeCompressedAmplitudes}.
	 */
	protected float compressedSampleInterval;

	/**
	 * <b>float:</b> total trace duration.
	 * <p>
	 * <b>Loaded / Referenced:</b> {@link #initCompression}.
	 */
	protected float totalDuration;

	/**
	 * <b>int:</b> initial length of the input trace buffer.
	 * <p>
	 * <b>Referenced:</b> {@link #initCompression}.
	 */
	protected int traceBufferLength;

	/**
	 * <b>int:</b> number of samples per output buffer trace.
	 * <p>
	 * <b>Loaded / Referenced:</b> {@link #initCompression}.
	 */
	protected int outputSampleCount;

	/**
	 * <b>int:</b> number of samples per compression block.
	 * <p>
	 * <b>Referenced:</b> {@link #initCompression}, {@link #writeCompressedAmplitudes}.
	 */
	protected int samplesPerBlock;

	/**
	 * <b>int:</b> number of compression blocks per trace.
	 * <p>
	 * <b>Loaded:</b> {@link #initCompression}.
	 * <p>
	 * <b>Referenced:</b> {@link #writeCompressedAmplitudes}.
	 */
	protected int blocksPerTrace;

	/**
	 * <b>int:</b> number of bytes per compression block (including space for the float scale value).
	 * <p>
	 * <b>Loaded / Referenced:</b> {@link #initCompression}.
	 */
	protected int blockSize;

	/**
	 * <b>int:</b> number of bytes per trace (including space for the float scale value per block).
	 * <p>
	 * <b>Loaded:</b> {@link #initCompression}.
	 * <p>
	 * <b>Referenced:</b> {@link #writeCompressedAmplitudes}.
	 */
	protected int bytesPerTrace;

	/**
	 * <b>long:</b> cumulative trace count when appending to existing traces.
	 * <p>
	 * <b>Loaded:</b> {@link #runImport}, {@link #processSegy}.
	 * <p>
	 * <b>Referenced:</b> {@link #writeEnsemble}.
	 */
	protected long cumulativeTraceCount;

	/**
	 * <b>RmsWorker:</b> applied to each imported ensemble.
	 * <p>
	 * <b>Created:</b> constructor.
	 * <p>
	 * <b>Referenced:</b> {@link #processSegy}.
	 */
	protected com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker amplitudeWorker;

	/**
	 * <b>CubicTraceInterpolator:</b> trace resampler used for compressing ensembles before appending.
	 * <p>
	 * <b>Created:</b> constructor.
	 * <p>
	 * <b>Referenced:</b> {@link #writeCompressedAmplitudes}.
	 */
	protected CubicTraceInterpolator interpolator;

//==================================================================================================================================================================
// Constructors
//==================================================================================================================================================================

	/**
	 * Constructor for a new action.
	 */
	public SegyImportAction() {
		isModal = true;

		actionName = encodedStrings[37];

		segys = new ArrayList<>();

		headerSeqColumn = -1;
		headerNameColumn = -1;
		headerPathColumn = -1;

		fileNameColumn = -1;
		filePathColumn = -1;

		segyDictionary = new Segy_Dictionary();

		totalTraces = 0L;
		processedTraceCount = 0L;
		appendedTraceCount = 0L;

		maxHeaderValue = Integer.MIN_VALUE;
		minHeaderValue = Integer.MAX_VALUE;

		samplesPerBlock = 10;
		amplitudeWorker = new com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker();
		interpolator = new CubicTraceInterpolator();

		isResizable = false;
		bufferSize = 512;
		visible = true;
		isEditable = false;
	}

//==================================================================================================================================================================
// Methods

	/**
	 * Runs the import operation.
	 *
	 * @param progress progress bar for tracking progress of import operation.
	 *
	 * @return true if processing was successful.
	 */
	@Override
	public boolean execute(IProgressMonitor progress) {
		try {
			/* Check the input parameters */
			if (!checkInputFile()) {
				return false;
			}

			/* Load the file list */
			if (!loadFileList()) {
				return false;
			}

			/* Read whether traces are appended to existing ones, and if so the existing trace count */
			try {
				hasExistingTraces = RefractionSession.getInstance().getParameters().bool_get(encodedStrings[62], false);
				if (hasExistingTraces) {
					cumulativeTraceCount = RefractionSession.getInstance().getProject().traceTable().rowCount();
				}
			} catch (Exception __e) {
				throw passThrough(__e);
			}

			/* Get the session */
			RefractionSession refraction = RefractionSession.getInstance();

			/* Store the data file name */
			dataFileName = refraction.dataFileName;

			/* Open existing tables */
			if (!openTables()) {
				return false;
			}

			/* Process the SEGY files */
			for (Segy segy : segys) {
				try {
					/* If cancel has been pressed, then skip the remaining files */
					if (cancelled) {
						continue;
					}

					/* Process the SEGY file */
					processSegy(segy, progress);
				} catch (Exception __e) {
					throw passThrough(__e);
				}
			}

			/* End the appending operation */
			traceTable.finishedAppending(null);

			/* Reset the data-store */
			RefractionSession.getInstance().refresh();
			RefractionSession.getInstance().getProject().recreateIndexers();

			/* Check for cancellation */
			if (cancelled) {
				/* Set a cancellation message */
				errorMessage = encodedStrings[71];
				failed = true;
				return false;
			}

			/* Write the file and header tables to disk */
			headerTable.saveToPath(RefractionSession.getInstance().projectPath());
			fileTable.saveToPath(RefractionSession.getInstance().projectPath());

			/* Fill in any missing coordinate values for the shots and receivers */
			fillMissingValues(shotTable);
			fillMissingValues(receiverTable);

			/* Save the tables */
			saveTables();

			/* Save the project parameters */
			saveParameters();

			/* Clear the session's dirty flag */
			RefractionSession.getInstance().setDirty(false);

			/* Finish the session update */
			refraction.finish();

			/* Reset the grid conversion object */
			if (refraction.hasPointTransform()) {
				refraction.resetTransform();
				GridTransform newConversion = new GridTransform();
				newConversion.setRotation(refraction.rotation);
				newConversion.setSpacing(refraction.spacing);
				newConversion.setOrigin(refraction.originX, refraction.originY);
				refraction.setTransform(newConversion);
			}

			/* Create the content dialog */
			new ContentDialog(false, true);

			return true;
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
			return false;
		}
	}

	/**
	 * Open the existing project tables.
	 *
	 * Tables are read from the project path.
	 *
	 * @return True if the operation was successful.
	 */
	protected boolean openTables() {
		try {
			String projPath = RefractionSession.getInstance().projectPath() + "";

			/* Open the header table */
			try {
				headerTable = Table_Memory.readTable(projPath, encodedStrings[15]);
				if (headerTable == null) {
					throw new Exception(encodedStrings[28]);
				}
			} catch (Exception __e) {
				throw passThrough(__e);
			}

			/* Sequential file numbers continue after the rows already in the header table */
			fileCounter = 999 + headerTable.row_count();

			/* Determine the column indices of the header table */
			headerSeqColumn = headerTable.column_indexOfColumn(encodedStrings[61]);
			headerNameColumn = headerTable.column_indexOfColumn(encodedStrings[19]);
			headerPathColumn = headerTable.column_indexOfColumn(encodedStrings[22]);

			/* All three header table columns are required */
			if (headerSeqColumn < 0 || headerNameColumn < 0 || headerPathColumn < 0) {
				throw new Exception(encodedStrings[63]);
			}

			/* Make sure the file table exists */
			String fileTableFileName = RefractionSession.getInstance().projectPath() + "" + encodedStrings[72];
			try {
				if (!Tools_FileSystem.exists_file(fileTableFileName)) {
					throw new Exception(encodedStrings[76]);
				}
			} catch (Exception __e) {
				throw passThrough(__e);
			}

			/* Open the file table */
			fileTable = Table_Memory.readTable(projPath, encodedStrings[85]);

			/* Get the column indices of standard columns */
			fileNameColumn = fileTable.column_indexOfColumn(encodedStrings[9]);
			filePathColumn = fileTable.column_indexOfColumn(encodedStrings[27]);

			/* Open the shot and receiver tables */
			shotTable = RefractionSession.getInstance().shotTable();
			receiverTable = RefractionSession.getInstance().receiverTable();

			/* Create the shot and receiver parsers */
			shotParser = new TableParser(shotTable, false);
			receiverParser = new TableParser(receiverTable, false);

			/* Read the project parameter file */
			String paramFileName = RefractionSession.getInstance().projectPath() + encodedStrings[2];
			ParameterTree projectParameters = new ParameterTree();
			projectParameters.read(paramFileName);

			/* Load the existing maximum and minimum header values */
			maxHeaderValue = projectParameters.int_get(encodedStrings[65], maxHeaderValue);
			minHeaderValue = projectParameters.int_get(encodedStrings[73], minHeaderValue);

			/* Get the grid conversion object */
			gridConversion = RefractionSession.getInstance().getGrid3D();

			/* Initialize the trace table writer */
			String projectName = RefractionSession.getInstance().projectPath() + encodedStrings[75];
			traceTable = new TraceTable_Huge(projectName, encodedStrings[12]);
			traceTable.createAppender();
			traceTable.seekToEnd();

			return true;
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
			errorMessage = __e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Load the list of SEGY files from the parameter object.
	 *
	 * Any file included in the list that cannot be read or has already been imported is ignored. An error message is generated if no files can be read, or
	 * if the import file list is empty.
	 *
	 * @return True if the operation was successful and there are specified files that can be read.
	 */
	protected boolean loadFileList() {
		int i;

		/* Load the list of file names */
		try {
			if (!parameters.stringList_exists(encodedStrings[31])) {
				errorMessage = encodedStrings[21];
				failed = true;
				return false;
			}
			fileNames = parameters.stringList_get(encodedStrings[31]);

			/* Make sure a list with contents has been defined */
			segys.clear();
			if (fileNames.size() < 1) {
				errorMessage = encodedStrings[74];
				failed = true;
				return false;
			}

			/*
			 * Load the files and check them for acceptability. If any currently specified file can't be read, then ignore it
			 */
			for (String name : fileNames) {
				/* Check if the file has already been imported */
				boolean oFileAdded = false;

				/* Get the last component string from the file name */
				i = name.lastIndexOf("");
				String openFileName;
				if ((openFileName = name.substring(i + 1, name.length())).length() < 1) {
					openFileName = name.substring(i, name.substring(0, name.length() - 1).length());
				}

				/* Check each file that has already been loaded and see if a name match is found */
				Table_Abstract table = Table_Memory.readTable(RefractionSession.getInstance().projectPath() + "", encodedStrings[67]);
				int fileColumn = table.column_indexOfColumn(encodedStrings[9]);
				for (i = 0; i < table.row_count(); i++) {
					if ((table.getString(i, fileColumn)).equalsIgnoreCase(openFileName)) {
						oFileAdded = true;
					}
				}

				/* Add the file to the list if it is readable and not imported yet */
				Segy segyFile = new Segy();
				segyFile.setFileName(name);
				if (segyFile.isFileOK() && !oFileAdded) {
					segyFile.setSegyDictionary(segyDictionary);
					segys.add(segyFile);

					/* Add to the number of traces to be imported */
					totalTraces += segyFile.traceCount();
				}
			}

			/* Make sure trace files were read successfully */
			if (segys.size() < 1) {
				errorMessage = encodedStrings[0];
				failed = true;
				return false;
			}

			/* Make sure there are traces to be read */
			if (totalTraces < 1L) {
				errorMessage = encodedStrings[78];
				failed = true;
				return false;
			}

			return true;
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
			errorMessage = __e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Check whether the currently selected input file is valid.
	 *
	 * The file name is checked for validity and the segy dictionary is checked to be valid for pre-stack traces.
	 *
	 * @return True if the parameters are acceptable.
	 */
	protected boolean checkInputFile() {
		String openFileName;

		/* Get the file name */
		try {
			if (!parameters.string_exists(encodedStrings[34])) {
				errorMessage = encodedStrings[69];
				failed = true;
				return false;
			}
			openFileName = parameters.string_get(encodedStrings[87]);

			/* Check that the file name is valid */
			segyDictionary.setOpenFileName(openFileName);
			if (!segyDictionary.isFileNameValid()) {
				errorMessage = encodedStrings[50];
				failed = true;
				return false;
			}

			/* Check whether the segy dictionary is valid for pre-stack data */
			if (!segyDictionary.isValidPreStack()) {
				errorMessage = encodedStrings[48];
				failed = true;
				return false;
			}

			return true;
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
			errorMessage = __e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Load the traces of the given SEGY file to the current refraction trace table.
	 *
	 * @param segy SEGY file to import.
	 * @param monitor import monitor object.
	 */
	protected void processSegy(Segy segy, IProgressMonitor monitor) {
		int start;
		int i;

		try {
			/* Do nothing if the action is cancelled */
			if (cancelled) {
				return;
			}

			/* Convert the file name of the current SEGY file to Unix form */
			String unixFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());

			/* Create a new file object */
			File segyFile = new File(unixFileName);

			/* Increment the file counter */
			fileCounter += 1;

			/*
			 * Enter the file into the header table, unless appending to existing traces
			 */
			int row;
			if (!hasExistingTraces) {
				row = headerTable.row_increment();
				headerTable.putInt(row, headerSeqColumn, fileCounter);
				headerTable.putString(row, headerNameColumn, segyFile.getName());
				headerTable.putString(row, headerPathColumn, segyFile.getParent());
			}

			/* Enter the file name and path into the file table */
			row = fileTable.row_increment();
			fileTable.putString(row, fileNameColumn, segyFile.getName());
			fileTable.putString(row, filePathColumn, segyFile.getParent());

			/* Attach the segy dictionary */
			segy.setSegyDictionary(segyDictionary);

			/* Process the current segy file */
			Ensemble ensemble = new Ensemble();
			long segyTraceCount = 0L;
			final int maxEnsembles = 2000;

			long[] ensembles = new long[maxEnsembles];
			for (start = 0; start < segy.traceCount(); start +=
					maxEnsembles) {
				try {
					/* Create an ensemble from the next N traces */
					if (cancelled) {
						break;
					}
					int maxTrace = 0;
					for (i = 0; i < ensembles.length; i++) {
						ensembles[i] = start + i;
						if (ensembles[i] < segy.traceCount()) {
							++maxTrace;
						}
					}

					/* Import the traces to memory */
					ensemble.clearTraces(false);
					segy.populateEnsemble(ensemble, ensembles, ensembles.length, true, hasExistingTraces);

					/* Apply the amplitude worker to the ensemble */
					amplitudeWorker.performWork(ensemble);
					ensemble = amplitudeWorker.output(0);

					/* Make sure an ensemble is populated */
					if (ensemble.traceCount() > 0) {
						/* Add the ensemble if it was read successfully */
						writeEnsemble(start, ensemble);
					}

					/* Add the processed number of traces to the imported trace count */
					processedTraceCount += ensemble.traceCount();
					segyTraceCount += ensemble.traceCount();

					/* Display the number of traces that have been processed */
					String message = String.format(encodedStrings[64], processedTraceCount, shotTable.row_count(), receiverTable.row_count());
					monitor.setMessage_Level1(message);

					/* Update the conflict numbers */
					message = String.format(encodedStrings[54], shotParser.totalConflicts(), receiverParser.totalConflicts());
					monitor.setMessage_Level2(message);

					/* Update the percent complete */
					monitor.setPercentDone(100.0 * (double) processedTraceCount / (double) totalTraces);
				} catch (Exception __e) {
					throw passThrough(__e);
				}
			}

			/*
			 * Update the cumulative trace count; this gives the trace offset of the next SEGY file
			 */
			if (hasExistingTraces) {
				cumulativeTraceCount += segyTraceCount;
			}
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}


	/**
	 * Set the header values of the given pre-stack ensemble and append it to the trace table.
	 *
	 * @param fileOffset trace offset of the ensemble within the file.
	 * @param ensemble loaded and processed ensemble.
	 */
	protected void writeEnsemble(long fileOffset, Ensemble ensemble) {
		int i;

		try {


			/* Update the header value range */
			updateHeaderRange(ensemble);

			/* Set the ensemble file number field values */
			Tools_Ensemble.setHeaderValue(ensemble, encodedStrings[25], encodedStrings[42], 0, 0, 0);
			if (hasExistingTraces) {
				Tools_Ensemble.setHeaderValue(ensemble, encodedStrings[25], encodedStrings[29], 0, 1000, 0);
			} else {
				Tools_Ensemble.setHeaderValue(ensemble, encodedStrings[25], encodedStrings[29], 0, fileCounter, 0);
			}

			/* Set the trace number, offset by the cumulative trace count when appending */
			if (hasExistingTraces) {
				long traceNumber = cumulativeTraceCount + fileOffset;
				Tools_Ensemble.setHeaderLong(ensemble, encodedStrings[25], encodedStrings[5], 0, traceNumber, 1L);
			} else {
				Tools_Ensemble.setHeaderLong(ensemble, encodedStrings[25], encodedStrings[35], 0, fileOffset, 1L);
			}

			/* Set the header field to zero */
			Tools_Ensemble.setHeaderValue(ensemble, encodedStrings[25], encodedStrings[16], 0, 0, 0);

			/* Check the shot and receiver header values for conflicts */
			try {
				shotParser.handleEnsemble(ensemble);
				receiverParser.handleEnsemble(ensemble);

				/* Set the field to undefined when the segy dictionary lacks the source entry */
				if (!segyDictionary.hasEntry(encodedStrings[25], encodedStrings[8])) {
					Tools_Ensemble.setHeaderFloat(ensemble, encodedStrings[25], encodedStrings[4], -9999.0F);
				}

				/* Make sure the entry exists in the ensemble dictionary */
				if (!ensemble.dictionary().containsEntry(encodedStrings[25], encodedStrings[4])) {
					Tools_Ensemble.setHeaderFloat(ensemble, encodedStrings[25], encodedStrings[4], -9999.0F);
				}

				/* Set the standard header fields to undefined */
				Tools_Ensemble.setHeaderFloat(ensemble, encodedStrings[25], encodedStrings[33], -9999.0F);
				Tools_Ensemble.setHeaderFloat(ensemble, encodedStrings[25], encodedStrings[83], -9999.0F);
				Tools_Ensemble.setHeaderFloat(ensemble, encodedStrings[25], encodedStrings[66], -9999.0F);
				Tools_Ensemble.setHeaderFloat(ensemble, encodedStrings[25], encodedStrings[52], -9999.0F);
				Tools_Ensemble.setHeaderFloat(ensemble, encodedStrings[25], encodedStrings[58], -9999.0F);
				Tools_Ensemble.setHeaderFloat(ensemble, encodedStrings[25], encodedStrings[1], -9999.0F);

				/*
				 * Append the shot ensemble to the huge trace table file
				 */
				Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);
				i = traceTable.appendEnsemble(ensemble);

				/* Compress the traces in the input ensemble and append them to the compressed file */
				if (hasExistingTraces) {
					initCompression(ensemble);
					writeCompressedAmplitudes(ensemble);
				}

				/* Add the number of traces to the appended trace count */
				appendedTraceCount += i;
			} catch (Exception __e) {
				throw passThrough(__e);
			}
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}

	/**
	 * Helper function checks the range of header values and updates the maximum and minimum values, if needed.
	 *
	 * @param ensemble ensemble currently being parsed.
	 */
	protected void updateHeaderRange(Ensemble ensemble) {
		/* Make sure range values are defined */
		try {
			if (!ensemble.dictionary().containsEntry(encodedStrings[25], encodedStrings[40])) {
				return;
			}

			/* Track the range of the header value over the traces */
			int headerEntry = ensemble.dictionary().getEntryIndex(encodedStrings[25], encodedStrings[23]);
			for (int i = 0; i < ensemble.traceCount(); i++) {
				int value = ensemble.trace(i).header().getInt(headerEntry);
				maxHeaderValue = Math.max(maxHeaderValue, value);
				minHeaderValue = Math.min(minHeaderValue, value);
			}
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}

	/**
	 * Save the import date, table sizes, trace count and header range to the project parameter file.
	 */
	protected void saveParameters() {
		long newTraceCount;

		try {
			/* Get the parameter object */
			ParameterTree parameters = RefractionSession.getInstance().getParameters();

			/* Get the time and date in the current time zone */
			Date currentTime = new Date();
			String currentDateString = currentTime.toString();

			/* Update the trace count with the appended traces */
			long traceCount = parameters.long_get(encodedStrings[44]);
			newTraceCount = traceCount + appendedTraceCount;

			/* Set the parameters into the object */
			parameters.string_put(encodedStrings[77], currentDateString);
			parameters.int_put(encodedStrings[24], shotTable.row_count());
			parameters.int_put(encodedStrings[6], receiverTable.row_count());
			parameters.long_put(encodedStrings[30], newTraceCount);
			parameters.int_put(encodedStrings[88], maxHeaderValue);
			parameters.int_put(encodedStrings[56], minHeaderValue);

			/* Save the parameter object to the project parameter file */
			String fullName = RefractionSession.getInstance().projectPath() + encodedStrings[59];
			parameters.save(fullName);
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}

	/**
	 * Save the shot, receiver, header and file tables to the project database.
	 */
	protected void saveTables() {
		long startTag;
		long endTag;

		try {
			/* Get the project database */
			DatabaseConnection database = RefractionSession.getInstance().getDatabase();

			/* Record the start time */
			startTag = System.currentTimeMillis();

			/* Write the shot table */
			database.setTableName(encodedStrings[20]);
			database.createTable(shotTable);
			database.exportTable(shotTable, 0);

			/* Write the receiver table */
			database.setTableName(encodedStrings[81]);
			database.createTable(receiverTable);
			database.exportTable(receiverTable, 0);

			/* Write the header table */
			database.setTableName(encodedStrings[31]);
			database.createTable(headerTable);
			database.exportTable(headerTable, 0);

			/* Write the file table */
			database.setTableName(encodedStrings[67]);
			database.createTable(fileTable);
			database.exportTable(fileTable, 0);

			/* Print the time taken to save the tables */
			endTag = System.currentTimeMillis();
			System.out.println(encodedStrings[80] + Long.toString(endTag - startTag));
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}

	/**
	 * Helper function replaces undefined X and Y values with the values of the alternative coordinate columns, and undefined values of optional columns
	 * with default values.
	 *
	 * @param table the shot or receiver table.
	 */
	protected void fillMissingValues(Table_Abstract table) {
		try {
			/* Get the columns containing the x and y data */
			int xColumn = table.column_indexOfColumn(encodedStrings[26]);
			int yColumn = table.column_indexOfColumn(encodedStrings[70]);

			/* Get the x and y columns to use if x and y are not defined */
			int rxColumn = table.column_indexOfColumn(encodedStrings[53]);
			int ryColumn = table.column_indexOfColumn(encodedStrings[55]);

			/* Look up the remaining coordinate column */
			table.column_indexOfColumn(encodedStrings[46]);
			int shiftColumn = -1;
			int staticsColumn = -1;
			int timingColumn = -1;
			int deviationColumn = -1;
			int elevationColumn = -1;
			int upholeColumn = -1;
			int angleColumn = -1;
			int toleranceColumn = -1;
			int deltaHeightColumn = -1;
			int extraColumn = -1;

			/* Locate other data columns that need to be filled if present */
			if (table.column_exists(encodedStrings[38])) {
				shiftColumn = table.column_indexOfColumn(encodedStrings[18]);
			}
			if (table.column_exists(encodedStrings[14])) {
				staticsColumn = table.column_indexOfColumn(encodedStrings[32]);
			}
			if (table.column_exists(encodedStrings[57])) {
				timingColumn = table.column_indexOfColumn(encodedStrings[39]);
			}
			if (table.column_exists(encodedStrings[79])) {
				deviationColumn = table.column_indexOfColumn(encodedStrings[47]);
			}
			if (table.column_exists(encodedStrings[13])) {
				elevationColumn = table.column_indexOfColumn(encodedStrings[86]);
			}
			if (table.column_exists(encodedStrings[36])) {
				upholeColumn = table.column_indexOfColumn(encodedStrings[10]);
			}
			if (table.column_exists(encodedStrings[51])) {
				angleColumn = table.column_indexOfColumn(encodedStrings[68]);
			}
			if (table.column_exists(encodedStrings[49])) {
				toleranceColumn = table.column_indexOfColumn(encodedStrings[3]);
			}
			if (table.column_exists(encodedStrings[84])) {
				deltaHeightColumn = table.column_indexOfColumn(encodedStrings[41]);
			}
			if (table.column_exists(encodedStrings[43])) {
				extraColumn = table.column_indexOfColumn(encodedStrings[60]);
			}

			/* Copy the applicable coordinates from the Rx, Ry columns.  */
			for (int row = 0; row < table.row_count(); row++) {
				/* Check the X, Y entries for undefined values */
				double xValue = table.getDouble(row, xColumn);
				double yValue = table.getDouble(row, yColumn);

				/* Undefined entries are replaced with Rx, Ry values */
				if (xValue < -900000.0) {
					double rxValue = table.getDouble(row, rxColumn);
					table.putDouble(row, xColumn, rxValue);
				}
				if (yValue < -900000.0) {
					double ryValue = table.getDouble(row, ryColumn);
					table.putDouble(row, yColumn, ryValue);
				}

				if (table.column_exists(encodedStrings[18])) {
					double timeValue = table.getDouble(row, shiftColumn);
					if (timeValue < -900000.0) {
						table.putDouble(row, shiftColumn, 1.0);
					}
				}

				if (table.column_exists(encodedStrings[32])) {
					double staticValue = table.getDouble(row, staticsColumn);
					if (staticValue < -900000.0) {
						table.putDouble(row, staticsColumn, 0.0);
					}
				}

				if (table.column_exists(encodedStrings[39])) {
					int timingValue = table.getInt(row, timingColumn);
					if (timingValue < -900000) {
						table.putInt(row, timingColumn, 0);
					}
				}

				if (table.column_exists(encodedStrings[47])) {
					int deviationValue = table.getInt(row, deviationColumn);
					if (deviationValue < -900000) {
						table.putInt(row, deviationColumn, 0);
					}
				}

				if (table.column_exists(encodedStrings[86])) {
					double valueNum = table.getDouble(row, elevationColumn);
					if (valueNum < -900000.0) {
						table.putDouble(row, elevationColumn, 0.0);
					}
				}

				if (table.column_exists(encodedStrings[10])) {
					double upholeValue = table.getDouble(row, upholeColumn);
					if (upholeValue < -900000.0) {
						table.putDouble(row, upholeColumn, 0.0);
					}
				}

				if (table.column_exists(encodedStrings[68])) {
					double angleValue = table.getDouble(row, angleColumn);
					if (angleValue < -900000.0) {
						table.putDouble(row, angleColumn, 0.0);
					}
				}

				if (table.column_exists(encodedStrings[3])) {
					double toleranceValue = table.getDouble(row, toleranceColumn);
					if (toleranceValue < -900000.0) {
						table.putDouble(row, toleranceColumn, 0.0);
					}
				}

				if (table.column_exists(encodedStrings[41])) {
					double deltaHValue = table.getDouble(row, deltaHeightColumn);
					if (deltaHValue < -900000.0) {
						table.putDouble(row, deltaHeightColumn, 0.0);
					}
				}

				if (table.column_exists(encodedStrings[60])) {
					double diValue = table.getDouble(row, extraColumn);
					if (diValue < -900000.0) {
						table.putDouble(row, extraColumn, 0.0);
					}
				}
			}
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}

//=================================================================================================================================================================
// Compression methods

	/**
	 * Append the amplitudes of the input ensemble as compressed traces to the project's compressed file.
	 *
	 * @param ensemble the ensemble whose traces are written to the compressed file.
	 */
	protected void writeCompressedAmplitudes(Ensemble ensemble) {
		int i;

		try {
			/* Nothing to do for an empty ensemble */
			if (ensemble.traceCount() < 1) {
				return;
			}

			/* Allocate enough space in the output buffer for the compressed traces */
			int bytesNeeded = ensemble.traceCount() * bytesPerTrace;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, bytesNeeded);

			/* Get the backing array of the output buffer */
			byte[] dstArray = buffer.array();

			/* Resample and scale each input trace */
			for (i = 0; i < ensemble.traceCount(); i++) {
				/* Get the next trace in the current ensemble */
				EnsembleTrace eTrace = ensemble.trace(i);

				/* Get the trace data */
				FloatArrayWrapper eData = eTrace.data();

				try {
					/* Reallocate the trace if needed */
					if (traceSamples.length < eData.length()) {
						traceSamples = new float[eData.length()];
					}
				} catch (Exception __e) {
					throw passThrough(__e);
				}

				/* Copy the trace samples to the local buffer */
				eData.copyToArray(traceSamples);

				/* Prepare the resampler with the input trace */
				interpolator.prepareInput(traceSamples, 0f, inputSampleInterval);

				/* Resample to the output trace */
				interpolator.interpolate(resampledSamples, 0f, compressedSampleInterval);

				/* Write a zero float at the start of the trace, then the scaled blocks as 1-byte signed integers */
				int traceStart = i * bytesPerTrace;
				buffer.putFloat(traceStart, 0f);
				traceStart += 4;

				/* Store each compression block */
				for (int k = 0; k < blocksPerTrace; k++) {
					/* Get the maximum amplitude of the next N samples */
					float max = 1e-20f;
					for (int j = 0; j < samplesPerBlock; j++) {
						float amp = resampledSamples[j + k * samplesPerBlock];
						max = Math.max(max, Math.abs(amp));
					}

					/*
					 * Compute the block amplitude scale value and write it to the start of the current block
					 */
					float ampScale = 125f / max;
					buffer.putFloat(traceStart, ampScale);
					traceStart += 4;

					/* Write out a block of scaled amplitudes */
					for (int j = 0; j < samplesPerBlock; j++) {
						float amp = resampledSamples[j + k * samplesPerBlock];
						try {
							dstArray[traceStart++] = (byte) (ampScale * amp);
						} catch (Exception _e) {
							throw passThrough(_e);
						}
					}
				}
			}

			/* Append the buffer to the file */
			String projectName = RefractionSession.getInstance().projectPath();
			String name = RefractionSession.getInstance().getProjectName();
			String fileName = projectName + encodedStrings[7] + name + encodedStrings[11];
			RandomAccessFile raf = new RandomAccessFile(fileName, encodedStrings[45]);
			raf.seek(raf.length());
			raf.write(buffer.array(), 0, bytesNeeded);
			raf.close();
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}

	/**
	 * Allocate any trace buffers needed to resample traces in the given ensemble to the current compressed sample rate.
	 *
	 * @param inputEnsemble ensemble from which compression parameters will be determined.
	 */
	public void initCompression(Ensemble inputEnsemble) {
		try {
			/* Set the sample count and sample interval */
			int newCount = inputEnsemble.trace(0).data().length();
			float newStep = inputEnsemble.trace(0).data().getSampleInterval();
			try {
				sampleCount = newCount;
				inputSampleInterval = newStep;
				traceSamples = new float[traceBufferLength];
				if (inputSampleInterval < 0.1f) {
					inputSampleInterval = 0.1f;
				}
			} catch (Exception __e) {
				throw passThrough(__e);
			}

			/* Open the project's compressed file */
			CompressedSeismicFile compressedFile = new CompressedSeismicFile();

			String projectName = RefractionSession.getInstance().projectPath();
			String name = RefractionSession.getInstance().getProjectName();
			String fileName = projectName + encodedStrings[17] + name + encodedStrings[82];
			try {
				compressedFile.setFileName(fileName);
				compressedSampleCount = compressedFile.samplesPerTrace();
				compressedSampleInterval = compressedFile.sampleInterval();
				totalDuration = compressedSampleCount * compressedSampleInterval;
				if (totalDuration < 0f) {
					totalDuration = 0f;
				}
			} catch (Exception __e) {
				throw passThrough(__e);
			}

			/* Compute the number of blocks per trace */
			outputSampleCount = (int) (0.5 + totalDuration / compressedSampleInterval);
			blocksPerTrace = outputSampleCount / samplesPerBlock;
			blocksPerTrace = Math.max(blocksPerTrace, 1);
			outputSampleCount = samplesPerBlock * blocksPerTrace;

			/* Allocate the resampled sample buffer at the current compression sample rate */
			resampledSamples = new float[outputSampleCount];

			/* Compute the bytes required of each block and of each compressed trace */
			blockSize = 4 + samplesPerBlock;
			bytesPerTrace = 4 + blockSize * blocksPerTrace;
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}

	/** String table decoded in the static initializer. */
	private final static String[] encodedStrings;

	/*
	 * Decode the string table: two packed blocks of length-prefixed parts, each character XORed with the block key and a position mask
	 */
	static {
		String[] decoded = new String[89];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000f';
		int index = -1;
		int key = 75;
		boolean secondBlock = false;
		while (true) {
			index++;
			String part = packed.substring(index, Math.min(index + partLength, packed.length()));
			char[] chars = part.toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 5;
					break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			index += partLength;
			if (index < packedLength) {
				partLength = packed.charAt(index);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u000e';
			index = -1;
			key = 20;
			secondBlock = true;
		}
		encodedStrings = decoded;
	}

	private static Exception passThrough(Exception __e) { return __e; }
}
