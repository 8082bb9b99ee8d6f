/*
 * Writes scaled delay-time statics into the refraction session's shot and receiver tables and into
 * the database, and presents itself as an application frame with a title, description and help
 * key. The constructor makes sure the session has the receiver and shot columns it needs, each
 * defaulting to 0.0. Each apply method walks the loaded ensemble's traces and reads a raw delay
 * and a base time from each trace header. For raw delays inside the open range from -3000 to 3000,
 * it stores the base time plus the raw delay times a percentage factor. All labels and column
 * names come from one static array built at class load.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.RefractionSessions;

public class DelayTimeCorrection
extends RefractionSessions
implements ApplicationFrame {
	
	// Getters
	@Override
	public String getTitle() { return strings[2]; }
	@Override
	public String getDescription() { return strings[5]; }
	@Override
	public String getHelpKey() { return strings[3]; }
	@Override
	public boolean isFrameEnabled() { return true; }
	
	// DelayTimeCorrection()
	public DelayTimeCorrection() {
		super(3000);
		
		RefractionSession data;
		// A failure in getting the session or adding a column goes to the exception monitor, so
		// the constructor does not throw from here.
		try {
			data = RefractionSession.getInstance();
			data.ensureReceiverColumn(strings[10], 0.0);
			data.ensureShotColumn(strings[11], 0.0);			
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
		
	} // DelayTimeCorrection()
	
	// applyShotDelays();
	@Override
	public void applyShotStatics() {
		RefractionSession[] data = PickingSession.getSessions();
		
		try {
			// With no traces there is nothing to apply, so the session is left untouched.
			if(ensemble.traceCount() < 1) return;
			RefractionSession session = RefractionSession.getInstance();
			session.ensureReceiverColumn(strings[11], 0.0);
			session.ensureShotColumn(strings[11], 0.0);
			
			// Header entry indices are looked up once, so each trace then reads its delay and base
			// time by index.
			int index1 = ensemble.dictionary().getEntryIndex(strings[8], strings[0]);
			int index2 = ensemble.dictionary().getEntryIndex(strings[9], strings[11]);
			HashMap_Integer map = session.shotIndexMap();
			Table_Abstract table = session.shotTable();
			int index = table.column_indexOfColumn(strings[11]);
			// The field's value, parsed with the numbers 50, 5 and 100, is multiplied by 0.01 to
			// give a factor; a value of 50 gives 0.5.
			double scale = 0.01d * Tools_Widget.extractDouble(percentField, 50.0, 5.0, 100.0);
			EnsembleTrace trace;
			int row;
			double rawDelay, baseTime;
			DatabaseConnection connection;
			
			for(int i = 0; i < ensemble.traceCount(); i++) {
				trace = ensemble.trace(i);
				// The trace id picks the table row through the session's shot index map.
				row = map.get(trace.id);
				rawDelay = trace.header().getDouble(index1);
				baseTime = trace.header().getDouble(index2);
				if(data == null) return;
				
				// Only raw delays strictly between -3000 and 3000 are applied, and other values
				// leave both the table and the database as they were. For example, a raw delay of
				// 40 with a base time of 12 and a factor of 0.5 gives 12 + 20 = 32.
				if(rawDelay > -3000.0 && rawDelay < 3000.0) {
					rawDelay = baseTime + (rawDelay * scale);					
					table.putDouble(row, index, rawDelay);
					
					// Each applied value is also written to the database row keyed by the trace
					// id, which keeps the stored column in step with the table.
					connection = getConnection();
					connection.updateDoubleWhere(strings[4], strings[11], trace.id, rawDelay);
				}
			} // for each trace
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} // applyShotDelays()
	
	// applyReceiverDelays();
	@Override
	public void applyReceiverStatics() {
		RefractionSession[] data = PickingSession.getSessions();
		
		try {
			if(ensemble.traceCount() < 1) return;
			RefractionSession sess = RefractionSession.getInstance();
			sess.ensureReceiverColumn(strings[11], 0.0);
			sess.ensureShotColumn(strings[11], 0.0);
			
			// Follows the same steps as the shot method, but uses other header entries, the
			// receiver index map and table, and a different database target.
			int index1 = ensemble.dictionary().getEntryIndex(strings[7], strings[1]);
			int index2 = ensemble.dictionary().getEntryIndex(strings[6], strings[11]);
			HashMap_Integer map = sess.receiverIndexMap();
			Table_Abstract table = sess.receiverTable();
			int index = table.column_indexOfColumn(strings[11]);
			double scale = 0.01d * Tools_Widget.extractDouble(percentField, 50.0, 5.0, 100.0);
			EnsembleTrace trace;
			int row;
			double rawDelay, baseTime;
			DatabaseConnection connection;
			
			for(int i = 0; i < ensemble.traceCount(); i++) {
				trace = ensemble.trace(i);
				row = map.get(trace.id);
				rawDelay = trace.header().getDouble(index1);
				baseTime = trace.header().getDouble(index2);
				if(data == null) return;
				
				if(rawDelay > -3000.0 && rawDelay < 3000.0) {		
					rawDelay = baseTime + (rawDelay * scale);					
					table.putDouble(row, index, rawDelay);
					
					connection = getConnection();
					connection.updateDoubleWhere(strings[12], strings[11], trace.id, rawDelay);
				}
			} // for each trace
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} // applyReceiverDelays()
	
	/**
	 * Built once at class load; every title, column and header name used above is an entry of this
	 * array.
	 */
	private static final String[] strings = getLabels();
	private static final String[] getLabels() {
		String[] result = new String[13];
		// The second block goes on filling the array from the index where the first block stopped.
		int count = decodeBlock("", 8, 71, result, 0);
		decodeBlock("", 14, 99, result, count);
		return result;
	} // getLabels()
	
	// Each block is a run of encoded chunks; every chunk after the first is preceded by its length.
	private static int decodeBlock(String data, int chunkLength, int key, String[] result, int count) {
		int length = data.length();
		int pos = 0;
		while(true) {
			// The last chunk may be shorter than its stated length, so its end is clipped to the
			// data length.
			result[count++] = decode(data.substring(pos, Math.min(pos + chunkLength, data.length())), key);
			pos += chunkLength;
			if(pos >= length) return count;
			// The character after each chunk gives the next chunk's length as its numeric value.
			chunkLength = data.charAt(pos);
			pos++;
		}
	} // decodeBlock()
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 7) {
				case 0: mask = 63; break;
				case 1: mask = 51; break;
				case 2: mask = 12; break;
				case 3: mask = 4; break;
				case 4: mask = 103; break;
				case 5: mask = 37; break;
				default: mask = 45; break;
			}
			// Each character is XORed with the key combined with a mask that repeats every seven
			// positions, so applying the step twice gives back the input.
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		// Interned, so equal labels share one instance.
		return new String(chars).intern();
	} // decode()
	
} // DelayTimeCorrection{}
