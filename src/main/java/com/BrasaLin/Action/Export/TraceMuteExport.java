/*
 * Writes a space-separated text export of the session's shot rows, receiver rows and trace-table
 * values, and separately computes per-trace mute times into ensemble headers. execute runs
 * writeTable on the shot table and then the receiver table, and each call records the written keys
 * in shotKeys or receiverKeys. The trace pass then writes only rows with a positive value whose
 * shot and receiver keys were both recorded, so the two table passes must come first. When
 * muteEnabled is set and mutePolygon is present, only table rows whose x,y lie inside the polygon
 * are written.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.OffsetDelay;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceMuteExport extends com.BrasaLin.Action.ActionBase {
	public boolean muteEnabled = false;
	public MutePolygon mutePolygon = null;
	public String outputPath;

	public boolean enabled = false;
	/**
	 * The three offsets act as threshold values in both delay models and as divisors in the
	 * mute-time formulas, so none may be zero.
	 */
	public double nearOffset = 3000;
	public double midOffset = 6000;
	public double farOffset = 8000;
	public double datum, floor;
	protected OffsetDelay shotDelayTime, receiverDelayTime;
	
	public TraceMuteExport() {
		super();
		if (TraceTableExport.getFlags() == null) RefractionSession.setFlags(new int[5]);
		// With datum 0 and floor -600, the second delay depth used in applyMute is datum - floor =
		// 600.
		datum = floor = 0.0; floor = -600.0;
		shotDelayTime = new OffsetDelay(); 
		receiverDelayTime = new OffsetDelay();
		visible = true;
		actionName = strTable[6];
		modified = false;
		bufferSize = 512;
	}
	
	@Override
	protected void reset() {
	}
	
	/**
	 * Each map takes a written row's key to its row index; a repeated key keeps the later row's
	 * index.
	 */
	HashMap_Integer shotKeys = new HashMap_Integer();
	HashMap_Integer receiverKeys = new HashMap_Integer();
	
	protected void applyMute(Ensemble e) {
		try {
			// The thresholds are reloaded from the offset fields on every call, so field changes
			// take effect on the next ensemble.
			shotDelayTime.count = 2; receiverDelayTime.count = 2;
			shotDelayTime.thresholds[0] = nearOffset;
			shotDelayTime.thresholds[1] = midOffset;
			shotDelayTime.thresholds[2] = farOffset;
			receiverDelayTime.thresholds[0] = nearOffset;
			receiverDelayTime.thresholds[1] = midOffset;
			receiverDelayTime.thresholds[2] = farOffset;
			
			e.dictionary().getEntryIndex(strTable[12], strTable[23]);
			int rXIx = e.dictionary().getEntryIndex(strTable[2], strTable[11]);
			e.dictionary().getEntryIndex(strTable[28], strTable[10]);
			int sXIx = e.dictionary().getEntryIndex(strTable[20], strTable[29]);
			int muteIx = e.dictionary().getEntryIndex(strTable[5], strTable[24]);
			int depthIx = e.dictionary().getEntryIndex(strTable[7], strTable[14]);
			Column_Abstract tr;
			
			float sMid, sFar, rMid, rFar, d;
			float nT, mT, fT;
			
			for(int i = 0; i < e.traceCount(); i++) {
				tr = e.trace(i).header();
				d = (float) tr.getDouble(depthIx);
				// Only depths[0] changes per trace, taken from the header value minus datum, so
				// the delays depend on each trace's own header.
				shotDelayTime.depths[0] = tr.getDouble(sXIx) - datum; shotDelayTime.depths[1] = datum - floor;
				sMid = (float) shotDelayTime.delay(1); sFar = (float) shotDelayTime.delay(2);
				
				receiverDelayTime.depths[0] = tr.getDouble(rXIx) - datum; receiverDelayTime.depths[1] = datum - floor;
				rMid = (float) receiverDelayTime.delay(1); rFar = (float) receiverDelayTime.delay(2);
				
				// The mute time is the earliest of the three arrival-time estimates
				nT = 1000.0f * d / (float) nearOffset;
				mT = 1000.0f * d / (float) midOffset + sMid + rMid;
				nT = Math.min(nT, mT);
				fT = 1000.0f * d / (float) farOffset + sFar + rFar;
				nT = Math.min(nT, fT);
				tr.putFloat(muteIx, nT);
			}
		}
		catch(Exception q) {ExceptionMonitor.add(q);}
	}
	
	protected void writeTable(java.io.BufferedWriter writer, Table_Abstract tab, String headerPrefix, String keyFieldName, HashMap_Integer keyMap) {
		try {
			int rKey, xIndex, yIndex, zIndex, hcsix, hcrix;
			int spIndex, speIndex, relIndex;
			rKey = tab.column_indexOfColumn(keyFieldName);
			tab.column_indexOfColumn(strTable[10]);
			xIndex = tab.column_indexOfColumn(strTable[26]);
			yIndex = tab.column_indexOfColumn(strTable[9]);
			zIndex = tab.column_indexOfColumn(strTable[29]);
			hcsix = tab.column_indexOfColumn(strTable[30]);
			hcrix = tab.column_indexOfColumn(strTable[21]);
			relIndex = tab.column_indexOfColumn(strTable[31]);
			// -9999 marks a column as absent; the row then gets a fixed placeholder string instead
			// of a value.
			spIndex = -9999; speIndex = -9999;
			if(tab.column_exists(strTable[1])) spIndex = tab.column_indexOfColumn(strTable[18]);
			if(tab.column_exists(strTable[15])) speIndex = tab.column_indexOfColumn(strTable[0]);
			
			double x, y;
			int key, hcs, hcr, rel;
			boolean okay = true;
			for(int i = 0; i < tab.row_count(); i++) {
				key = tab.getInt(i, rKey);
				hcs = tab.getInt(i, hcsix);
				hcr = tab.getInt(i, hcrix);
				rel = tab.getInt(i, relIndex);
				x = tab.getDouble(i, xIndex); y = tab.getDouble(i, yIndex);
				okay = true;
				// Without a polygon, or with muting off, every row is written and its key
				// recorded.
				if (mutePolygon != null && muteEnabled)
					okay = mutePolygon.contains(x, y);
				if(okay) {
					// The key is recorded only for written rows, so rows filtered out here also
					// drop their traces from the later trace pass.
					keyMap.put(key, i);
					writer.write(headerPrefix);
					writer.write(Integer.toString(key) + " ");
					writer.write(Integer.toString(hcs) + " ");
					writer.write(Integer.toString(hcr) + " ");
					writer.write(Integer.toString(rel) + " ");
					writer.write(tab.getString(i, xIndex) + " ");
					writer.write(tab.getString(i, yIndex) + " ");
					writer.write(tab.getString(i, zIndex) + " ");
					if(spIndex >= 0) writer.write(tab.getString(i, spIndex) + " ");
					else writer.write(strTable[8]);
					if(speIndex >= 0) writer.write(tab.getString(i, speIndex) + " ");
					else writer.write(strTable[25]);
					writer.newLine();
				}
			}
		}
		catch(Exception q) {ExceptionMonitor.add(q);}
	}
	
	@Override
	public boolean execute(IProgressMonitor m) {
		try {
			RefractionSession pr = RefractionSession.getInstance();
			java.io.BufferedWriter writer = new java.io.BufferedWriter(new java.io.FileWriter(outputPath));
			Table_Abstract sht = pr.shotTable();
			writeTable(writer, sht, strTable[17], strTable[27], shotKeys);
			// Shot rows come before receiver rows because the trace loop below looks up keys in
			// both maps.
			writeTable(writer, pr.receiverTable(), strTable[3], strTable[16], receiverKeys);
			
			ITraceTable ttab = pr.getProject().traceTable();
			int sIx, rIx, valIx;
			long r;
			sIx = ttab.column_indexOfColumn(strTable[4]);
			rIx = ttab.column_indexOfColumn(strTable[19]);
			valIx = ttab.column_indexOfColumn(strTable[13]);
			int esn, rn;
			float val;
			
			for(r = 0; r < ttab.rowCount(); r++) {
				esn = ttab.getInt(r, sIx);
				rn = ttab.getInt(r, rIx);
				val = ttab.getFloat(r, valIx);
				if(val > 0.0f && shotKeys.containsKey(esn) && receiverKeys.containsKey(rn)) {
					writer.write(strTable[22]);
					writer.write(Integer.toString(esn) + " ");
					writer.write(Integer.toString(rn) + " ");
					writer.write(Float.toString(val));
					writer.newLine();
				}
				// Progress is reported every 20000 rows. For example, row 40000 of 100000 reports
				// 40%. An empty table skips the loop, so no division by zero occurs.
				if(r % 20000 == 0) m.setPercentDone(100.0 * r / ttab.rowCount());
			}
			writer.close();
		}
		catch(Exception q) {
			ExceptionMonitor.add(q);
			this.errorMessage = q.getMessage();
			failed = true;
			return false;
		}
		
		return true;
	}
	
	private static final String[] strTable;

	// Decodes the string table from two encoded sources
	static {
		String[] table = new String[32];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		int key = 103;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = source.substring(pos, Math.min(pos + chunkLength, source.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0: mask = 9; break;
				case 1: mask = 74; break;
				case 2: mask = 19; break;
				case 3: mask = 64; break;
				case 4: mask = 28; break;
				case 5: mask = 115; break;
				default: mask = 6; break;
				}
				// Each char is XORed with the pass key combined with a mask that repeats every
				// seven positions within the chunk.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// Entries are stored in decoding order, so the strTable indices used above depend on
			// the layout of both sources.
			table[count++] = new String(chars).intern();
			if ((pos += chunkLength) < sourceLength) {
				chunkLength = source.charAt(pos);
				continue;
			}
			if (secondPart) break;
			source = "";
			sourceLength = "".length();
			chunkLength = '\n';
			pos = -1;
			key = 112;
			secondPart = true;
		}
		strTable = table;
	}
}
