/*
 * Serves as an application frame whose two fill methods copy a time from each trace header of the
 * inherited ensemble into the refraction context's shot or receiver table. Each trace's ensemble
 * key picks the table row, and values strictly between -3000 and 3000 are written to a named
 * column and logged. After a full pass the tomography model is told its shot or receiver times
 * changed. Each pass depends on a TomographyInfoWindow flag read once at its start.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeUtil;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class TravelTimeFiller extends DelayTimeUtil implements ApplicationFrame {

	/**
	 * Built once at class load; frame text, header entry names, column names and log arguments
	 * below are read from it by fixed index.
	 */
	private static final String[] strings;
    static {
        String[] strs = new String[11];
        int strsIdx = 0;
        String cs = "";
        int nextIdx = cs.length();
        char c = 21;
        int idx = -1;
        int[] keys = new int[] { 37, 48, 21, 24, 38, 28, 29 };
        outer:
        while (true) {
            int i = 75;
            idx++;
            String q = cs.substring(idx, Math.min(idx + c, cs.length()));
            int w = -1;
            while (true) {
                char[] chars = q.toCharArray();
                int j = 0;
                while (chars.length > j) {
                    chars[j] = (char) (chars[j] ^ (i ^ keys[j % keys.length]));
                    j ++;
                }
                String t = new String(chars).intern();
                switch (w) {
                case 0:
                	strs[strsIdx++] = t;
                	if ((idx += c) < nextIdx) {
                		c = cs.charAt(idx);
                		break;
                	}
                	break outer;
                default:
                	strs[strsIdx++] = t;
                	if ((idx += c) < nextIdx) {
                		c = cs.charAt(idx);
                		continue outer;
                	}
                	cs = "";
                	nextIdx = cs.length();
                    c = 5;
                    idx = -1;
                }
                i = 42;
                idx++;
                q = cs.substring(idx, Math.min(idx + c, cs.length()));
                w = 0;
            }
        }
        strings = strs;
    } // fields initializer
   	

	/**
	 * Title, description and label are fixed table entries, so every instance reports the same
	 * text.
	 */
	@Override
	public String frameTitle() {

		return strings[2];
	}

	@Override
	public String frameDescription() {
		
		return strings[10];
	}

	@Override
	public String frameLabel() {

		return strings[0];
	}
	
	@Override
	public boolean isFrameEnabled() {
		return true;
	}	
	
	public TravelTimeFiller()
	{
		super(2000);
	}
	
	@Override
	public void fillShotTimes() {
		// Read only once before the loop, so a change made in TomographyInfoWindow during the pass
		// is not seen.
		boolean running = TomographyInfoWindow.shotUpdateFlag();
		try {
			
			// An empty ensemble returns at once, leaving the table and model untouched.
			if(ensemble.traceCount() < 1) return;
			
			RefractionContext rc = RefractionContext.instance();
			TomographyModel tomography = rc.tomography();
			if(tomography == null) return;
			
			HashMap_Integers<TomographyModel.Station> shotList = tomography.shots;
			
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			
			// Resolved once outside the loop, so every trace is read from the same header entry.
			int offsetIndex = dict.getEntryIndex(strings[4], strings[5]);
			
			HashMap_Integer shotHash = rc.shotIndexMap();
			Table_Abstract shotTable = rc.shotTable();
			int colIndex = shotTable.column_indexOfColumn(strings[1]);
			
			for(int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				int index = shotHash.get(trace.ensembleKey);
				double time = trace.header().getDouble(offsetIndex);
				// Since running never changes inside the loop, a false flag returns on the first
				// trace before any write or notification, while a true flag lets the whole pass
				// run.
				if(!running) return;
				// Bounds are exclusive: 2999.5 is written, while 3000 or -3000 leaves the existing
				// cell unchanged and unlogged.
				if(time > -3000 && time < 3000) {				
					shotTable.putDouble(index, colIndex, time);
					updateLog().record(strings[7],strings[8], trace.ensembleKey, time);
				}
			}
			
			// Reached only after every trace is handled; an exception part way through keeps
			// earlier writes but skips this notification.
			tomography.shotTimesChanged();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void fillReceiverTimes() {
		
		// Follows the same flow as fillShotTimes, using the receiver flag, index map, table and
		// header entry.
		boolean running = TomographyInfoWindow.receiverUpdateFlag();
		try {			
			if(ensemble.traceCount() < 1) return;
			
			RefractionContext rc = RefractionContext.instance();
			TomographyModel tomography = rc.tomography();
			if(tomography == null) return;
			
			HashMap_Integers<TomographyModel.Station> recList = tomography.receivers;
			
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			
			int offsetIndex = dict.getEntryIndex(strings[9], strings[6]);
			
			HashMap_Integer recHash = rc.receiverIndexMap();
			Table_Abstract recTable = rc.receiverTable();
			int colIndex = recTable.column_indexOfColumn(strings[8]);
			
			for(int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				int index = recHash.get(trace.ensembleKey);
				double time = trace.header().getDouble(offsetIndex);
				if(!running) return;
				if(time > -3000 && time < 3000) {
					recTable.putDouble(index, colIndex, time);
					updateLog().record(strings[3], strings[8], trace.ensembleKey, time);
				}
			}
			tomography.receiverTimesChanged();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
}
