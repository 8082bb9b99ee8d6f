/*
 * Keeps seismic traces in fixed-size block files on disk, with a binary index file beside them,
 * and shows the blocks as a read-only three-column Swing table. The constructor reads an existing
 * index into Block records. To write a new set, call initialize, then indexTraces once or more,
 * then save. indexTraces sorts each new trace into a block by its coordinate. Each Block stages
 * raw trace records in memory and appends them to its file, and save flushes them and rewrites the
 * index. readTrace loads one block file back into an Ensemble, scaling its 16-bit samples to
 * floats.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Each table row is a block, and rows appear only once the index has been read or saved without
 * error.
 */
public class SeismicBlockTableModel extends AbstractTableModel
{
    protected String path;
    protected String indexPath;
    protected boolean valid;
    protected int samples;
    protected int headerSize;
    /**
     * Bytes per trace record. When read from the index this is headerSize plus two bytes per
     * sample, so a 20-byte header and 500 samples give 1020; initialize takes the value as given.
     */
    protected int traceBytes;
    protected float sampleInterval;
    /**
     * Coordinate span of one block; indexTraces divides a trace coordinate by it to choose the
     * block.
     */
    protected double blockLength;
    protected ArrayList<Block> blocks;
    /**
     * Reused for every trace that readTrace decodes, and reallocated only when the sample count
     * changes.
     */
    protected float[] sampleBuffer;
    /**
     * Set only by initialize, and only when the data directory exists; indexTraces and save throw
     * while it is false.
     */
    protected boolean initialized;
    /**
     * Key pairs already placed in a block, so a repeated pair is skipped; the stored value is only
     * 0.
     */
    protected HashMap_Integers<Integer> traceIndex;
    /**
     * Stays -9999 until an index file is opened or saved.
     */
    protected int version;
    
    public boolean isValid() {
        return this.valid;
    }
    
    public double getBlockLength() {
        return this.blockLength;
    }
    
    public int getBlockCount() {
        return this.blocks.size();
    }
    
    public Block getBlock(final int index) {
        return this.blocks.get(index);
    }
    
    /**
     * Returns early with valid still false when the directory or index file is missing or the
     * leading cookie does not match. Read errors go to ExceptionMonitor rather than out of the
     * constructor, so callers must check isValid.
     */
    public SeismicBlockTableModel(final String path) {
        super();
        final RefractionContext[] contexts = SeismicLine.getContexts();
        this.valid = false;
        this.blocks = new ArrayList<Block>();
        this.initialized = false;
        this.version = -9999;
        try {
            this.valid = false;
            this.path = path;
            this.indexPath = this.path + SeismicBlockTableModel.strings[9];
            if (!Tools_FileSystem.exists_path(this.path)) {
                return;
            }
            if (!Tools_FileSystem.exists_file(this.indexPath)) {
                return;
            }
            final RandomAccessFile file = new RandomAccessFile(this.indexPath, SeismicBlockTableModel.strings[4]);
            this.version = 1001;
            final int cookie = file.readInt();
            if (cookie != 5645645) {
                file.close();
                return;
            }
            try {
                this.version = file.readInt();
                // Only versions 1000 and 1001 are parsed, and any other version leaves the model
                // invalid with no blocks.
                if (this.version == 1000 || this.version == 1001) {
                    this.sampleInterval = file.readFloat();
                    this.headerSize = file.readInt();
                    this.samples = file.readInt();
                    final int nblocks = file.readInt();
                    this.blockLength = file.readDouble();
                    // Samples are stored as 16-bit values, so each trace takes two bytes per
                    // sample after its header.
                    this.traceBytes = this.headerSize + 2 * this.samples;
                    for (int i = 0; i < nblocks; ++i) {
                        final Block block = new Block();
                        try {
                            block.index = file.readInt();
                            block.count = file.readInt();
                            block.start = file.readDouble();
                            block.end = file.readDouble();
                            // A block's file name is the data path plus a fixed suffix plus the
                            // block index stored in the index record.
                            block.filePath = this.path + SeismicBlockTableModel.strings[11] + Integer.toString(block.index);
                            this.blocks.add(block);
                            if (contexts == null) {
                                return;
                            }
                        }
                        catch (Exception exception) {
                            throw this.wrapException(exception);
                        }
                    }
                    // Set only after every one of the nblocks records has been read.
                    this.valid = true;
                }
            }
            catch (Exception exception2) {
                throw this.wrapException(exception2);
            }
            file.close();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Always clears the ensemble before loading the block.
     */
    public void readTrace(final int iblock, final Ensemble ens, final boolean horizontalFold) throws Exception {
        this.readTrace(iblock, ens, horizontalFold, true);
    }
    
    /**
     * Reads a whole block file in one pass, and the file length must equal count * traceBytes
     * exactly. For example, 40 traces of 1020 bytes must be 40800 bytes, or the call throws.
     * Errors are logged and rethrown.
     */
    public void readTrace(final int iblock, final Ensemble ens, final boolean horizontalFold, final boolean clearTraces) throws Exception {
        final RefractionContext[] contexts = SeismicLine.getContexts();
        try {
            if (clearTraces) {
                ens.clearTraces(false);
            }
            // An out-of-range index or an empty block returns with the ensemble left as it is,
            // cleared or not.
            if (iblock < 0 || iblock >= this.blocks.size()) {
                return;
            }
            final Block block = this.blocks.get(iblock);
            if (block.count < 1) {
                return;
            }
            final int blockBytes = block.count * this.traceBytes;
            final RandomAccessFile file = new RandomAccessFile(block.filePath, SeismicBlockTableModel.strings[18]);
            try {
                if (file.length() != blockBytes) {
                    file.close();
                    throw new Exception(SeismicBlockTableModel.strings[13]);
                }
            }
            catch (Exception exception) {
                throw this.wrapException(exception);
            }
            final ByteBuffer buffer = ByteBuffer_Shared.buffer(0, blockBytes);
            // Reset to big-endian on every call, because a previous block may have switched the
            // buffer to little-endian.
            buffer.order(ByteOrder.BIG_ENDIAN);
            final int nread = file.read(buffer.array(), 0, blockBytes);
            try {
                file.close();
                if (nread != blockBytes) {
                    throw new Exception(SeismicBlockTableModel.strings[15]);
                }
            }
            catch (Exception exception2) {
                throw this.wrapException(exception2);
            }
            // addEntry returns the header slot index used below for every trace of this block.
            final int firstKeyIndex = ens.dictionary().addEntry(SeismicBlockTableModel.strings[19], SeismicBlockTableModel.strings[20], DataType.Int);
            final int secondKeyIndex = ens.dictionary().addEntry(SeismicBlockTableModel.strings[19], SeismicBlockTableModel.strings[6], DataType.Int);
            final int longValueIndex = ens.dictionary().addEntry(SeismicBlockTableModel.strings[19], SeismicBlockTableModel.strings[7], DataType.Long);
            try {
                if (this.sampleBuffer == null) {
                    this.sampleBuffer = new float[this.samples];
                }
            }
            catch (Exception exception3) {
                throw this.wrapException(exception3);
            }
            try {
                if (this.sampleBuffer.length != this.samples) {
                    this.sampleBuffer = new float[this.samples];
                }
            }
            catch (Exception exception4) {
                throw this.wrapException(exception4);
            }
            // Each record holds a marker int at byte 0, the second key at 4, the first key at 8, a
            // float scale at 12 and an int at 16. Samples start at headerSize.
            for (int itr = 0; itr < block.count; ++itr) {
                final int offset = itr * this.traceBytes;
                int cookie = buffer.getInt(offset + 0);
                try {
                    if (contexts == null) {
                        return;
                    }
                    // An unmatched trace marker switches the buffer to little-endian order
                    if (cookie != 8254829) {
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        cookie = buffer.getInt(offset + 0);
                        // Once switched, the buffer stays little-endian for the remaining traces
                        // of this block. A marker that matches in neither order stops the read.
                        if (cookie != 8254829) {
                            throw new Exception(SeismicBlockTableModel.strings[0]);
                        }
                    }
                }
                catch (Exception exception6) {
                    throw this.wrapException(exception6);
                }
                final int firstKey = buffer.getInt(offset + 8);
                final int secondKey = buffer.getInt(offset + 4);
                final float quant = buffer.getFloat(offset + 12);
                // Stored as a 4-byte int and widened with its sign into the long header slot.
                final long longValue = buffer.getInt(offset + 16);
                final EnsembleTrace trace = ens.addTrace();
                trace.header().putInt(firstKeyIndex, firstKey);
                trace.header().putInt(secondKeyIndex, secondKey);
                trace.header().putLong(longValueIndex, longValue);
                final int offset3 = offset + this.headerSize;
                for (int i = 0; i < this.samples; ++i) {
                    final short val = buffer.getShort(offset3 + 2 * i);
                    try {
                        // A stored value of 300 with a scale of 100 yields 3.0. This is float
                        // division, so a scale of 0 gives infinity or NaN instead of an exception.
                        this.sampleBuffer[i] = val / quant;
                    }
                    catch (Exception exception5) {
                        throw this.wrapException(exception5);
                    }
                }
                trace.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
                // Every trace gets the sample interval from the index.
                trace.data().setSampleInterval(this.sampleInterval);
            }
            Tools_Ensemble.killTraces(ens);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    /**
     * Resets the model for a new write, dropping all blocks and marking it invalid. The block
     * length has a floor of 10, so 4.0 becomes 10.0. The trace index is replaced and initialized
     * set only when the data directory exists.
     */
    public void initialize(double blockLength, final int headerSize, final int traceBytes, final float sampleInterval, final int samples) {
        try {
            this.initialized = false;
            this.blocks.clear();
            this.valid = false;
            this.blockLength = Math.max(blockLength, 10.0);
            this.headerSize = headerSize;
            this.traceBytes = traceBytes;
            this.sampleInterval = sampleInterval;
            this.samples = samples;
            if (!Tools_FileSystem.exists_path(this.path)) {
                return;
            }
            this.traceIndex = new HashMap_Integers<Integer>();
            this.initialized = true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Needs a prior initialize. Returns silently when the dictionary lacks any of the three
     * required entries. Each new key pair goes to the block given by coordinate / blockLength,
     * truncated toward zero.
     */
    public void indexTraces(final Ensemble ens) throws Exception {
        final RefractionContext[] contexts = SeismicLine.getContexts();
        try {
            if (!this.initialized) {
                throw new Exception(SeismicBlockTableModel.strings[8]);
            }
            if (!ens.dictionary().containsEntry(SeismicBlockTableModel.strings[16], SeismicBlockTableModel.strings[23]) || !ens.dictionary().containsEntry(SeismicBlockTableModel.strings[19], SeismicBlockTableModel.strings[17]) || !ens.dictionary().containsEntry(SeismicBlockTableModel.strings[19], SeismicBlockTableModel.strings[21])) {
                return;
            }
            final int coordinateIndex = ens.dictionary().getEntryIndex(SeismicBlockTableModel.strings[19], SeismicBlockTableModel.strings[24]);
            final int firstKeyIndex = ens.dictionary().getEntryIndex(SeismicBlockTableModel.strings[19], SeismicBlockTableModel.strings[20]);
            final int secondKeyIndex = ens.dictionary().getEntryIndex(SeismicBlockTableModel.strings[19], SeismicBlockTableModel.strings[6]);
            for (int i = 0; i < ens.traceCount(); ++i) {
                final EnsembleTrace trace = ens.trace(i);
                final int secondKey = trace.header().getInt(secondKeyIndex);
                final int firstKey = trace.header().getInt(firstKeyIndex);
                try {
                    if (contexts == null) {
                        return;
                    }
                    // Each key pair is indexed only once
                    if (this.traceIndex.containsKey(firstKey, secondKey)) {
                        continue;
                    }
                }
                catch (Exception exception) {
                    throw this.wrapException(exception);
                }
                // The pair is recorded before the trace is placed, so a later trace with the same
                // keys is skipped even if this append fails.
                this.traceIndex.put((Integer)0, firstKey, secondKey);
                final double coordinate = trace.header().getDouble(coordinateIndex);
                // For example, coordinate 125.0 with blockLength 50 gives block 2, and coordinate
                // -20 truncates to block 0.
                final int iblock = (int)(coordinate / this.blockLength);
                try {
                    // Add empty blocks until the target block exists
                    while (iblock >= this.blocks.size()) {
                        final Block newBlock = new Block();
                        // Blocks are created in order, so with blockLength 50 they start at 0, 50,
                        // 100 and so on, and the list index equals newBlock.index.
                        newBlock.start = this.blockLength * this.blocks.size();
                        newBlock.end = newBlock.start + this.blockLength;
                        newBlock.index = this.blocks.size();
                        newBlock.filePath = this.path + SeismicBlockTableModel.strings[10] + Integer.toString(newBlock.index);
                        this.blocks.add(newBlock);
                    }
                }
                catch (Exception exception3) {
                    throw this.wrapException(exception3);
                }
                final Block block = this.blocks.get(iblock);
                // Copies this trace's raw record bytes into the block's staging buffer.
                block.append(trace.record);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    /**
     * First flushes every block's staged records to its file, then rewrites the index header and
     * per-block records in the layout the constructor reads. Then marks the model valid and tells
     * table listeners the data changed.
     */
    public void save() throws Exception {
        final RefractionContext[] contexts = SeismicLine.getContexts();
        try {
            if (!this.initialized) {
                throw new Exception(SeismicBlockTableModel.strings[3]);
            }
            for (final Block block : this.blocks) {
                block.flush();
                if (contexts == null) {
                    break;
                }
            }
            final RandomAccessFile file = new RandomAccessFile(this.indexPath, SeismicBlockTableModel.strings[4]);
            // The index is written as version 1001, with the fields in the constructor's read
            // order.
            this.version = 1001;
            final int cookie = 5645645;
            try {
                file.writeInt(cookie);
                file.writeInt(this.version);
                if (this.version == 1000 || this.version == 1001) {
                    file.writeFloat(this.sampleInterval);
                    file.writeInt(this.headerSize);
                    file.writeInt(this.samples);
                    file.writeInt(this.blocks.size());
                    file.writeDouble(this.blockLength);
                    for (final Block block2 : this.blocks) {
                        try {
                            file.writeInt(block2.index);
                            file.writeInt(block2.count);
                            file.writeDouble(block2.start);
                            file.writeDouble(block2.end);
                            if (contexts == null) {
                                return;
                            }
                        }
                        catch (Exception exception) {
                            throw this.wrapException(exception);
                        }
                    }
                }
            }
            catch (Exception exception2) {
                throw this.wrapException(exception2);
            }
            file.close();
            this.valid = true;
            this.fireTableDataChanged();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    public boolean canOpen() {
        return true;
    }
    
    @Override
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }
    
    /**
     * Columns 0 to 2 get names from the string table, and any other index gets a fallback name.
     */
    @Override
    public String getColumnName(final int column) {
        try {
            if (column == 0) {
                return SeismicBlockTableModel.strings[2];
            }
            if (column == 1) {
                return SeismicBlockTableModel.strings[22];
            }
            if (column == 2) {
                return SeismicBlockTableModel.strings[5];
            }
            return SeismicBlockTableModel.strings[12];
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return SeismicBlockTableModel.strings[14];
        }
    }
    
    @Override
    public int getRowCount() {
        // Reports no rows until the model is valid.
        if (!this.valid) {
            return 0;
        }
        return this.blocks.size();
    }
    
    @Override
    public int getColumnCount() {
        return 3;
    }
    
    /**
     * Start and end are shown as truncated integers, so 149.9 shows as "149", followed by the
     * trace count. An invalid model gives empty strings.
     */
    @Override
    public Object getValueAt(final int row, final int column) {
        try {
            if (!this.valid) {
                return "";
            }
            if (column == 0) {
                return Integer.toString((int)this.blocks.get(row).start);
            }
            if (column == 1) {
                return Integer.toString((int)this.blocks.get(row).end);
            }
            if (column == 2) {
                return Integer.toString(this.blocks.get(row).count);
            }
            return SeismicBlockTableModel.strings[1];
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return SeismicBlockTableModel.strings[1];
        }
    }
    
    /**
     * Returns its argument unchanged, so a rethrow passes the original exception on.
     */
    private Exception wrapException(final Exception exception) {
        return exception;
    }
    
    /**
     * The 25 text values the class uses: file suffixes, open modes, dictionary names, column
     * titles and messages, built once at class load.
     */
    private static final String[] strings;
    
    // Decodes the packed string table: chunks are prefixed by their length, each character XORed with a rolling key
    static {
        final String[] decoded = new String[25];
        int count = 0;
        String source = "";
        int length = "".length();
        int chunkLength = 16;
        int i = -1;
    outer:
        while (true) {
            // The first source string is decoded with key 24, and after the switch to the second
            // source the key is 14.
            int key = 24;
            i++;
            String substring = source.substring(i, Math.min(i + chunkLength, source.length()));
            int mode = -1;
            while (true) {
                final char[] array = substring.toCharArray();
                for (int j = 0; j < array.length; ++j) {
                    final int mask;
                    // The mask cycles through seven values by character position within the chunk.
                    switch (j % 7) {
                        case 0:
                            mask = 47;
                            break;
                        case 1:
                            mask = 82;
                            break;
                        case 2:
                            mask = 91;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 49;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 62;
                            break;
                    }
                    // XOR with key ^ mask is its own inverse, so the same step both encodes and
                    // decodes.
                    array[j] = (char)(array[j] ^ (key ^ mask));
                }
                final String value = new String(array).intern();
                // Mode -1 is the first source. There the character after each chunk gives the next
                // chunk's length, and continue outer skips past that character.
                switch (mode) {
                    case 0: {
                        decoded[count++] = value;
                        if ((i += chunkLength) >= length) {
                            break outer;
                        }
                        chunkLength = source.charAt(i);
                        break;
                    }
                    default: {
                        decoded[count++] = value;
                        if ((i += chunkLength) < length) {
                            chunkLength = source.charAt(i);
                            continue outer;
                        }
                        // When the first source runs out, decoding restarts on a second source
                        // with a first chunk length of 6, and mode 0 applies from then on.
                        source = "";
                        length = "".length();
                        chunkLength = 6;
                        i = -1;
                        break;
                    }
                }
                key = 14;
                i++;
                substring = source.substring(i, Math.min(i + chunkLength, source.length()));
                mode = 0;
            }
        }
        strings = decoded;
    }
    
    /**
     * Buffers trace records for one block file and appends them to that file in groups.
     */
    public class Block
    {
        public double start;
        public double end;
        public int index;
        /**
         * Total records in the block: those counted in the index plus those appended since.
         */
        public int count;
        public String filePath;
        public ArrayList<BlockItem> subBlocks;
        /**
         * Records staged in the buffer and not yet written to the file.
         */
        public int pending;
        /**
         * Records staged before a write, so with 1020-byte traces the buffer is 102000 bytes.
         */
        public int capacity;
        public ByteBuffer buffer;
        /**
         * Open mode for flush, built in the static block below.
         */
        private static final String fileMode;
        
        public Block() {
            this.index = 0;
            this.count = 0;
            this.subBlocks = new ArrayList<BlockItem>();
            this.pending = 0;
            this.capacity = 100;
            this.buffer = null;
        }
        
        /**
         * Allocates the staging buffer on the first call, sized from the outer traceBytes at that
         * moment, and flushes when full before copying. Copies the first traceBytes bytes of the
         * record's backing array, whatever its position. Errors are logged, not thrown, and a
         * failed copy is not counted.
         */
        public void append(final ByteBuffer _buffer) {
            final RefractionContext[] contexts = SeismicLine.getContexts();
            try {
                try {
                    if (this.buffer == null) {
                        this.buffer = ByteBuffer.allocate(this.capacity * SeismicBlockTableModel.this.traceBytes);
                    }
                }
                catch (Exception exception) {
                    throw this.wrapException(exception);
                }
                try {
                    if (this.pending >= this.capacity) {
                        this.flush();
                    }
                }
                catch (Exception exception2) {
                    throw this.wrapException(exception2);
                }
                // Byte offset of the next free slot: with pending 3 and 1020-byte traces, copying
                // starts at 3060.
                final int os = this.pending * SeismicBlockTableModel.this.traceBytes;
                final byte[] src = _buffer.array();
                final byte[] dest = this.buffer.array();
                for (int i = 0; i < SeismicBlockTableModel.this.traceBytes; ++i) {
                    try {
                        dest[i + os] = src[i];
                        if (contexts == null) {
                            return;
                        }
                    }
                    catch (Exception exception3) {
                        throw this.wrapException(exception3);
                    }
                }
                ++this.pending;
                ++this.count;
            }
            catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
        
        /**
         * Does nothing when no records are pending. Seeks to the end of the file so that each
         * flush appends. pending is reset only after the write succeeds. Errors are logged but not
         * rethrown, so save carries on with the other blocks.
         */
        public void flush() {
            try {
                if (this.pending < 1) {
                    return;
                }
                final RandomAccessFile file = new RandomAccessFile(this.filePath, Block.fileMode);
                file.seek(file.length());
                file.write(this.buffer.array(), 0, this.pending * SeismicBlockTableModel.this.traceBytes);
                file.close();
                this.pending = 0;
            }
            catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
        
        private Exception wrapException(final Exception exception) {
            return exception;
        }
        
        static {
            final char[] array = "".toCharArray();
            for (int n = 0; n < array.length; ++n) {
                final int mask;
                switch (n % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                array[n] = (char)(array[n] ^ (85 ^ mask));
            }
            fileMode = new String(array).intern();
        }
    }
}
