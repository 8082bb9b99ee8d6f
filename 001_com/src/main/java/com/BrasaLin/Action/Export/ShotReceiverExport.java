/*
 * Exports shot, receiver and trace records from the current RefractionContext to a space-separated
 * text file. execute writes shot rows, then receiver rows, through writeTable, which records the
 * key of each written row in shotIndex or receiverIndex; trace rows are then written only when
 * both their shot and receiver keys were recorded, so the tables must be written first.
 * applyDelayTimes separately computes, for each trace of an ensemble, the smallest of three
 * intercept times from two LayerModels and stores it in a trace header. Labels and column names
 * all come from TEXT, which the static initializer fills.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.LayerModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.ModelGrid;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotReceiverExport extends ActionBase  {

	
	/***********************************************************
	 * User Inputs
	 ***********************************************************/
	public String outputPath;
	public boolean optionEnabled = false;
	/**
	 * The near, mid and far values serve as the three layer velocities in applyDelayTimes and as
	 * divisors of the trace distance there.
	 */
	public double nearOffset = 3000;
	public double midOffset = 6000;
	public double farOffset = 8000;
	/**
	 * datumLevel and minElevation fix the layer thicknesses: the first layer runs from a header
	 * value down to the datum, the second from the datum down to minElevation.
	 */
	public double datumLevel=0;
	public double minElevation = -600;
	/**
	 * Points are filtered only when rangeFilter is non-null and useFilter is true; otherwise every
	 * row is written.
	 */
	public ModelGrid rangeFilter=null;
	public boolean useFilter = false;
	
	
	
	/***********************************************************
	 * Internals
	 ***********************************************************/
	protected LayerModel delayTimeNear = new LayerModel();
	protected LayerModel delayTimeFar = new LayerModel();
	/**
	 * These map a shot or receiver key to the row index it was written from, and execute uses them
	 * to decide which traces to write.
	 */
	HashMap_Integer shotIndex = new HashMap_Integer();
	HashMap_Integer receiverIndex = new HashMap_Integer();
	private static final String[] TEXT;

	// decodes the packed string table
	static {
		String[] table = new String[32];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\b';
		int position = -1;
		outer: while (true) {
			int seed = 28;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int pass = -1;
			while (true) {
				int mode = pass;
				int modeCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int seedCopy = seed;
				int index = 0;
				while (true) {
					int remaining = charCount;
					char[] bufferCopy = buffer;
					int seedAlias = seedCopy;
					charCount = remaining;
					if (remaining <= index) {
						String decoded = new String(buffer).intern();
						int countCopy = charCount;
						switch (mode) {
							case 0:
								table[count++] = decoded;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								TEXT = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								// After the first pass runs out of chunks, the state is reset so a
								// second pass with a different seed and chunk length runs; TEXT is
								// assigned only when that pass ends.
								packed = "";
								packedLength = "".length();
								chunkLength = '\n';
								position = -1;
								break;
						}
						seed = 99;
						position++;
						chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
						pass = 0;
						break;
					}
					char[] target = buffer;
					int xorSeed = seedCopy;
					int pos = index;
					char original = target[pos];
					int mask;
					// The mask repeats every seven characters, so characters seven apart share a
					// mask.
					switch (index % 7) {
						case 0:
							mask = 73;
							break;
						case 1:
							mask = 19;
							break;
						case 2:
							mask = 117;
							break;
						case 3:
							mask = 53;
							break;
						case 4:
							mask = 92;
							break;
						case 5:
							mask = 76;
							break;
						default:
							mask = 42;
							break;
					}
					target[pos] = (char) (original ^ (xorSeed ^ mask));
					index++;
				}
			}
		}
	}

	public ShotReceiverExport() {
		RefractionContext[] contexts = ExportState.contexts();
		enabled = true;
		actionName = TEXT[11];
		selected = false;
		order = 512;
		if (contexts != null) {
			RefractionContext.register(new int[5]);
		}
	}
	
	
	/***********************************************************
	 * Actions
	 ***********************************************************/
	@Override
	protected void onSetup() {
	}
	
	protected void applyDelayTimes(Ensemble ensemble) {
		RefractionContext[] contexts = ExportState.contexts();
		try {
			// Both models get the same three velocities; only their first-layer thicknesses differ
			// per trace, read from two different header entries.
			delayTimeNear.layerCount=2;
			delayTimeNear.velocity[0] = nearOffset;
			delayTimeNear.velocity[1] = midOffset;
			delayTimeNear.velocity[2] = farOffset;
			
			delayTimeFar.layerCount=2;
			delayTimeFar.velocity[0] = nearOffset;
			delayTimeFar.velocity[1] = midOffset;
			delayTimeFar.velocity[2] = farOffset;

			EnsembleHeaderDictionary dict = ensemble.dictionary();
			
			
			dict.getEntryIndex(TEXT[4], TEXT[25]);
			int offsetFarIndex = dict.getEntryIndex( TEXT[15], TEXT[24]);
			dict.getEntryIndex(TEXT[31], TEXT[12]);
			int offsetNearIndex = dict.getEntryIndex(TEXT[7], TEXT[2]);
			int minvIndex = dict.getEntryIndex( TEXT[9], TEXT[0]);
			int distanceIndex = dict.getEntryIndex( TEXT[1], TEXT[5]);

			
			for (int k=0; k<ensemble.traceCount(); k++) {
				Column_Abstract tc = ensemble.trace(k).header();
				float distance = (float) tc.getDouble( distanceIndex);
				
				delayTimeNear.thickness[0]  =  tc.getDouble(offsetNearIndex) - datumLevel;
				// With datumLevel 0 and minElevation -600 the second layer is 600 thick for every
				// trace.
				delayTimeNear.thickness[1]   =  datumLevel - minElevation;
				// The delay values at 1 and 2 are added to the mid-offset and far-offset intercept
				// times below, one from each model.
				float near_v = (float) delayTimeNear.delay( 1);
				float near_z = (float) delayTimeNear.delay( 2);

				delayTimeFar.thickness[0]  =  tc.getDouble(offsetFarIndex) - datumLevel;
				delayTimeFar.thickness[1]   =  datumLevel - minElevation;
				float far_v = (float) delayTimeFar.delay( 1);
				float far_z = (float) delayTimeFar.delay( 2);

				
				// calculate t intersept
				float deltaTene_near = (1000.0f*distance) / (float) nearOffset;
				float deltaTene_med = (1000.0f*distance) /(float) midOffset + near_v +far_v;
				float minv = Math.min(deltaTene_near, deltaTene_med);
				float deltaTene_far = (1000.0f*distance) / (float) farOffset + near_z + far_z;
				minv = Math.min( minv, deltaTene_far);

				// store the smallest of the three times
				
				tc.putFloat( minvIndex, minv);
				if (contexts != null)
					return;
				
			}
				
			
		} catch (Exception ex) {
			// Any exception is logged and ends the loop, so traces after the failing one keep
			// their old header value.
			ExceptionMonitor.add( ex);
		}
	}

	protected void writeTable( BufferedWriter writer, Table_Abstract table, String rowType, String key, HashMap_Integer index) {
		RefractionContext[] contexts = ExportState.contexts();
		try {
			int keyIndex = table.column_indexOfColumn( key);
			
			table.column_indexOfColumn( TEXT[12]);
			int xIndex = table.column_indexOfColumn( TEXT[19]);
			int yIndex = table.column_indexOfColumn( TEXT[3]);
			int depthIndex =  table.column_indexOfColumn( TEXT[2]);
			int idIndex =  table.column_indexOfColumn( TEXT[27]);
			int lineIndex =  table.column_indexOfColumn( TEXT[28]);
			int stationIndex =  table.column_indexOfColumn( TEXT[30]);
			// -9999 marks an absent column; when one is absent, the fixed TEXT placeholder is
			// written in its place.
			int trunc = -9999;
			int type=-9999;
			if (table.column_exists( TEXT[13]))
				type = table.column_indexOfColumn( TEXT[20]);
			if (table.column_exists( TEXT[21]))
				trunc = table.column_indexOfColumn( TEXT[18]);
			// iterate over all rows of the table
			double x=0,y=0;
			for (int i=0; i<table.row_count(); i++) {
				int pechoId = table.getInt(i, keyIndex);
				int id = table.getInt(i, idIndex);
				int pline = table.getInt(i, lineIndex);
				int ppoint = table.getInt(i, stationIndex);
				x = table.getDouble( i, xIndex);
				y = table.getDouble( i, yIndex);
				
				boolean inFilter = true;
				if (contexts != null)
					return;
				if (rangeFilter!=null && useFilter)
					inFilter = rangeFilter.contains( x, y);
					
				if (inFilter) {
					// A repeated key overwrites the stored row index, so only the last matching
					// row is kept.
					index.put( pechoId, i);
					
					// Each row is the row type followed by its values, each value followed by a
					// space.
					writer.write( rowType);
					
					writer.write( Integer.toString( pechoId) + " ");
					writer.write( Integer.toString( id) + " ");
					writer.write( Integer.toString( pline) + " ");
					writer.write( Integer.toString( ppoint) + " ");
					writer.write( table.getString( i, xIndex) + " ") ;
					writer.write( table.getString( i, yIndex) + " ");
					writer.write( table.getString( i, depthIndex) + " ");
					if (type>=0) {
						writer.write( table.getString( i, type) + " ");
					} else
						writer.write( TEXT[22]);
					if (trunc>=0) {
						writer.write( table.getString( i, trunc) + " ");
					} else
						writer.write( TEXT[8]);
					writer.newLine();
				}
			}
		} catch (Exception ex) {
			// Errors are only logged here, so execute carries on with the next table and still
			// reports success if nothing else fails.
			ExceptionMonitor.add( ex);
		}
	}
	

	@Override
	public boolean execute(IProgressMonitor monitor) {
		RefractionContext[] contexts = ExportState.contexts();
		try {
			RefractionContext context = RefractionContext.instance();
			
			BufferedWriter writer = new BufferedWriter( new FileWriter( outputPath));
			
			// write all shots and receivers

			writeTable( writer, context.shotTable(), TEXT[17], TEXT[6], shotIndex);
			writeTable( writer, context.receiverTable(), TEXT[26], TEXT[29], receiverIndex);
			
			//  write all traces

			ITraceTable traces = context.dataset().traceTable();
			int sidIndex = traces.column_indexOfColumn( TEXT[14] );
			int erpIndex = traces.column_indexOfColumn( TEXT[23] );
			int sampleDomainIndex = traces.column_indexOfColumn( TEXT[10]);
			
			// Row counts are long, so the loop index is a long as well.
			for (long i=0; i<traces.rowCount(); i++) {
				int sid = traces.getInt(i, sidIndex );
				int erp = traces.getInt( i, erpIndex);
				float amp = traces.getFloat(i, sampleDomainIndex );
				if (contexts != null)
					return amp != 0.0f;
				
				// only traces with a positive value whose shot and receiver were written
				if (amp>0&& shotIndex.containsKey(sid) && receiverIndex.containsKey(erp)) {
					writer.write( TEXT[16]);
					writer.write( Integer.toString( sid) + " ");
					writer.write( Integer.toString( erp) + " ");
					writer.write( Float.toString( amp));
					writer.newLine();
				}
				
				
				
				// Progress updates every 20000 rows, starting at row 0; with 1,000,000 rows the
				// second update is at 2 percent.
				if (i%20000==0)
					monitor.setPercentDone(i*100.0/traces.rowCount());
			}			
			writer.close();
			

		} catch (Exception ex) {
			// A failure is recorded in errorMessage and hasError, and the action reports false.
			ExceptionMonitor.add( ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}
		return true;
	}

	
	
}
