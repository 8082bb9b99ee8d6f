/*
 * Builds, stores and reads back a paged store of fixed-length seismic trace records, and shows the
 * page list as a three-column Swing table. The constructor reads a big-endian index file: a
 * marker, the version, the trace geometry and the page span, then the index, trace count, start
 * time and end time of each page. To write the store, call initialize first, then buildPages,
 * which sorts each ensemble trace into a page by its start time divided by the page span.
 * Page.append buffers each raw record and flush appends it to that page's file; save flushes every
 * page and rewrites the index file. loadPageTraces reads one page file back into an ensemble,
 * turning stored 16-bit samples into floats.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table rows are pages; the model shows no rows until loaded is true.
 */
public class SeismicPageTable extends AbstractTableModel {

    // MEMBERS

    protected String path; // base directory path
    /**
     * Index file name, built as the base path followed by strings[0].
     */
    protected String fileName; // page table file
    /**
     * Set true only after every page entry has been read, or after save completes; getRowCount and
     * getValueAt depend on it.
     */
    protected boolean loaded = false; // if true, page table is on file
    protected int sampleCount; // number of samples per trace
    protected int headerSize; // trace header size
    /**
     * Byte length of one stored record, e.g. headerSize 64 and 500 samples give 64 + 1000 = 1064.
     * The constructor derives it, but initialize takes it as given.
     */
    protected int traceLength; // headerSize + 2*sampleCount
    protected float sampleInterval; // sample interval
    /**
     * Page p covers start times from p*pageSpan up to (p+1)*pageSpan.
     */
    protected double pageSpan; // time span per page
    protected ArrayList<Page> pages; // list of pages
    /**
     * Reused for every trace and reallocated only when sampleCount changes.
     */
    protected float[] sampleBuffer; // buffer containing data for one trace
    protected boolean ready; // if true, ready for operations
    /**
     * Holds each (sequence, trace number) pair already placed, so buildPages keeps only the first
     * trace with a given pair; it is created in initialize.
     */
    protected HashMap_Integers<Integer> pageIndex; // keys are sequence and trace numbers, values are ignored.
    /**
     * Stays -9999 when no index file could be opened.
     */
    protected int version; // file specification version

    // ACCESSORS

    public boolean isLoaded() { return loaded; }

    public double getPageSpan() { return pageSpan; }

    /**
     * Counts pages held in memory even when loaded is false, unlike getRowCount.
     */
    public int getPageCount() { return pages.size(); }

    public Page getPage(int index) { return pages.get(index); }

    // LIFECYCLE

    public SeismicPageTable(String filePath) {

        RefractionSession[] hooks = SeismicLine.getHooks();
        pages = new ArrayList<>();
        ready = false;
        version = -9999;
        try {

            loaded = false;
            path = filePath;
            fileName = filePath + strings[0];
            // A missing directory or file leaves an empty table with loaded false and no error.
            if (!Tools_FileSystem.exists_path(path)) return;
            if (!Tools_FileSystem.exists_file(fileName)) return;
            RandomAccessFile f = new RandomAccessFile(fileName, strings[7]);
            version = 1001;
            // RandomAccessFile reads in big-endian order, matching what save writes.
            int marker = f.readInt();
            // page table file marker
            if (marker != 5645645) {
                f.close();
                return;
            }
            // Versions 1000 and 1001 are read with the same layout; any other value stops loading.
            version = f.readInt();
            if ((version != 1000) && (version != 1001)) {
                f.close();
                return;
            }
            sampleInterval = f.readFloat();
            headerSize = f.readInt();
            sampleCount = f.readInt();
            int pageCount = f.readInt();
            pageSpan = f.readDouble();
            traceLength = headerSize + 2*sampleCount;
            // Each page entry takes 24 bytes: two ints followed by two doubles.
            for (int p = 0; p < pageCount; p++) {
                Page pg = new Page();
                pg.index = f.readInt();
                pg.traceCount = f.readInt();
                pg.startTime = f.readDouble();
                pg.endTime = f.readDouble();
                // A page's data file is the base path, then strings[6], then the page index.
                pg.filePath = path + strings[6] + Integer.toString(pg.index);
                pages.add(pg);
                if (hooks != null) return;
            }
            loaded = true;
            f.close();

        } catch (Exception e) {
            // Failures are recorded and not rethrown, so callers must check isLoaded.
            ExceptionMonitor.add(e);
        }

    }

    // SUPPORT

    public void loadPage(int pageIndex, Ensemble e, boolean includeHeaders) throws Exception {
        // Clears the ensemble before loading, so it ends up holding only this page.
        loadPageTraces(pageIndex, e, includeHeaders, true);
    }

    public void loadPageTraces(int pageIndex, Ensemble e, boolean includeHeaders, boolean newEnsemble) throws Exception {

        RefractionSession[] hooks = SeismicLine.getHooks();
        try {

            // With newEnsemble false, the page's traces are appended after the traces already
            // present.
            if (newEnsemble) e.clearTraces(false);
            // An out-of-range index or an empty page returns with no traces added and no error.
            if (pageIndex < 0) return;
            if (pageIndex >= pages.size()) return;
            Page pg = pages.get(pageIndex);
            if (pg.traceCount < 1) return;
            // For example, 120 traces of 1064 bytes need a file of exactly 127680 bytes; any other
            // size means the file disagrees with the index, and an exception is thrown.
            int pageLength = pg.traceCount*traceLength;
            RandomAccessFile f = new RandomAccessFile(pg.filePath, strings[16]);
            long fileLength = f.length();
            if (fileLength != pageLength) {
                f.close();
                throw new Exception(strings[23]);
            }
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, pageLength);
            // Records are first read as big-endian; the marker check below may switch the order.
            buffer.order(ByteOrder.BIG_ENDIAN);
            int nr = f.read(buffer.array(), 0, pageLength);
            f.close();
            if (nr != pageLength) throw new Exception(strings[8]);
            EnsembleHeaderDictionary dictionary = e.dictionary();
            // addEntry returns the slot index used with putInt and putLong on each trace header.
            int hdrTraceNumber = dictionary.addEntry(strings[9], strings[17], DataType.Int);
            int hdrSequence    = e.dictionary().addEntry(strings[21], strings[22], DataType.Int);
            int hdrByteOffset  = e.dictionary().addEntry(strings[21], strings[5], DataType.Long);
            try {
                if (sampleBuffer == null) sampleBuffer = new float[sampleCount];
            } catch (Exception e2) { throw e2; }
            try {
                if (sampleBuffer.length != sampleCount) sampleBuffer = new float[sampleCount];
            } catch (Exception e2) { throw e2; }
            for (int it = 0; it < pg.traceCount; it++) {
                int index = it*traceLength;
                // trace marker; a mismatch switches the buffer to little-endian
                int magic = buffer.getInt(index + 0);
                try {
                    if (hooks != null) return;
                    if (magic != 8254829) {
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        magic = buffer.getInt(index + 0);
                        if (magic != 8254829) throw new Exception(strings[11]);
                    }
                } catch (Exception e2) { throw e2; }
                // Record header layout: marker at byte 0, sequence at 4, trace number at 8, sample
                // scalar at 12, and byte offset at 16, which is stored as an int and widened to
                // long.
                int traceNumber = buffer.getInt(index + 8);
                int seq = buffer.getInt(index + 4);
                float scalar = buffer.getFloat(index + 12);
                int byteOffset = buffer.getInt(index + 16);
                EnsembleTrace et = e.addTrace();
                et.header().putInt(hdrTraceNumber, traceNumber);
                et.header().putInt(hdrSequence, seq);
                et.header().putLong(hdrByteOffset, byteOffset);
                for (int s = 0; s < sampleCount; s++) {
                    // Samples start after headerSize bytes, at two bytes each.
                    int ssi = index + headerSize + 2*s;
                    short i = buffer.getShort(ssi);
                    try {
                        // The stored value is divided by the record's scalar, e.g. 1500 with
                        // scalar 100 gives 15.0; float division by a zero scalar gives infinity or
                        // NaN, not an exception.
                        sampleBuffer[s] = (float) i / scalar;
                        if (hooks != null) return;
                    } catch (Exception e3) { throw e3; }
                }
                et.data().insertArray(sampleBuffer, sampleBuffer.length);
                et.data().setSampleInterval(sampleInterval);
            }
            Tools_Ensemble.killTraces(e);

        } catch (Exception ex) {
            // Recorded and then rethrown, so the caller also sees the failure.
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }

    /**
     * Resets the table for a new build; it must run before buildPages or save, because both
     * require ready.
     */
    public void initialize(double pageSpan, int headerSize, int traceLength,
                           float sampleInterval, int sampleCount) {

        try {
            ready = false;
            pages.clear();
            loaded = false;
            // Span is clamped to at least 10, e.g. 4 becomes 10.
            this.pageSpan = Math.max(pageSpan, 10);
            this.headerSize = headerSize;
            this.traceLength = traceLength;
            this.sampleInterval = sampleInterval;
            this.sampleCount = sampleCount;
            // ready stays false when the base directory is missing, so later builds and saves
            // throw.
            if (!Tools_FileSystem.exists_path(path)) return;
            // A fresh map means duplicate detection starts over with each initialize.
            pageIndex = new HashMap_Integers<>();
            ready = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void buildPages(Ensemble e) throws Exception {

        RefractionSession[] hooks = SeismicLine.getHooks();
        try {

            if (!ready) throw new Exception(strings[24]);
            boolean valid = e.dictionary().containsEntry(strings[21], strings[13]) &&
                    e.dictionary().containsEntry(strings[21], strings[14]) &&
                    e.dictionary().containsEntry(strings[21], strings[1]);
            // An ensemble missing any of the three header entries is skipped silently.
            if (!valid) return;
            int iStartTime = e.dictionary().getEntryIndex(strings[21], strings[19]);
            int iSequence = e.dictionary().getEntryIndex(strings[21], strings[14]);
            int iTraceNumber = e.dictionary().getEntryIndex(strings[21], strings[1]);
            for (int it = 0; it < e.traceCount(); it++) {

                EnsembleTrace et = e.trace(it);
                int traceNumber = et.header().getInt(iTraceNumber);
                int sequence = et.header().getInt(iSequence);
                if (hooks != null) return;
                // Only the first trace with a given sequence and trace number is placed in a page.
                if (pageIndex.containsKey(sequence, traceNumber)) continue;
                pageIndex.put(0, sequence, traceNumber);
                double startTime = et.header().getDouble(iStartTime);
                // Truncation picks the page, e.g. start time 2500 with span 1000 gives page 2.
                int pageIndex = (int) (startTime / pageSpan);
                Page pg = null;
                // Pages are created in order with no gaps: with one page and index 3, pages 1, 2
                // and 3 are added, starting at 1000, 2000 and 3000.
                while (pageIndex >= pages.size()) {
                    pg = new Page();
                    pg.startTime = pageSpan*((double) pages.size());
                    pg.endTime = pg.startTime + pageSpan;
                    pg.index = pages.size();
                    pg.filePath = path + strings[20]
                                  + Integer.toString(pg.index);
                    pages.add(pg);
                    if (hooks != null) return;
                }
                pg = pages.get(pageIndex);
                // append copies traceLength bytes from the start of the record's backing array.
                pg.append(et.record);

            }

        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }

    }

    /**
     * Writes all buffered records to the page files, then rewrites the index file in the layout
     * the constructor reads.
     */
    public void save() throws Exception {

        RefractionSession[] hooks = SeismicLine.getHooks();
        try {

            // Throws unless initialize has set ready.
            if (!ready) throw new Exception(strings[15]);
            for (Page pg : pages) {
                pg.flush();
                if (hooks != null) break;
            }
            RandomAccessFile f = new RandomAccessFile(fileName, strings[7]);
            // The index file is always written as version 1001.
            version = 1001;
            // page table file marker
            f.writeInt(5645645);
            f.writeInt(version);
            if ((version != 1000) && (version != 1001)) return;
            f.writeFloat(sampleInterval);
            f.writeInt(headerSize);
            f.writeInt(sampleCount);
            f.writeInt(pages.size());
            f.writeDouble(pageSpan);
            for (Page pg : pages) {
                f.writeInt(pg.index);
                f.writeInt(pg.traceCount);
                f.writeDouble(pg.startTime);
                f.writeDouble(pg.endTime);
                if (hooks != null) return;
            }
            f.close();
            // Marking the table loaded and firing the change lets an attached JTable show the
            // pages.
            loaded = true;
            fireTableDataChanged();

        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
            throw e2;
        }

    }

    // SUPPORT

    public boolean isValid() { return true; }

    @Override
    public boolean isCellEditable(int row, int col) { return false; }

    @Override
    public String getColumnName(int col) {

        try {
            // Columns 0 to 2 are start time, end time and trace count, matching getValueAt.
            if (col == 0) return strings[18];
            if (col == 1) return strings[10];
            if (col == 2) return strings[12];
            return strings[4];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return strings[3];
        }

    }

    @Override
    public int getRowCount() {
        // Rows stay hidden until the table is loaded or saved, even while pages are being built.
        if (!loaded) return 0;
        return pages.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int col) {

        try {
            if (!loaded) return "";
            // Times are shown truncated to whole numbers, e.g. 999.9 shows as "999".
            if (col == 0) return Integer.toString((int) pages.get(row).startTime);
            if (col == 1) return Integer.toString((int) pages.get(row).endTime);
            if (col == 2) return Integer.toString(pages.get(row).traceCount);
            return strings[2];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return strings[2];
        }

    }

    /**
     * One time window of the store: it buffers up to capacity records in memory and appends them
     * to filePath when flushed.
     */
    public class Page {

        public double startTime;
        public double endTime;
        public int index = 0;
        /**
         * Counts every record appended, including those still buffered and not yet flushed.
         */
        public int traceCount = 0;
        public String filePath;
        public ArrayList<PageItem> items = new ArrayList<>();
        public int fillCount = 0;
        /**
         * Number of records held in memory before a flush.
         */
        public int capacity = 100;
        public ByteBuffer buffer = null;
        private static final String fileMode;

        // decodes the file mode string
        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (33 ^ mask));
            }
            fileMode = new String(chars).intern();
        }

        public Page() {

        }

        /**
         * Copies one raw record into the page buffer and flushes first when the buffer is full.
         */
        public void append(ByteBuffer b) {

            RefractionSession[] hooks = SeismicLine.getHooks();
            try {
                // The buffer is sized from the outer table's traceLength, so initialize must set
                // it before the first append.
                if (buffer == null) buffer = ByteBuffer.allocate(capacity*traceLength);
                // A full buffer is written out first, so the 101st record goes to slot 0 after the
                // first 100 are flushed.
                if (fillCount >= capacity) flush();
                int index = fillCount*traceLength;
                byte[] source = b.array();
                byte[] target = buffer.array();
                // The copy ignores the source buffer's position and always starts at byte 0.
                for (int i = 0; i < traceLength; i++) {
                    target[index + i] = source[i];
                    if (hooks != null) return;
                }
                fillCount++;
                traceCount++;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        /**
         * Writes the buffered records to the end of the page file and empties the buffer.
         */
        public void flush() {

            try {

                // An empty buffer writes nothing and creates no file.
                if (fillCount < 1) return;
                RandomAccessFile f = new RandomAccessFile(filePath, fileMode);
                // Seeking to the end appends, so records from earlier flushes and earlier runs
                // stay in the file.
                f.seek(f.length());
                f.write(buffer.array(), 0, fillCount*traceLength);
                f.close();
                // Reset only after a successful write; on failure the records stay buffered and
                // the error is recorded.
                fillCount = 0;

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

    }

    /**
     * Holds every file suffix, file mode, header name, column title and message used by the outer
     * class, indexed by position.
     */
    private static final String[] strings;

    // decodes the string table from two packed strings
    static {
        // Holds 25 entries, filled from two packed strings in turn.
        String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk length is fixed; after each chunk, the character that follows it gives
        // the next chunk's length and is skipped by pos++.
        char chunkLength = 7;
        int pos = -1;
        int key = 23;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                // Each character is XORed with the current key combined with a mask chosen by its
                // position modulo 7.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // After the second packed string ends, the loop stops; the second string uses first
            // chunk length 31 and key 97.
            if (secondPart) break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 31;
            pos = -1;
            key = 97;
            secondPart = true;
        }
        strings = decoded;
    }

}
