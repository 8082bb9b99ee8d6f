package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.GeometryHeaderFiller;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.EnsembleStore;
import com.BrasaLin.Stack.SpectrumSampler;
import com.BrasaLin.Stack.SpectrumIndex;
import com.BrasaLin.Stack.LayerStack;
import com.BrasaLin.Windows.Java2D.Paintables.TraceView;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicLine {
    public static class Station {
        public double x = 0;
        public double y = 0;
        public int index = 0;
        public int traceCount = 0;
        public String filePath;

        public ArrayList<PackedTrace> traces = new ArrayList<PackedTrace>();
    }



    protected LayerStack stack;

    public float[][] grid = null;

    public void setStack(LayerStack stack) {
        this.stack = stack;
    }

    public double originX;
    public double originY;

    protected int version = -9999;
    protected String indexDir;

    public int getVersion() {
        return version;
    }

    public boolean isPositionChanged(double position) {
        try {
            if (!this.pageCache.isReady())
                return true;
            double distance = Math.abs(position - this.pageCache.getPosition());
            if (distance > 0.01)
                return true;
            return false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return true;
        }
    }

    public SeismicBlockTableModel getPageCache() {
        return pageCache;
    }

    public void rebuildTraces(double position, JProgressBar progressBar) {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            Tools_FileSystem.deletePathIfExists(this.indexDir);
            this.indexDir = Tools_FileSystem.confirmSubDirectoryExists(this.path, strings[31]);
            this.pageCache.initialize(position, this.headerSize, this.traceBytes, this.sampleInterval, this.sampleCount);
            Ensemble ensemble = new Ensemble();
            progressBar.setMinimum(0);
            progressBar.setMaximum(getPointCount());
            int i = 0;
            while (i < getPointCount()) {
                progressBar.setValue(i);
                progressBar.paintImmediately(0, 0, 555, 25);
                fillTrace(i, ensemble, true);
                RefractionContext.getInstance().apply(ensemble, false, false);
                this.pageCache.addEnsemble(ensemble);
                i++;
                if (arrayOfRefractionContext == null)
                    return;
            }
            progressBar.setValue(0);
            this.pageCache.finish();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected int headerSize = 40;
    protected int traceBytes = 24;
    protected int blockSize = 100;
    protected ArrayList<Station> points = new ArrayList<Station>();
    protected EnsembleStore store = new EnsembleStore();
    protected float sampleInterval = -9999;
    public boolean reverseX = false;
    public boolean reverseY = false;

    public int getPointCount() {
        return this.points.size();
    }

    public Station getPoint(int index) {
        return this.points.get(index);
    }

    public double getPointX(int index) {
        return this.points.get(index).x;
    }

    public double getPointY(int index) {
        return this.points.get(index).y;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public String getDirectory() {
        return this.directory;
    }

    public String resolvePath(String strings) {
        return this.directory + "" + strings;
    }

    public ArrayList<String> listDirectoryFiles() {
        try {
            return Tools_FileSystem.files(this.directory, false, false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    public ArrayList<String> listDataFiles() {
        try {
            return Tools_FileSystem.files(this.dataDir, false, false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    public void saveDataEnsemble(String fileName, Ensemble ensemble, float maxOffset, float minOffset, int fold) throws Exception {
        try {
            String str = this.dataDir + "" + fileName;
            this.store.save(str, ensemble, maxOffset, minOffset, fold);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void saveEnsemble(String fileName, Ensemble ensemble, float maxOffset, float minOffset, int fold) throws Exception {
        try {
            String str = resolvePath(fileName);
            this.store.save(str, ensemble, maxOffset, minOffset, fold);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public Ensemble loadDataEnsemble(String str) throws Exception {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            String s = this.dataDir + "" + str;
            if (!Tools_FileSystem.exists_file(s))
                return null;
            Ensemble ensemble = this.store.load(s);
            int pointIndex = ensemble.dictionary().addEntry(strings[30], strings[4], DataType.Int);
            int xIndex = ensemble.dictionary().addEntry(strings[30], strings[5], DataType.Double);
            int yIndex = ensemble.dictionary().addEntry(strings[30], strings[23], DataType.Double);
            int i = 0;
            while (i < ensemble.traceCount()) {
                if (arrayOfRefractionContext == null)
                    return ensemble;
                Column_Abstract header = ensemble.trace(i).header();
                double x = getPointX(i);
                double y = getPointY(i);
                header.putInt(pointIndex, i);
                header.putDouble(xIndex, x);
                header.putDouble(yIndex, y);
                i++;
            }
            return ensemble;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    public Ensemble loadEnsemble(String str) throws Exception {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            String s = resolvePath(str);
            if (!Tools_FileSystem.exists_file(s))
                return null;
            Ensemble ensemble = this.store.load(s);
            int pointIndex = ensemble.dictionary().addEntry(strings[29], strings[22], DataType.Int);
            int xIndex = ensemble.dictionary().addEntry(strings[30], strings[12], DataType.Double);
            int yIndex = ensemble.dictionary().addEntry(strings[30], strings[20], DataType.Double);
            int i = 0;
            while (i < ensemble.traceCount()) {
                if (arrayOfRefractionContext == null)
                    return ensemble;
                Column_Abstract header = ensemble.trace(i).header();
                double x = getPointX(i);
                double y = getPointY(i);
                header.putInt(pointIndex, i);
                header.putDouble(xIndex, x);
                header.putDouble(yIndex, y);
                i++;
            }
            return ensemble;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    protected float[] sampleBuffer;

    public float getSampleInterval2() {
        return this.sampleInterval;
    }

    public double getStartX() {
        return startX;
    }

    public double getEndX() {
        return endX;
    }

    public double getStartY() {
        return startY;
    }

    public double getEndY() {
        return endY;
    }

    protected String path;

    protected String indexFile;

    protected SeismicBlockTableModel pageCache;

    protected String name;
    protected String directory;
    protected double azimuth;
    protected double maxOffset;
    protected double stepSize;
    protected double totalLength;
    protected double startX;
    protected double startY;
    protected double endX;
    protected double endY;
    public static final String label;
    protected int sampleCount = 0;
    protected SpectrumIndex index;
    protected String baseDir = "";
    protected String dataDir = "";
    protected SpectrumSampler sampler;
    public double minOffset = 0.0D;
    public double maxOffsetLimit = 100000.0;

    public int getSampleCount() {
        return this.sampleCount;
    }

    public SpectrumIndex getIndex() {
        return this.index;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getDataDir() {
        return dataDir;
    }

    public boolean isNameAvailable(String lineName) {
        try {
            if (lineName == null)
                return false;
            lineName = Tools_Strings.removeCrap(lineName, true);
            if (lineName.length() < 2)
                return false;
            String path = dataDir + "" + lineName;
            try {
                return Tools_FileSystem.exists_path(path) ? false : true;
            } catch (Exception ex) {
                throw wrapException(ex);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    protected void initDirectories() {
        try {
            String path = this.path;
            String strings = this.strings[21];
            this.baseDir = Tools_FileSystem.confirmSubDirectoryExists(path, strings);
            String strings2 = this.strings[38];
            this.dataDir = Tools_FileSystem.confirmSubDirectoryExists(this.baseDir, strings2);
            path = this.baseDir + this.strings[37];
            this.index = new SpectrumIndex(path);
            path = this.baseDir + this.strings[17];
            this.sampler = new SpectrumSampler(path, getPointCount(), this);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public SpectrumSampler getSampler() {
        return sampler;
    }

    public TraceView buildSpectrumGrid() {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            int i = this.index.getCount();
            float f1 = (float) this.index.getMinimum();
            float f2 = (float) this.index.getMaximum();
            float f3 = (f2 - f1) / (i - 1);
            this.sampler.configure(f1, f3, i);
            TraceView traceView = new TraceView(this.points.size(), i);
            int j = 0;
            while (j < this.points.size()) {
                float[] arrayOfFloat = this.sampler.getSpectrum(j);
                if (arrayOfRefractionContext == null)
                    return traceView;
                int k = 0;
                while (k < i) {
                    traceView.setValue(j, k, arrayOfFloat[k]);
                    k++;
                }
                j++;
            }
            traceView.setAxis(f1, f3);
            return traceView;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    public SeismicLine(String str, double startX, double startY, double endX, double endY, double stepSize, double maxOffset) throws Exception {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            this.path = str;
            this.name = Tools_FileSystem.getObjectName(this.path);
            String path = this.path;
            String strings = this.strings[38];
            this.directory = Tools_FileSystem.confirmSubDirectoryExists(path, strings);
            path = this.path + this.strings[6];
            this.indexFile = path;
            String indexDirName = this.strings[9];
            this.indexDir = Tools_FileSystem.confirmSubDirectoryExists(this.path, indexDirName);
            this.pageCache = new SeismicBlockTableModel(this.indexDir);
            this.sampleCount = RefractionContext.getInstance().getSampleCount();
            double deltaX = endX - startX;
            double deltaY = endY - startY;
            double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            this.azimuth = Math.atan2(deltaY, deltaX);
            int numPoints = (int) (0.9D + length / stepSize);
            this.maxOffset = maxOffset;
            this.stepSize = stepSize;
            this.totalLength = stepSize * (numPoints - 1);
            this.startX = startX;
            this.startY = startY;
            this.endX = this.startX + this.totalLength * Math.cos(this.azimuth);
            this.endY = this.startY + this.totalLength * Math.sin(this.azimuth);
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, this.blockSize);
            int i = 0;
            while (i < numPoints) {
                double offset = i * stepSize;
                Station station = new Station();
                station.index = i;
                station.traceCount = 0;
                station.x = this.startX + offset * Math.cos(this.azimuth);
                station.y = this.startY + offset * Math.sin(this.azimuth);
                String strings2 = this.strings[28];
                station.filePath = str + "" + String.format(strings2, new Object[]{Integer.valueOf(station.index)});
                // station file header: position, index and trace count
                buffer.putDouble(0, station.x);
                buffer.putDouble(8, station.y);
                buffer.putInt(16, station.index);
                buffer.putInt(20, station.traceCount);
                RandomAccessFile randomAccessFile = new RandomAccessFile(station.filePath, this.strings[39]);
                randomAccessFile.write(buffer.array(), 0, this.blockSize);
                randomAccessFile.close();
                this.points.add(station);
                i++;
                if (arrayOfRefractionContext == null)
                    break;
            }
            this.traceBytes = this.headerSize + 2 * this.sampleCount;
            initDirectories();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
        if (RefractionContext.getCurrent() != null)
            setContexts(new RefractionContext[1]);
    }

    public void readTrace(int index, Ensemble traces) throws Exception {
        try {
            fillTrace(index, traces, false);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    public void fillTrace(int start, Ensemble trace, boolean end) throws Exception {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            trace.clearTraces(false);
            Station station = this.points.get(start);
            RandomAccessFile randomAccessFile = new RandomAccessFile(station.filePath, this.strings[39]);
            int i = (int) randomAccessFile.length();
            if (station.traceCount >= 0)
                i = this.blockSize + station.traceCount * this.traceBytes;
            long length = randomAccessFile.length();
            try {
                if (length != i) {
                    randomAccessFile.close();
                    throw new Exception(this.strings[8]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, i);
            try {
                randomAccessFile.read(buffer.array(), 0, i);
                randomAccessFile.close();
                if (station.traceCount < 0) {
                    station.index = buffer.getInt(16);
                    station.traceCount = buffer.getInt(20);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }
            int realtime = trace.dictionary().addEntry(this.strings[30], this.strings[1], DataType.Int);
            int index = trace.dictionary().addEntry(this.strings[30], this.strings[24], DataType.Int);
            int i2 = -9999;
            if (this.version >= 1001)
                i2 = trace.dictionary().addEntry(this.strings[30], this.strings[36], DataType.Long);
            try {
                if (this.sampleBuffer == null)
                    this.sampleBuffer = new float[this.sampleCount];
            } catch (Exception exception) {
                throw wrapException(exception);
            }
            try {
                if (this.sampleBuffer.length != this.sampleCount)
                    this.sampleBuffer = new float[this.sampleCount];
            } catch (Exception exception) {
                throw wrapException(exception);
            }
            int j = 0;
            while (j < station.traceCount) {
                int offset = this.blockSize + j * this.traceBytes;
                int realtime2 = buffer.getInt(offset + 0);
                int index2 = buffer.getInt(offset + 8);
                int realtime3 = buffer.getInt(offset + 4);
                float float1 = buffer.getFloat(offset + 12);
                if (arrayOfRefractionContext == null)
                    return;
                // every stored trace starts with a fixed marker
                try {
                    if (realtime2 != 8254829)
                        throw new Exception(this.strings[25]);
                } catch (Exception exception) {
                    throw wrapException(exception);
                }
                EnsembleTrace ensembleTrace = trace.addTrace();
                ensembleTrace.header().putInt(realtime, index2);
                ensembleTrace.header().putInt(index, realtime3);
                if (i2 >= 0) {
                    int realtime4 = buffer.getInt(offset + 16);
                    ensembleTrace.header().putLong(i2, realtime4);
                }
                int index4 = offset + this.headerSize;
                int i3 = 0;
                while (i3 < this.sampleCount) {
                    short int1 = buffer.getShort(index4 + 2 * i3);
                    this.sampleBuffer[i3] = int1 / float1;
                    ++i3;
                }
                ensembleTrace.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
                ensembleTrace.data().setSampleInterval(this.sampleInterval);
                label151: {
                    try {
                        if (!end)
                            break label151;
                        if (ensembleTrace.record == null)
                            ensembleTrace.record = ByteBuffer.allocate(this.traceBytes);
                    } catch (Exception exception) {
                        throw wrapException(exception);
                    }
                    try {
                        if (ensembleTrace.record.capacity() != this.traceBytes)
                            ensembleTrace.record = ByteBuffer.allocate(this.traceBytes);
                    } catch (Exception exception) {
                        throw wrapException(exception);
                    }
                    byte[] arrayOfByte = ensembleTrace.record.array();
                    byte[] external1 = buffer.array();
                    System.arraycopy(external1, offset, arrayOfByte, 0, this.traceBytes);
                }
                ++j;
            }
            Tools_Ensemble.killTraces(trace);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    public TraceView buildAmplitudeGrid() {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            TraceView traceView = new TraceView(this.points.size(), this.sampleCount);
            if (this.stack.getLayerCount() < 1)
                return traceView;
            int j = 0;
            while (j < this.points.size()) {
                Station station = this.points.get(j);
                if (arrayOfRefractionContext == null)
                    return traceView;
                int k = 0;
                while (k < this.sampleCount) {
                    double offset = this.sampleInterval * k;
                    float float1 = (float) this.stack.valueAt(station.x, station.y, offset);
                    traceView.setValue(j, k, float1);
                    k++;
                }
                j++;
            }
            traceView.setAxis(0.0, this.sampleInterval);
            return traceView;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    public double distanceToNearestPoint(double x, double y) {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            double d = 1.E50D;
            Iterator<Station> iterator = this.points.iterator();
            while (iterator.hasNext()) {
                Station station = iterator.next();
                double deltaX = x - station.x;
                double deltaY = y - station.y;
                double d3 = deltaX * deltaX + deltaY * deltaY;
                if (arrayOfRefractionContext == null)
                    return Math.sqrt(d3 + d);
                if (d3 < d)
                    d = d3;
            }
            return Math.sqrt(d + 1.E-40D);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return 1.E50D;
        }
    }

    public void assignTracesToPoints(Ensemble trace) throws Exception {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            GeometryHeaderFiller.fillCoordinates(trace);
            int xs = trace.dictionary().getEntryIndex(this.strings[30], this.strings[7]);
            int ys = trace.dictionary().getEntryIndex(this.strings[30], this.strings[18]);
            int inl = trace.dictionary().getEntryIndex(this.strings[30], this.strings[19]);
            int crl = trace.dictionary().getEntryIndex(this.strings[30], this.strings[10]);
            int frame = trace.dictionary().getEntryIndex(this.strings[30], this.strings[32]);
            int off = trace.dictionary().getEntryIndex(this.strings[30], this.strings[2]);
            double d = this.maxOffset * this.maxOffset;
            double d2 = Math.cos(this.azimuth);
            double d3 = Math.sin(this.azimuth);
            float[] arrays = new float[10];
            int i = 0;
            while (i < trace.traceCount()) {
                EnsembleTrace ensembleTrace = trace.trace(i);
                double d4 = ensembleTrace.header().getDouble(off);
                boolean hasData = ensembleTrace.hasData();
                if (arrayOfRefractionContext == null)
                    return;
                if (hasData && d4 >= this.minOffset && d4 <= this.maxOffsetLimit) {
                    if (this.sampleInterval < 0.01F)
                        this.sampleInterval = ensembleTrace.data().getSampleInterval();
                    double d5 = ensembleTrace.header().getDouble(xs);
                    double d6 = ensembleTrace.header().getDouble(ys);
                    if (this.reverseX || this.reverseY) {
                        // project the trace position onto the line
                        double d7 = d5 - this.startX;
                        double d8 = d6 - this.startY;
                        double d9 = d7 * d2 + d8 * d3;
                        d5 = this.startX + d9 * d2;
                        d6 = this.startY + d9 * d3;
                    }
                    for (Station key : this.points) {
                        double d10 = key.x - d5;
                        double d11 = key.y - d6;
                        double d12 = d10 * d10 + d11 * d11;
                        if (d12 < d) {
                            if (arrays.length != ensembleTrace.data().length())
                                arrays = new float[ensembleTrace.data().length()];
                            ensembleTrace.data().copyToArray(arrays);
                            float f = ensembleTrace.data().absoluteMax();
                            f = Math.max(f, 1.E-20F);
                            PackedTrace packed = new PackedTrace();
                            packed.samples = new short[this.sampleCount];
                            packed.scale = 30000.F / f;
                            int n = Math.min(arrays.length, this.sampleCount);
                            int j = 0;
                            for (; j < n; j++)
                                packed.samples[j] = (short) (packed.scale * arrays[j]);
                            for (; j < this.sampleCount; j++)
                                packed.samples[j] = 0;
                            packed.inline = ensembleTrace.header().getInt(inl);
                            packed.crossline = ensembleTrace.header().getInt(crl);
                            packed.frame = ensembleTrace.header().getInt(frame);
                            key.traces.add(packed);
                            key.traceCount++;
                        }
                    }
                }
                i++;
            }
            int i2 = 0;
            for (Station station : this.points) {
                i2 += this.traceBytes * station.traces.size();
            }
            try {
                if (i2 > 20000000)
                    flushPendingTraces();
            } catch (Exception exception) {
                throw wrapException(exception);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    public void saveAll() {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            flushPendingTraces();
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, this.blockSize);
            Iterator<Station> iterator = this.points.iterator();
            while (iterator.hasNext()) {
                Station key = iterator.next();
                RandomAccessFile randomAccessFile = new RandomAccessFile(key.filePath, this.strings[39]);
                randomAccessFile.read(buffer.array(), 0, this.blockSize);
                buffer.getInt(16);
                if (key.traceCount < 0)
                    key.traceCount = (int) ((randomAccessFile.length() - this.blockSize) / this.traceBytes);
                buffer.putInt(20, key.traceCount);
                randomAccessFile.seek(0L);
                randomAccessFile.write(buffer.array(), 0, this.blockSize);
                randomAccessFile.seek(0L);
                randomAccessFile.read(buffer.array(), 0, this.blockSize);
                buffer.getInt(20);
                try {
                    randomAccessFile.close();
                    if (arrayOfRefractionContext == null)
                        return;
                } catch (Exception exception) {
                    throw wrapException(exception);
                }
            }
            RandomAccessFile randomAccessFile2 = new RandomAccessFile(this.indexFile, this.strings[39]);
            version = 1001;
            randomAccessFile2.writeInt(5777222);
            randomAccessFile2.writeInt(1001);
            try {
                if (version == 1000 || version == 1001) {
                    randomAccessFile2.writeFloat(this.sampleInterval);
                    randomAccessFile2.writeInt(this.sampleCount);
                    randomAccessFile2.writeInt(this.points.size());
                    randomAccessFile2.writeDouble(this.azimuth);
                    randomAccessFile2.writeDouble(this.maxOffset);
                    randomAccessFile2.writeDouble(this.stepSize);
                    randomAccessFile2.writeDouble(this.totalLength);
                    randomAccessFile2.writeDouble(this.startX);
                    randomAccessFile2.writeDouble(this.startY);
                    randomAccessFile2.writeDouble(this.endX);
                    randomAccessFile2.writeDouble(this.endY);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }
            randomAccessFile2.close();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected void flushPendingTraces() {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            int marker = 8254829;
            Iterator<Station> station = this.points.iterator();
            while (station.hasNext()) {
                Station station1 = station.next();
                if (arrayOfRefractionContext == null)
                    return;
                if (station1.traces.size() > 0) {
                    int j = this.traceBytes * station1.traces.size();
                    ByteBuffer buffer = ByteBuffer_Shared.buffer(0, j);
                    int i = 0;
                    while (i < station1.traces.size()) {
                        PackedTrace trace2 = station1.traces.get(i);
                        int offset = i * this.traceBytes;
                        buffer.putInt(offset + 0, marker);
                        buffer.putInt(offset + 4, trace2.crossline);
                        buffer.putInt(offset + 8, trace2.inline);
                        buffer.putFloat(offset + 12, trace2.scale);
                        buffer.putInt(offset + 16, trace2.frame);
                        int index = offset + this.headerSize;
                        int k = 0;
                        while (k < trace2.samples.length) {
                            buffer.putShort(index + 2 * k, trace2.samples[k]);
                            ++k;
                        }
                        ++i;
                    }
                    // append the pending traces to the station file
                    RandomAccessFile randomAccessFile = new RandomAccessFile(station1.filePath, this.strings[39]);
                    long length = randomAccessFile.length();
                    randomAccessFile.seek(length);
                    randomAccessFile.write(buffer.array(), 0, j);
                    randomAccessFile.close();
                    station1.traces.clear();
                }
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public SeismicLine(String path) throws Exception {
        RefractionContext[] arrayOfRefractionContext = getContexts();
        try {
            this.path = path;
            this.name = Tools_FileSystem.getObjectName(this.path);
            String str1 = this.path;
            String strings = this.strings[11];
            this.directory = Tools_FileSystem.confirmSubDirectoryExists(str1, strings);
            str1 = this.path + this.strings[13];
            this.indexFile = str1;
            String indexDirName = this.strings[9];
            this.indexDir = Tools_FileSystem.confirmSubDirectoryExists(this.path, indexDirName);
            this.pageCache = new SeismicBlockTableModel(this.indexDir);
            RandomAccessFile randomAccessFile = new RandomAccessFile(this.indexFile, this.strings[34]);
            int readInt = randomAccessFile.readInt();
            // the index file starts with a fixed magic number
            try {
                if (readInt != 5777222) {
                    randomAccessFile.close();
                    throw new Exception(this.strings[33]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }
            this.version = randomAccessFile.readInt();
            ByteBuffer_Shared.buffer(0, this.blockSize);
            try {
                if (this.version != 1000)
                    if (this.version != 1001) {
                        randomAccessFile.close();
                        throw new Exception(this.strings[27]);
                    }
            } catch (Exception exception) {
                throw wrapException(exception);
            }
            this.sampleInterval = randomAccessFile.readFloat();
            this.sampleCount = randomAccessFile.readInt();
            this.traceBytes = this.headerSize + 2 * this.sampleCount;
            int pointCount = randomAccessFile.readInt();
            this.azimuth = randomAccessFile.readDouble();
            this.maxOffset = randomAccessFile.readDouble();
            this.stepSize = randomAccessFile.readDouble();
            this.totalLength = randomAccessFile.readDouble();
            this.startX = randomAccessFile.readDouble();
            this.startY = randomAccessFile.readDouble();
            this.endX = randomAccessFile.readDouble();
            this.endY = randomAccessFile.readDouble();
            double d5 = (this.endX - this.startX) / (pointCount - 1);
            double d6 = (this.endY - this.startY) / (pointCount - 1);
            int i = 0;
            while (i < pointCount) {
                Station station = new Station();
                try {
                    station.filePath = path + "" + String.format(this.strings[0], new Object[]{Integer.valueOf(i)});
                    station.x = this.startX + i * d5;
                    station.y = this.startY + i * d6;
                    // index and trace count are read lazily from the station file
                    station.traceCount = -9999;
                    station.index = -9999;
                    this.points.add(station);
                    i++;
                    if (arrayOfRefractionContext == null)
                        return;
                } catch (Exception exception) {
                    throw wrapException(exception);
                }
            }
            randomAccessFile.close();
            initDirectories();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    public boolean validateName(String newName) {
        try {
            if (newName == null) {
                JOptionPane.showMessageDialog(null, this.strings[14], "", 0);
                return false;
            }
            if (newName.length() < 3) {
                JOptionPane.showMessageDialog(null, this.strings[16], "", 0);
                return false;
            }
            if (!Tools_Strings.isAlphaNumeric(newName, true, false)) {
                JOptionPane.showMessageDialog(null, this.strings[26], "", 0);
                return false;
            }
            if (Tools_Strings.startsWithNumber(newName)) {
                JOptionPane.showMessageDialog(null, this.strings[35], "", 0);
                return false;
            }
            String str = resolvePath(newName);
            if (Tools_FileSystem.exists_path(str)) {
                JOptionPane.showMessageDialog(null, this.strings[3], "", 0);
                return false;
            }
            return true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    public void onInit() {
    }

    public static void setContexts(RefractionContext[] contexts) {
        SeismicLine.contexts = contexts;
    }

    public static RefractionContext[] getContexts() {
        return contexts;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    private static RefractionContext[] contexts;

    private static final String[] strings;

    static {
        String[] decoded = new String[40];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int key = 19;
        boolean secondPart = false;
        setContexts(new RefractionContext[2]);
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            // continue with the second packed block
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 29;
            secondPart = true;
        }
        strings = decoded;
        label = strings[15];
    }
}
