/*
 * Tracks a read position over a Segy file, answering whether another ensemble can be read from the
 * state set by setSegy and setHeader. hasMoreEnsembles first requires a file that reports OK, has
 * at least one trace and has a non-negative header index. After a reset (pending true) it answers
 * yes; otherwise it answers yes only while lastTrace is before the final trace. Both setters call
 * reset, so changing the file or the header restarts the scan, and caught failures are logged to
 * ExceptionMonitor.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

public class SegyReadSegment {
    protected boolean pending = true;
    protected Segy segyFile = null;
    /**
     * -9999 marks "not positioned yet"; reset restores this value for ensembleIndex and lastTrace.
     */
    protected int ensembleIndex = -9999;
    protected int lastTrace = -9999;
    /**
     * Because this starts negative, hasMoreEnsembles returns false until setHeader supplies an
     * index of 0 or more.
     */
    protected int headerIndex = -9999;
    protected int traceIndex = -9999;
    protected DataType headerDataType = DataType.Int;
    protected DataType sampleType = DataType.Int;
    
    
    // error messages
    private static final String missingEnsembleMessage = "";
    
    public Ensemble nextEnsemble() throws Exception {
        try {
            // When no ensemble is available, the thrown exception is logged to ExceptionMonitor by
            // the catch below and then rethrown to the caller.
            if (!hasMoreEnsembles())
                throw new Exception(missingEnsembleMessage);
            return null;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    public boolean hasMoreEnsembles() {
        try {
            // The null and file-OK checks come first, so traceCount is only asked of a file that
            // exists and reports OK.
            if (segyFile == null)
                return false;
            if (!segyFile.isFileOK())
                return false;
            if (segyFile.traceCount() <  1)
                return false;
            if (headerIndex < 0)
                return false;
            if (pending) 
                return true;
            // Example: with 10 traces, lastTrace 9 ends the scan while lastTrace 8 leaves more;
            // the -9999 start value never reaches this test, because reset also sets pending.
            if (lastTrace >= segyFile.traceCount() - 1)
                return false;
            return true;
        }
        catch (Exception e) {
            // Any exception from the Segy calls is logged and treated as "no more ensembles"
            // rather than propagated.
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    public void reset () {
        pending = true;
        ensembleIndex = -9999;
        lastTrace = -9999;
    }
    
    public void setHeader (int index, DataType type) {
        try {
            headerIndex = index;
            headerDataType = type;
            // Unlike a file change, a header change also clears traceIndex before the shared
            // reset.
            traceIndex = -9999;
            reset();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void setSegy (Segy segyInput) {
        try {
            segyFile = segyInput;
            reset();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
        
    public Segy segy() {
        return segyFile;
    }
}
