/*
 * Applies per-trace time shifts to an ensemble of traces, using a shift table held by the shared
 * RefractionContext. The work method loads and prepares the table, finds header entries in the
 * ensemble's dictionary, and, for each trace not flagged by either of two boolean header values,
 * looks up a shift in seconds from two integer header ids. It then moves that trace's first-sample
 * coordinate by the negated shift in milliseconds. The same ensemble object is changed in place
 * and exposed as the single output. Titles, parameter keys and dictionary names all come from a
 * static text table built once at class load.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.GliShiftTable;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Output methods read the ensemble field that work stores, so they only report a valid output
 * after work has run on a non-null ensemble.
 */
public class TimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener {
    /**
     * Set at the start of work and returned as-is by output, so downstream consumers see the
     * in-place shifts.
     */
    protected Ensemble ensemble = null;
    protected float[] shiftValues = null;

    // widgets
    protected LinearLayoutWidget editorLayout;
    protected int unsetIndex = -9999;

    /**
     * Holds the 24 texts looked up by index for the title, category, description, unique id,
     * parameter keys, broadcast tag and dictionary entry names.
     */
    private static final String[] STRINGS;

    static {
        // Both groups together must produce no more than 24 chunks, or the count index runs past
        // the array and class loading fails.
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        // Starts at -1 so the pre-increment lands on the first chunk character. After each chunk,
        // position steps past it onto a length character, and the next pre-increment skips that
        // character. With length 10, the first chunk covers characters 0 to 9, the length of the
        // next chunk is read at 10, and that chunk starts at 11. Math.min clips the last chunk to
        // the text's end.
        int position = -1;
        // first group of strings; each following chunk is prefixed by its length
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, Math.min(position + chunkLength, packed.length())), 90);
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        // second group of strings
        packed = "";
        packedLength = "".length();
        // The second group repeats the same chunk walk, starting with a length of 8 and using key
        // 13 instead of 90.
        chunkLength = '\b';
        position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, Math.min(position + chunkLength, packed.length())), 13);
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    /**
     * XORs each character with key ^ mask, where the mask repeats every seven positions. Applying
     * the same key twice returns the input, and interning lets equal results share one String
     * instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 47;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Construction never throws, because any failure while setting the descriptive fields is only
     * logged.
     */
    public TimeShiftWorker() {
        try {
            enabled = true;
            title = STRINGS[8];
            category = STRINGS[10];
            description = STRINGS[21];
            visible = true;
            editable = true;
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[13];
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[16]);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleParameterWidgetChanged(Object o) {}

    @Override
    public void getParametersFromWidget() {
        try {
            if(editorLayout==null) return;
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Stores the flag under a fixed parameter key, and failures are logged rather than thrown.
     */
    public void setStoredFlag(boolean hasFiles) {
        try {
            params.bool_put(STRINGS[5], hasFiles);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            try {
                // The layout is built, and this worker added to the Messenger singleton, only on
                // the first call. Later calls reuse the same layout, so the listener is registered
                // only once per worker.
                if(editorLayout==null) {
                    editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                    Messenger.singleton().addListener(this);
                }
            } catch(Exception e) { throw asException(e); }
            return editorLayout;
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            // Rethrown after logging, so callers still see that the editor could not be built.
            throw e;
        }
    }

    /**
     * Reports its result through the success and errorMessage fields. An empty ensemble or an
     * unready context returns early without marking failure, leaving the ensemble unshifted.
     */
    protected void work(Ensemble inputEn) throws Exception {
        int i;
        int sourceIdIndex, altIdIndex;
        int sourceUseIndex, altUseIndex;
        float shiftMs, zeroTimeAdjustMs;
        float shiftSeconds;
        EnsembleTrace trace;
        boolean skipShift;
        GliShiftTable shiftTable;
        // When this token is non-null, the entry loop and the trace loop stop early, and traces
        // already processed keep their shift.
        String cancel=WorkerFlags.stopToken();

        try {
            ensemble = inputEn;
            if(ensemble.traceCount() < 1) return;
            if (!RefractionContext.instance().isReady()) return;
            // load the shift table, if necessary.
            shiftTable = RefractionContext.instance().shiftTable();
            try {
                // Loading happens only when needed, so a table already loaded in the shared
                // context is reused by later runs.
                if(!shiftTable.isLoaded()) {
                    shiftTable.load();
                }
                entries: {
                    // Entries are prepared using 1-based numbering, from 1 through entryCount
                    // inclusive.
                    for(i=1;i<=shiftTable.entryCount();i++) {
                        shiftTable.prepareEntry(i);
                        if(cancel!=null) break entries;
                        if(cancel!=null) RefractionContext.readStatus(new int[1]);
                    }
                    params.bool_get(STRINGS[2], true);
                }
            } catch(Exception e) { throw asException(e); }
            // no shift table?  fail and return.
            if(shiftTable == null) {
                errorMessage = STRINGS[15];
                success = false;
                return;
            }
            // apply the time shift to each trace.
            sourceUseIndex = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[12]);
            sourceIdIndex = -9999;
            // When the id entry is absent, the index stays at the -9999 sentinel, and that same
            // sentinel is passed as the id to timeShift.
            if(ensemble.dictionary().containsEntry(STRINGS[23], STRINGS[3])) sourceIdIndex = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[17]);
            altUseIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[18]);
            altIdIndex = -9999;
            if(ensemble.dictionary().containsEntry(STRINGS[4], STRINGS[19])) altIdIndex = ensemble.dictionary().getEntryIndex(STRINGS[4], STRINGS[0]);
            // add new header entries to the ensemble
            ensemble.dictionary().addEntry(STRINGS[11], STRINGS[22], DataType.Double);
            ensemble.dictionary().addEntry(STRINGS[20], STRINGS[9], DataType.Double);

            zeroTimeAdjustMs = 0f;
            shiftMs = shiftSeconds = 0f;
            for(i=0;i<ensemble.traceCount();i++) {
                trace = ensemble.trace(i);
                if(cancel!=null) return;
                // Bail if this trace shouldn't be modified.
                skipShift = false;
                // A trace with either flag set keeps zero shift and its data is not touched.
                if(trace.header().getBool(sourceUseIndex) || trace.header().getBool(altUseIndex)) skipShift = true;
                int sid = sourceIdIndex == -9999 ? -9999 : trace.header().getInt(sourceIdIndex);
                int aid = altIdIndex == -9999 ? -9999 : trace.header().getInt(altIdIndex);
                shiftMs = shiftSeconds = 0f;
                if (!skipShift) {
                    try {
                        // The table gives seconds, and they are converted to milliseconds before
                        // use. For example, 0.012 s becomes 12 ms, and the first-sample coordinate
                        // is moved by -12.
                        shiftSeconds = (float) shiftTable.timeShift(sid, aid);
                        shiftMs = shiftSeconds * 1000f;
                        trace.data().addShiftToFirstSampleCoord(-shiftMs);
                    } catch(Exception e) { shiftMs = 0f; }
                }
            }
        } catch(Exception e) { ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); }
    }

    public int outputCount() { return 1; }

    /**
     * Only index 0 exists, and it is valid once work has stored an ensemble.
     */
    public boolean outputValid(int elementIndex) throws Exception {
        try {
            if(elementIndex != 0) return false;
            return ensemble != null;
        } catch(Exception e) { throw asException(e); }
    }

    public String outputName(int elementIndex) throws Exception {
        try {
            if(elementIndex == 0) return STRINGS[7];
        } catch(Exception e) { throw asException(e); }
        // Every index other than 0 gets this fallback name.
        return STRINGS[14];
    }

    @Override
    public Ensemble output(int elementIndex) throws Exception {
        try {
            if(elementIndex == 0) return ensemble;
        } catch(Exception e) { throw asException(e); }
        return null;
    }

    /**
     * Registered with the Messenger in editorWidget, but ignores every message it receives.
     */
    public void handleMessenger(Messenger.Message mess, Object src, Object data) {

    }

    public void handleGenericObjectListener(Object obj, Object event) {

    }

    public void reloadEditorWidgetFromParams() {

    }

    /**
     * Returns its argument unchanged, so each inner catch rethrows the same exception to the outer
     * handler.
     */
    private static Exception asException(Exception e) {
        return e;
    }
}
