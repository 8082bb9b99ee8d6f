/*
 * Models a straight survey line of evenly spaced stations, and keeps for each station a binary
 * file of 16-bit quantized traces gathered from nearby ensembles. A new line is laid out from its
 * end points and spacing. indexEnsemble then buffers each in-range trace that lies within the
 * search radius of a station, and flushPendingTraces appends those buffers to the station files.
 * saveMetadata records per-station counts plus a line header, which the single-path constructor
 * reads back. readTrace turns a station file back into an Ensemble, and writeEnsembles passes each
 * such ensemble through the refraction session into the page cache. Images come either from the
 * layer stack, evaluated at each station and sample time, or from the interpolator over the
 * statistics value range.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.HeaderCalculator;
import com.BrasaLin.Stack.EnsembleStore;
import com.BrasaLin.Stack.Interpolator;
import com.BrasaLin.Stack.PickList;
import com.BrasaLin.Stack.StatsFile;
import com.BrasaLin.Stack.LayerStack;
import com.BrasaLin.Windows.Java2D.Paintables.Grid;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicLine 
{
    // --- Fields ---
    protected LayerStack context;
    public float[][] grid;
    public double minOffset;
    public double maxOffset;
    /**
     * Format version of the line header. It stays -9999 on a new line until saveMetadata sets
     * 1001, and readTrace adds the offset header entry only when it is at least 1001.
     */
    protected int version;
    protected String scratchDir;
    protected SeismicPageTable pageCache;
    /**
     * Bytes reserved at the start of each trace record for marker, crossline, inline, scale and
     * offset; the samples begin right after it.
     */
    protected int headerSize;
    /**
     * Bytes per trace record: headerSize plus two bytes per sample, e.g. 40 + 2*1000 = 2040 for
     * 1000 samples. The 24 set in the constructors is replaced once sampleCount is known.
     */
    protected int recordSize;
    /**
     * Size of the header at the start of every station file: X at byte 0, Y at 8, station index at
     * 16 and trace count at 20.
     */
    protected int fileHeaderSize;
    protected ArrayList<Station> stations;
    protected String rootPath;
    protected String headerFile;
    protected String objectName;
    protected String directory;
    protected EnsembleStore ensembleStore;
    /**
     * Sample interval of the stored traces. -9999 marks it as unset until the line header supplies
     * it or indexEnsemble copies it from the first accepted trace.
     */
    protected float sampleInterval;
    protected double angle;
    /**
     * Stations closer than this distance to a trace position receive a copy of that trace.
     */
    protected double searchRadius;
    protected double spacing;
    /**
     * Distance from the start to the last station, a whole number of spacings, so it can be
     * shorter than the distance between the given end points.
     */
    protected double lineLength;
    protected double startX;
    protected double startY;
    protected double endX;
    protected double endY;
    /**
     * Reused by readTrace for one trace's decoded samples and reallocated when sampleCount
     * changes.
     */
    protected float[] sampleBuffer;
    /**
     * Setting either flag makes indexEnsemble project trace positions onto the line before the
     * station search.
     */
    public boolean snapToStart;
    public boolean snapToEnd;
    protected int sampleCount;
    protected StatsFile statsFile;
    protected String workDir;
    protected String dataDir;
    protected Interpolator interpolator;
    /**
     * Inclusive bounds on the range header of the traces that indexEnsemble accepts.
     */
    public double minRange;
    public double maxRange;
    /**
     * Shared by all instances; while it is non-null, the loops that test it stop partway and
     * return.
     */
    private static RefractionSession[] hooks;
    /**
     * One point on the line, together with its station file and the traces buffered for it but not
     * yet written.
     */
    public static class Station 
    {
        public double posX;
        public double posY;
        public int index;
        /**
         * Number of records in the station file. The reopening constructor sets -9999 so that
         * readTrace or saveMetadata derive the count from the file.
         */
        public int traceCount;
        public String filePath;
        /**
         * Quantized traces collected by indexEnsemble and appended to filePath by
         * flushPendingTraces.
         */
        public ArrayList<PendingTrace> pendingTraces;
        
        public Station() 
        {
            this.index = 0;
            this.traceCount = 0;
            this.pendingTraces = new ArrayList();
        }
    }
    
    // --- Methods ---
    
    public static final String label;
    /**
     * Text table filled by the static initializer; the code below uses its entries by index as
     * exception and dialog messages, header names, path parts, format strings and file modes.
     */
    private static final String[] lookupStrings;

    // Decodes the class's string table.
    static {
        String[] decodedStrings = new String[40];
        int stringIndex = 0;
        String encryptedText = "";
        int textLength = "".length();
        // Clears the shared hooks before any instance exists.
        setHooks(null);
        int segmentLength = 8;
        int readPosition = -1;
        int xorKey = 93;
        boolean secondBlock = false;
        while (true) {
            readPosition++;
            // The characters of each segment are XORed with the block key combined with one of
            // seven constants, picked by position modulo 7, and the result is interned into the
            // next table slot.
            char[] chars = encryptedText.substring(readPosition, Math.min(readPosition + segmentLength, encryptedText.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int c;
                switch (index % 7) {
                    case 0: c = 58; break;
                    case 1: c = 81; break;
                    case 2: c = 54; break;
                    case 3: c = 73; break;
                    case 4: c = 46; break;
                    case 5: c = 79; break;
                    default: c = 123; break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ c));
            }
            decodedStrings[stringIndex++] = new String(chars).intern();
            readPosition += segmentLength;
            // Within a block, the character after a segment gives the length of the next segment.
            // When a block runs out, the second block is set up with its own key and segment
            // length, and the loop ends after that block.
            if (readPosition < textLength) {
                segmentLength = encryptedText.charAt(readPosition);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encryptedText = "";
            textLength = "".length();
            segmentLength = 13;
            readPosition = -1;
            xorKey = 86;
            secondBlock = true;
        }
        lookupStrings = decodedStrings;
        label = lookupStrings[9];
    }
    
    public void setContext(LayerStack context) {
        this.context = context;
    }
    
    public int getVersion() {
        return this.version;
    }
    
    /**
     * Reports whether the page cache must be rebuilt: when it was never loaded, or when its page
     * span differs from the requested one by more than 0.01 (a cached 2.0 against a requested
     * 2.005 is still current). A failure counts as stale.
     */
    public boolean isStale(double expectedPageSpan) {
        try {
            if (!this.pageCache.isLoaded()) {
                return true;
            }
            double diff = Math.abs(expectedPageSpan - this.pageCache.getPageSpan());
            return diff > 0.01;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return true;
        }
    }
    
    public SeismicPageTable getPageCache() {
        return this.pageCache;
    }
    
    /**
     * Rebuilds the page cache from scratch. The scratch directory is deleted and recreated, then
     * each station is read with its raw records, prepared by the refraction session and split into
     * pages. The cache is saved only after the loop. Errors are logged, not thrown, so the caller
     * sees no failure and save is skipped.
     */
    public void writeEnsembles(double pageSpan, JProgressBar progressBar) {
        RefractionSession[] hooks = getHooks();
        try {
            Tools_FileSystem.deletePathIfExists(this.scratchDir);
            this.scratchDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[38]);
            // Gives the cache its page span and record geometry before any pages are built.
            this.pageCache.initialize(pageSpan, this.headerSize, this.recordSize, this.sampleInterval, this.sampleCount);
            Ensemble ensemble = new Ensemble();
            progressBar.setMinimum(0);
            progressBar.setMaximum(this.getStationCount());
            int stationIndex = 0;
            while (stationIndex < this.getStationCount()) {
                progressBar.setValue(stationIndex);
                // paintImmediately repaints the bar synchronously instead of queuing a repaint
                // request.
                progressBar.paintImmediately(0, 0, 555, 25);
                // true copies each trace's raw record bytes into trace.record.
                this.readTrace(stationIndex, ensemble, true);
                RefractionSession session = RefractionSession.getInstance();
                session.prepareEnsemble(ensemble, false, false);
                this.pageCache.buildPages(ensemble);
                ++stationIndex;
                if (hooks != null) {
                    return;
                }
            }
            progressBar.setValue(0);
            this.pageCache.save();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }
    }
    
    public int getStationCount() {
        return this.stations.size();
    }
    
    public Station getStation(int index) {
        return this.stations.get(index);
    }
    
    public double getStationX(int index) {
        return this.stations.get(index).posX;
    }
    
    public double getStationY(int index) {
        return this.stations.get(index).posY;
    }
    
    public String getRootPath() {
        return this.rootPath;
    }
    
    public String getObjectName() {
        return this.objectName;
    }
    
    public String getDirectory() {
        return this.directory;
    }
    
    /**
     * Plain concatenation: no separator is inserted between directory and fileName.
     */
    public String resolveInDirectory(String fileName) {
        return this.directory + "" + fileName;
    }
    
    /**
     * Returns null instead of throwing when listing fails; the failure is recorded in
     * ExceptionMonitor.
     */
    public ArrayList<String> listFiles() {
        try {
            return Tools_FileSystem.files(this.directory, false, false);
         }catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    public ArrayList<String> listDataFiles() {
        try {
            return Tools_FileSystem.files(this.dataDir, false, false);
         }catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    /**
     * Writes under dataDir rather than directory; errors are logged and then rethrown.
     */
    public void writeDataEnsemble(String fileName, Ensemble ensemble, float startSample, float endSample, int headerFlags) throws Exception {
        try {
            String filePath = this.dataDir + "" + fileName;
            this.ensembleStore.write(filePath, ensemble, startSample, endSample, headerFlags);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * Same as writeDataEnsemble but resolves the name in directory.
     */
    public void writeEnsemble(String fileName, Ensemble ensemble, float startSample, float endSample, int headerFlags) throws Exception {
        try {
            String filePath = this.resolveInDirectory(fileName);
            this.ensembleStore.write(filePath, ensemble, startSample, endSample, headerFlags);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * Reads a stored ensemble from dataDir and stamps each trace with its index and with the X and
     * Y of the station at the same index, so trace i is paired with station i. Returns null when
     * the file is absent. An ensemble with more traces than stations makes getStationX throw,
     * which is logged and rethrown.
     */
    public Ensemble readDataEnsemble(String fileName) throws Exception {
        RefractionSession[] hooks = getHooks();
        try {
            String filePath = this.dataDir + "" + fileName;
            if (!Tools_FileSystem.exists_file(filePath)) {
                return null;
            }
            Ensemble ensemble = this.ensembleStore.read(filePath);
            // addEntry returns the column index of each header entry, which the puts in the loop
            // use.
            int traceIndexEntry = ensemble.dictionary().addEntry(com.BrasaLin.Seismic.SeismicLine.lookupStrings[2], com.BrasaLin.Seismic.SeismicLine.lookupStrings[17], DataType.Int);
            int indexEntry = ensemble.dictionary().addEntry(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[33], DataType.Double);
            int offsetEntry = ensemble.dictionary().addEntry(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[0], DataType.Double);
            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                if (hooks != null) {
                    return ensemble;
                }
                final EnsembleTrace trace = ensemble.trace(traceIndex);
                final Column_Abstract header = trace.header();
                final double posX = this.getStationX(traceIndex);
                final double posY = this.getStationY(traceIndex);
                header.putInt(traceIndexEntry, traceIndex);
                header.putDouble(indexEntry, posX);
                header.putDouble(offsetEntry, posY);
                ++traceIndex;
            }
            return ensemble;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * Same as readDataEnsemble, but reads from directory and uses other header entry names.
     */
    public Ensemble readEnsemble(String fileName) throws Exception {
        RefractionSession[] hooks = getHooks();
        try {
            String filePath = this.resolveInDirectory(fileName);
            if (!Tools_FileSystem.exists_file(filePath)) {
                return null;
            }
            Ensemble ensemble = this.ensembleStore.read(filePath);
            int traceIndexEntry = ensemble.dictionary().addEntry(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[29], DataType.Int);
            int indexEntry = ensemble.dictionary().addEntry(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[37], DataType.Double);
            int offsetEntry = ensemble.dictionary().addEntry(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[32], DataType.Double);
            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                if (hooks != null) {
                    return ensemble;
                }
                final EnsembleTrace trace = ensemble.trace(traceIndex);
                final Column_Abstract header = trace.header();
                final double posX = this.getStationX(traceIndex);
                final double posY = this.getStationY(traceIndex);
                header.putInt(traceIndexEntry, traceIndex);
                header.putDouble(indexEntry, posX);
                header.putDouble(offsetEntry, posY);
                ++traceIndex;
            }
            return ensemble;
         }catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    public float getSampleInterval2() {
        return this.sampleInterval;
    }
    
    public double getStartX() {
        return this.startX;
    }
    
    public double getEndX() {
        return this.endX;
    }
    
    public double getStartY() {
        return this.startY;
    }
    
    public double getEndY() {
        return this.endY;
    }
    
    public int getSampleCount() {
        return this.sampleCount;
    }
    
    public StatsFile getStatsFile() {
        return this.statsFile;
    }
    
    public String getWorkDir() {
        return this.workDir;
    }
    
    public String getDataDir() {
        return this.dataDir;
    }
    
    /**
     * A name counts as available only when it is non-null, is at least two characters long after
     * removeCrap, and no path of that name exists in dataDir. Any exception reports it as
     * unavailable.
     */
    public boolean isNameAvailable(String objectName) {
        try {
            if (objectName == null) {
                return false;
            }
            objectName = Tools_Strings.removeCrap(objectName, true);
            if (objectName.length() < 2) {
                return false;
            }
            String dataPath = this.dataDir + "" + objectName;
            return !Tools_FileSystem.exists_path(dataPath);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    /**
     * Creates the work and data directories and opens the statistics file and the interpolator in
     * the work directory. Both constructors call it after the station list is complete, because
     * the interpolator is sized by getStationCount.
     */
    protected void initialize() {
        try {
            this.workDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[16]);
            this.dataDir = Tools_FileSystem.confirmSubDirectoryExists(this.workDir, com.BrasaLin.Seismic.SeismicLine.lookupStrings[5]);
            String statsPath = this.workDir + com.BrasaLin.Seismic.SeismicLine.lookupStrings[12];
            this.statsFile = new StatsFile(statsPath);
            String interpolatorPath = this.workDir + com.BrasaLin.Seismic.SeismicLine.lookupStrings[34];
            this.interpolator = new Interpolator(interpolatorPath, this.getStationCount(), this);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public Interpolator getInterpolator() {
        return this.interpolator;
    }
    
    /**
     * Builds a station-by-value grid from the interpolator, with one interpolator row filling the
     * cells of each station. The value axis starts at the statistics minimum and steps evenly,
     * e.g. min 0, max 10 and count 11 give step 1 and values 0 to 10. Returns null on failure.
     */
    public Grid buildInterpolatedImage() {
        final RefractionSession[] hooks = getHooks();
        try {
            final int count = this.statsFile.getCount();
            final float minValue = (float)this.statsFile.getMinValue();
            final float maxValue = (float)this.statsFile.getMaxValue();
            // count - 1 steps span the range, so the last value lands on the maximum.
            final float step = (maxValue - minValue) / (float)(count - 1);
            // The interpolator is given the same axis before getRow is called.
            this.interpolator.initialize(minValue, step, count);
            final Grid grid = new Grid(this.stations.size(), count);
            int stationIndex = 0;
            while (stationIndex < this.stations.size()) {
                final float[] row = this.interpolator.getRow(stationIndex);
                if (hooks != null) {
                    return grid;
                }
                int valueIndex = 0;
                while (valueIndex < count) {
                    grid.setValue(stationIndex, valueIndex, row[valueIndex]);
                    ++valueIndex;
                }
                ++stationIndex;
            }
            grid.setAxis(minValue, step);
            return grid;
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            return null;
        }
    }
    
    /**
     * Lays out a new line. Stations start at (startX, startY) and step by spacing toward (endX,
     * endY), and each gets a station file holding only its 100-byte header with zero traces. The
     * trace length comes from the refraction session singleton.
     */
    public SeismicLine(final String rootPath, final double startX, final double startY, final double endX, final double endY, final double spacing, final double searchRadius) throws Exception {
        this.grid = null;
        this.version = -9999;
        this.headerSize = 40;
        this.recordSize = 24;
        this.fileHeaderSize = 100;
        RefractionSession[] hooks = getHooks();
        this.stations = new ArrayList();
        this.ensembleStore = new EnsembleStore();
        this.sampleInterval = -9999.0f;
        this.snapToStart = false;
        this.snapToEnd = false;
        this.sampleCount = 0;
        this.workDir = "";
        this.dataDir = "";
        this.minRange = 0.0;
        this.maxRange = 100000.0;
        try {
            this.rootPath = rootPath;
            this.objectName = Tools_FileSystem.getObjectName(this.rootPath);
            this.directory = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[18]);
            this.headerFile = this.rootPath + com.BrasaLin.Seismic.SeismicLine.lookupStrings[23];
            this.scratchDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[20]);
            this.pageCache = new SeismicPageTable(this.scratchDir);
            this.sampleCount = RefractionSession.getInstance().getTraceLength();
            double dx = endX - startX;
            double dy = endY - startY;
            double length = Math.sqrt(dx * dx + dy * dy);
            this.angle = Math.atan2(dy, dx);
            // Adding 0.9 before truncating rounds length/spacing up only when its fraction is at
            // least about 0.1: 1000/30 = 33.33 gives 34 stations, while 1000/25 = 40 gives 40.
            int stationCount = (int)(0.9 + length / spacing);
            this.searchRadius = searchRadius;
            this.spacing = spacing;
            // The end point is moved to the last station, so with 40 stations at spacing 25 the
            // line becomes 975 long even if the given points were 1000 apart.
            this.lineLength = spacing * (stationCount - 1);
            this.startX = startX;
            this.startY = startY;
            this.endX = this.startX + this.lineLength * Math.cos(this.angle);
            this.endY = this.startY + this.lineLength * Math.sin(this.angle);
            // One header buffer is filled for each station and written as the full 100 bytes; only
            // bytes 0 to 23 are set here.
            ByteBuffer fileHeader = ByteBuffer_Shared.buffer(0, this.fileHeaderSize);
            int i = 0;
            createStations: {
                while (i < stationCount) {
                    dx = spacing * i;
                    final Station station = new Station();
                    station.index = i;
                    station.traceCount = 0;
                    station.posX = this.startX + dx * Math.cos(this.angle);
                    station.posY = this.startY + dx * Math.sin(this.angle);
                    // The station index fills the path format, giving one file per station under
                    // rootPath.
                    station.filePath = this.rootPath + "" + String.format(com.BrasaLin.Seismic.SeismicLine.lookupStrings[27], station.index);
                    fileHeader.putDouble(0, station.posX);
                    fileHeader.putDouble(8, station.posY);
                    fileHeader.putInt(16, station.index);
                    fileHeader.putInt(20, station.traceCount);
                    // Each station file is written through a new RandomAccessFile, which is closed
                    // before the next station.
                    final RandomAccessFile raf = new RandomAccessFile(station.filePath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[36]);
                    raf.write(fileHeader.array(), 0, this.fileHeaderSize);
                    raf.close();
                    this.stations.add(station);
                    ++i;
                    if (hooks != null) {
                        break createStations;
                    }
                }
                // Fixes the record length for all later reads and appends.
                this.recordSize = this.headerSize + 2 * this.sampleCount;
                this.initialize();
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        // When the session already has flags set, the shared hooks are switched on for all
        // instances.
        if (RefractionSession.getFlags() != null) {
            setHooks(new RefractionSession[3]);
        }
    }
    
    /**
     * Reads a station without keeping the raw record bytes.
     */
    public void readTrace(int stationIndex, Ensemble outputEnsemble) throws Exception {
        try {
            this.readTrace(stationIndex, outputEnsemble, false);
         }catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * Replaces the ensemble's traces with the records in one station file. The file length must
     * equal the 100-byte header plus traceCount records. For a reopened station whose count is
     * still unknown, the actual length is accepted and the index and count are taken from the file
     * header. The shorts in each record are divided by its stored scale to give the samples back.
     */
    public void readTrace(final int stationIndex, final Ensemble ensemble, final boolean loadMiniSegy) throws Exception {
        final RefractionSession[] hooks = getHooks();
        try {
            ensemble.clearTraces(false);
            Station station = this.stations.get(stationIndex);
            RandomAccessFile fileAccess = new RandomAccessFile(station.filePath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[21]);
            int fileLength = (int)fileAccess.length();
            // -9999 marks an unknown count, so only a known count yields an expected length to
            // check.
            if (station.traceCount >= 0) {
                fileLength = this.fileHeaderSize + station.traceCount * this.recordSize;
            }
            if (fileAccess.length() != fileLength) {
                fileAccess.close();
                throw new Exception(com.BrasaLin.Seismic.SeismicLine.lookupStrings[19]);
            }
            final ByteBuffer buffer = ByteBuffer_Shared.buffer(0, fileLength);
            fileAccess.read(buffer.array(), 0, fileLength);
            fileAccess.close();
            // Adopts the index and count stored by saveMetadata, so later calls check the file
            // length.
            if (station.traceCount < 0) {
                station.index = buffer.getInt(16);
                station.traceCount = buffer.getInt(20);
            }
            int inlineEntry = ensemble.dictionary().addEntry(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[13], DataType.Int);
            int crosslineEntry = ensemble.dictionary().addEntry(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[25], DataType.Int);
            int offsetEntry = -9999;
            // The offset entry exists only from version 1001 on; the -9999 kept otherwise stops
            // the put below from running.
            if (this.version >= 1001) {
                offsetEntry = ensemble.dictionary().addEntry(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[35], DataType.Long);
            }
            if (this.sampleBuffer == null) {
                this.sampleBuffer = new float[this.sampleCount];
            }
            if (this.sampleBuffer.length != this.sampleCount) {
                this.sampleBuffer = new float[this.sampleCount];
            }
            int traceIndex = 0;
            while (traceIndex < station.traceCount) {
                // Records follow the file header back to back, e.g. with 2040-byte records, record
                // 2 starts at 100 + 2*2040 = 4180.
                final int offset = this.fileHeaderSize + traceIndex * this.recordSize;
                final int traceMarker = buffer.getInt(offset + 0);
                final int inline = buffer.getInt(offset + 8);
                final int crossline = buffer.getInt(offset + 4);
                final float scaleFactor = buffer.getFloat(offset + 12);
                if (hooks != null) {
                    return;
                }
                // Every record written by flushPendingTraces starts with this marker; a mismatch
                // aborts the read with an exception.
                if (traceMarker != 8254829) {
                    throw new Exception(com.BrasaLin.Seismic.SeismicLine.lookupStrings[10]);
                }
                final EnsembleTrace trace = ensemble.addTrace();
                trace.header().putInt(inlineEntry, inline);
                trace.header().putInt(crosslineEntry, crossline);
                if (offsetEntry >= 0) {
                    trace.header().putLong(offsetEntry, buffer.getInt(offset + 16));
                }
                int base = offset + this.headerSize;
                int sampleIndex = 0;
                while (sampleIndex < this.sampleCount) {
                    // Reverses the quantization in indexEnsemble: a trace with absolute maximum
                    // 2.0 got scale 15000, so a stored 22500 reads back as 1.5.
                    this.sampleBuffer[sampleIndex] = buffer.getShort(base + 2 * sampleIndex) / scaleFactor;
                    ++sampleIndex;
                }
                trace.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
                trace.data().setSampleInterval(this.sampleInterval);
                if (loadMiniSegy) {
                    // The record buffer is reused when its capacity is right and replaced
                    // otherwise; it then holds an exact copy of the record bytes, header included.
                    if (trace.record == null) {
                        trace.record = ByteBuffer.allocate(this.recordSize);
                    }
                    if (trace.record.capacity() != this.recordSize) {
                        trace.record = ByteBuffer.allocate(this.recordSize);
                    }
                    System.arraycopy(buffer.array(), offset, trace.record.array(), 0, this.recordSize);
                }
                ++traceIndex;
            }
            Tools_Ensemble.killTraces(ensemble);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * Samples the layer stack along the line, evaluating the context at each station position for
     * each sample time interval*index, e.g. 250 * 0.004 = 1.0. With no layers, an empty grid with
     * no axis is returned. Without setContext, the exception is logged and null is returned.
     */
    public Grid buildGridImage() {
        RefractionSession[] hooks = getHooks();
        try {
            final Grid image = new Grid(this.stations.size(), this.sampleCount);
            if (this.context.getCount() < 1) {
                return image;
            }
            int stationIndex = 0;
            while (stationIndex < this.stations.size()) {
                final Station station = this.stations.get(stationIndex);
                if (hooks != null) {
                    return image;
                }
                int sampleIndex = 0;
                while (sampleIndex < this.sampleCount) {
                    final double time = this.sampleInterval * sampleIndex;
                    final float value = (float)this.context.evaluate(station.posX, station.posY, time);
                    image.setValue(stationIndex, sampleIndex, value);
                    sampleIndex++;
                }
                ++stationIndex;
            }
            image.setAxis(0.0, this.sampleInterval);
            return image;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    /**
     * Takes the minimum squared distance over all stations and takes the root once at the end, so
     * a station at (3, 4) from the query point gives 5. With no stations the result is sqrt(1e50)
     * = 1e25. The tiny addend keeps the root above zero when the point sits on a station.
     */
    public double distanceToNearest(final double x, final double y) {
        final RefractionSession[] hooks = getHooks();
        try {
        	double minDist2 = 1e50;
        	for (final Station station : this.stations) {
        		final double dx = x - station.posX;
        		final double dy = y - station.posY;
        		final double dist2 = dx * dx + dy * dy;
        		if (hooks != null) {
        			return Math.sqrt(dist2 + minDist2);
        		}
        		if (dist2 < minDist2) {
        			minDist2 = dist2;
        		}
        	}
        	return Math.sqrt(minDist2 + 1.0E-40);
        }
        catch (Exception e2) {
            ExceptionMonitor.add(e2);
            return 1e50;
        }
    }
    
    /**
     * Spreads an ensemble's traces over the stations. Each trace that has data and a range header
     * inside [minRange, maxRange] is quantized to shorts and copied into the pending list of every
     * station within searchRadius, so one trace can land on several stations. The buffers are
     * flushed to disk once they exceed 20,000,000 bytes; saveMetadata flushes the rest.
     */
    public void indexEnsemble(Ensemble ensemble) throws Exception {
    	final RefractionSession[] hooks = getHooks();
        try {
            // Coordinates are recomputed before the X and Y headers are read.
            HeaderCalculator.updateCoordinates(ensemble);
            final EnsembleHeaderDictionary dict = ensemble.dictionary();
            final int xEntry = dict.getEntryIndex(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[39]);
            final int yEntry = dict.getEntryIndex(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[31]);
            final int inlineEntry = dict.getEntryIndex(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[8]);
            final int crosslineEntry = dict.getEntryIndex(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[7]);
            final int offsetEntry = dict.getEntryIndex(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[1]);
            final int rangeEntry = dict.getEntryIndex(com.BrasaLin.Seismic.SeismicLine.lookupStrings[28], com.BrasaLin.Seismic.SeismicLine.lookupStrings[22]);
            // Compared against squared distances to avoid a root per station. The test is strict,
            // so a station exactly at the radius is skipped.
            final double radiusSq = this.searchRadius * this.searchRadius;
            final double cosA = Math.cos(this.angle);
            final double sinA = Math.sin(this.angle);
            float[] samples = new float[10];
            int t = 0;
            while (t < ensemble.traceCount()) {
                final EnsembleTrace trace = ensemble.trace(t);
                final double offset = trace.header().getDouble(rangeEntry);
                final boolean hasData = trace.hasData();
                if (hooks != null) {
                    return;
                }
                if (hasData && offset >= this.minRange && offset <= this.maxRange) {
                    // Adopts the interval of the first accepted trace while the field is unset;
                    // the -9999 sentinel and anything under 0.01 count as unset.
                    if (this.sampleInterval < 0.01f) {
                        this.sampleInterval = trace.data().getSampleInterval();
                    }
                    double tx = trace.header().getDouble(xEntry);
                    double ty = trace.header().getDouble(yEntry);
                    // Project the trace position onto the line.
                    if (this.snapToStart || this.snapToEnd) {
                        // With the line along the X axis (angle 0), a trace at start + (10, 7)
                        // lands at start + (10, 0). Positions before the start get a negative
                        // projection and stay on the extended line.
                        final double dx = tx - this.startX;
                        final double dy = ty - this.startY;
                        final double projection = dx * cosA + dy * sinA;
                        tx = this.startX + projection * cosA;
                        ty = this.startY + projection * sinA;
                    }
                    for (final Station station : this.stations) {
                        final double dx2 = station.posX - tx;
                        final double dy2 = station.posY - ty;
                        final double distSq = dx2 * dx2 + dy2 * dy2;
                        if (distSq < radiusSq) {
                            // The copy buffer is resized only when a trace's length differs from
                            // the previous one.
                            if (trace.data().length() != samples.length) {
                                samples = new float[trace.data().length()];
                            }
                            trace.data().copyToArray(samples);
                            float absMax = trace.data().absoluteMax();
                            // The floor keeps an all-zero trace from dividing by zero; its samples
                            // still quantize to 0.
                            absMax = Math.max(absMax, 1.0E-20f);
                            final PendingTrace pending = new PendingTrace();
                            pending.samples = new short[this.sampleCount];
                            // Maps the trace's absolute maximum to 30000, just inside the short
                            // range: absMax 2.0 gives scale 15000, and a sample of -2.0 becomes
                            // -30000.
                            pending.scale = 30000.0f / absMax;
                            // Longer traces are cut to sampleCount, and shorter ones are
                            // zero-padded below.
                            final int copyCount = Math.min(samples.length, this.sampleCount);
                            int sampleIndex = 0;
                            while (sampleIndex < copyCount) {
                                pending.samples[sampleIndex] = (short)(pending.scale * samples[sampleIndex]);
                                ++sampleIndex;
                            }
                            while (sampleIndex < this.sampleCount) {
                                pending.samples[sampleIndex] = 0;
                                ++sampleIndex;
                            }
                            pending.inline = trace.header().getInt(inlineEntry);
                            pending.crossline = trace.header().getInt(crosslineEntry);
                            pending.offset = trace.header().getInt(offsetEntry);
                            station.pendingTraces.add(pending);
                            // Counts the trace now, though it reaches the file only when flushed.
                            ++station.traceCount;
                        }
                    }
                }
                ++t;
            }
            int totalPending = 0;
            for (final Station station : this.stations) {
                // Bytes as they will be written: record size times the pending count.
                totalPending += this.recordSize * station.pendingTraces.size();
                if (hooks != null) {
                    return;
                }
            }
            // With 2040-byte records, the flush starts once 9,804 traces are pending, since 9804 *
            // 2040 = 20,000,160.
            if (totalPending > 20000000) {
                this.flushPendingTraces();
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * Persists the line. Pending traces are flushed first so that file lengths are final, and each
     * station header gets its trace count at offset 20. The line header file is then written with
     * magic 5777222, version 1001 and the geometry, in the exact order the reopening constructor
     * reads them. Errors are only logged.
     */
    public void saveMetadata() {
        final RefractionSession[] hooks = getHooks();
        try {
            this.flushPendingTraces();
            final ByteBuffer fileHeader = ByteBuffer_Shared.buffer(0, this.fileHeaderSize);
            for (final Station station : this.stations) {
            	final RandomAccessFile raf = new RandomAccessFile(station.filePath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[36]);
            	raf.read(fileHeader.array(), 0, this.fileHeaderSize);
            	fileHeader.getInt(16);
            	if (station.traceCount < 0) {
            		// An unknown count is derived from the file length: a 4180-byte file of
            		// 2040-byte records holds (4180 - 100) / 2040 = 2.
            		station.traceCount = (int) ((raf.length() - this.fileHeaderSize) / this.recordSize);
            	}
            	fileHeader.putInt(20, station.traceCount);
            	// Seeks back to the start so the header is overwritten in place instead of
            	// appended.
            	raf.seek(0L);
            	raf.write(fileHeader.array(), 0, this.fileHeaderSize);
            	raf.seek(0L);
            	raf.read(fileHeader.array(), 0, this.fileHeaderSize);
            	fileHeader.getInt(20);
            	raf.close();
            	if (hooks != null) {
            		return;
            	}
            }
            final RandomAccessFile headerFileRaf = new RandomAccessFile(this.headerFile, com.BrasaLin.Seismic.SeismicLine.lookupStrings[36]);
            // Set before writing, so later readTrace calls on this instance add the offset header.
            this.version = 1001;
            headerFileRaf.writeInt(5777222);
            headerFileRaf.writeInt(this.version);
            if (this.version == 1000 || this.version == 1001) {
            	headerFileRaf.writeFloat(this.sampleInterval);
            	headerFileRaf.writeInt(this.sampleCount);
            	headerFileRaf.writeInt(this.stations.size());
            	headerFileRaf.writeDouble(this.angle);
            	headerFileRaf.writeDouble(this.searchRadius);
            	headerFileRaf.writeDouble(this.spacing);
            	headerFileRaf.writeDouble(this.lineLength);
            	headerFileRaf.writeDouble(this.startX);
            	headerFileRaf.writeDouble(this.startY);
            	headerFileRaf.writeDouble(this.endX);
            	headerFileRaf.writeDouble(this.endY);
            }
            headerFileRaf.close();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Appends each station's pending traces to the end of its file as one block of records, then
     * clears the list so no trace is written twice. Stations with nothing pending are skipped. On
     * an exception the loop stops, and stations not yet reached keep their pending traces.
     */
    protected void flushPendingTraces() {
        final RefractionSession[] hooks = getHooks();
        try {
            final int markerVal = 8254829;
            for (final Station station : this.stations) {
                if (hooks != null) {
                    return;
                }
                if (station.pendingTraces.size() <= 0) {
                	continue;
                }
                // One buffer holds every record for the station, so the file gets a single write.
                final int totalBytes = this.recordSize * station.pendingTraces.size();
                final ByteBuffer buffer = ByteBuffer_Shared.buffer(0, totalBytes);
                int pendingIndex = 0;
                while (pendingIndex < station.pendingTraces.size()) {
                    final PendingTrace pending = station.pendingTraces.get(pendingIndex);
                    final int recordStart = pendingIndex * this.recordSize;
                    // Record layout that readTrace expects: marker at 0, crossline at 4, inline at
                    // 8, scale at 12, offset at 16, and samples from headerSize on.
                    buffer.putInt(recordStart + 0, markerVal);
                    buffer.putInt(recordStart + 4, pending.crossline);
                    buffer.putInt(recordStart + 8, pending.inline);
                    buffer.putFloat(recordStart + 12, pending.scale);
                    buffer.putInt(recordStart + 16, pending.offset);
                    final int sampleStart = recordStart + this.headerSize;
                    int sampleIndex = 0;
                    while (sampleIndex < pending.samples.length) {
                        buffer.putShort(sampleStart + 2 * sampleIndex, pending.samples[sampleIndex]);
                        sampleIndex++;
                    }
                    pendingIndex++;
                }
                final RandomAccessFile raf = new RandomAccessFile(station.filePath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[36]);
                // Writes at the current end, after the header and any earlier records.
                final long endPos = raf.length();
                raf.seek(endPos);
                raf.write(buffer.array(), 0, totalBytes);
                raf.close();
                station.pendingTraces.clear();
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    // --- Constructors ---

    public SeismicLine(final String rootPath) throws Exception {
        // Reopens a saved line from its header file. The magic number must match and the version
        // must be 1000 or 1001; otherwise an exception is logged and thrown. Station positions are
        // spread evenly from start to end. Trace counts are left at -9999 so they are read from
        // the station files later.
        RefractionSession[] hooks = getHooks();
        this.grid = null;
        this.version = -9999;
        this.headerSize = 40;
        this.recordSize = 24;
        this.fileHeaderSize = 100;
        
        this.stations = new ArrayList<Station>();
        this.ensembleStore = new EnsembleStore();
        this.sampleInterval = -9999.0f;
        this.snapToStart = false;
        this.snapToEnd = false;
        this.sampleCount = 0;
        this.workDir = "";
        
        this.dataDir = "";
        this.minRange = 0.0;
        this.maxRange = 100000.0;
        try {
            this.rootPath = rootPath;
            this.objectName = Tools_FileSystem.getObjectName(this.rootPath);
            this.directory = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[18]);
            this.headerFile = this.rootPath + com.BrasaLin.Seismic.SeismicLine.lookupStrings[24];
            this.scratchDir =  Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, com.BrasaLin.Seismic.SeismicLine.lookupStrings[20]);
            this.pageCache = new SeismicPageTable(this.scratchDir);
            final RandomAccessFile raf = new RandomAccessFile(this.headerFile, com.BrasaLin.Seismic.SeismicLine.lookupStrings[36]);
            final int magic = raf.readInt();
           	if (magic != 5777222) {
           		raf.close();
           		throw new Exception(com.BrasaLin.Seismic.SeismicLine.lookupStrings[3]);
           	}
           	this.version = raf.readInt();
           	ByteBuffer_Shared.buffer(0, this.fileHeaderSize);
           	if (this.version == 1000 || this.version == 1001) {
           		this.sampleInterval = raf.readFloat();
           		this.sampleCount = raf.readInt();
           		// Derived here because readTrace and flushPendingTraces depend on the record
           		// length.
           		this.recordSize = this.headerSize + 2 * this.sampleCount;
           		final int stationCount = raf.readInt();
           		this.angle = raf.readDouble();
           		this.searchRadius = raf.readDouble();
           		this.spacing = raf.readDouble();
           		this.lineLength = raf.readDouble();
           		this.startX = raf.readDouble();
           		this.startY = raf.readDouble();
           		this.endX = raf.readDouble();
           		this.endY = raf.readDouble();
           		// Divides the saved start-to-end span evenly, e.g. start 0, end 975 and 40
           		// stations give 25 per station. These positions match those the creating
           		// constructor derived from the angle.
           		double xSpacing = (this.endX - this.startX) / (stationCount - 1);
           		double ySpacing = (this.endY - this.startY) / (stationCount - 1);
           		for (int i = 0; i < stationCount; ++i) {
           			final Station station = new Station();
           			station.filePath = this.rootPath + "" + String.format(com.BrasaLin.Seismic.SeismicLine.lookupStrings[14], i);
           			station.posX = this.startX + i * xSpacing;
           			station.posY = this.startY + i * ySpacing;
           			station.traceCount = -9999;
           			station.index = -9999;
           			this.stations.add(station);
           			if (hooks != null) {
           				return;
           			}
           			if (hooks == null) {
           				continue;
           			}
           			RefractionSession.setFlags(new int[1]);
           			break;
           		}
           		// The normal exit: once every station exists, the directories and the interpolator
           		// are set up.
           		if (hooks == null) {
           			raf.close();
           			this.initialize();
           			return;
           		}
           	}
           	raf.close();
           	// Reached when the version is neither 1000 nor 1001.
           	throw new Exception(com.BrasaLin.Seismic.SeismicLine.lookupStrings[6]);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    /**
     * Checks a proposed name for a new object in directory and shows an error dialog for the first
     * rule it breaks. The rules are: not null, at least three characters, alphanumeric per
     * isAlphaNumeric, not starting with a number, and not already present. Returns true only when
     * all of them pass.
     */
    public boolean validateName(String name) {
        try {
            if (name == null) {
                JOptionPane.showMessageDialog(null, com.BrasaLin.Seismic.SeismicLine.lookupStrings[11], "", 0);
                return false;
            }
            if (name.length() < 3) {
                JOptionPane.showMessageDialog(null, com.BrasaLin.Seismic.SeismicLine.lookupStrings[15], "", 0);
                return false;
            }
            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                JOptionPane.showMessageDialog(null, com.BrasaLin.Seismic.SeismicLine.lookupStrings[4], "", 0);
                return false;
            }
            if (Tools_Strings.startsWithNumber(name)) {
                JOptionPane.showMessageDialog(null, com.BrasaLin.Seismic.SeismicLine.lookupStrings[26], "", 0);
                return false;
            }
            String filePath = this.resolveInDirectory(name);
            if (!Tools_FileSystem.exists_path(filePath)) {
                return true;
            }
            JOptionPane.showMessageDialog(null, com.BrasaLin.Seismic.SeismicLine.lookupStrings[30], "", 0);
            return false;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    /** The picks made on the line, a record per station. */
    protected PickList picks = new PickList();

    public PickList getPicks() {
        return this.picks;
    }

    public void onClose() {
    }
    
    public static void setHooks(RefractionSession[] hooks) {
        SeismicLine.hooks = hooks;
    }
    
    public static RefractionSession[] getHooks() {
        return SeismicLine.hooks;
    }
}
