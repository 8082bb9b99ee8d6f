/*
 * Reads a file of fixed-size records in chunks of up to 50,000 records into one reused ByteBuffer.
 * The constructor opens the file, derives the count of whole records from its length and rewinds.
 * Each hasMoreData call then fills the buffer with the next chunk and advances rowsRead, so
 * callers loop on hasMoreData and read numberOfRowsInChunk() rows from buffer(). reset rewinds for
 * another pass and close releases the file; errors are logged to ExceptionMonitor and rethrown.
 */
package com.SoldeBex.Shared;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class BinaryFileChunkScanner {
    public BinaryFileChunkScanner(String fileName, int recordSize) throws Exception {
        int[] flags = GenericObjectListener.getFlags();
        try {
            this.fileName = fileName;
            file = new RandomAccessFile(fileName, "");
            fileLength = file.length();
            this.recordSize = recordSize;
            // Integer division drops a trailing partial record: a 1,000-byte file with recordSize
            // 12 gives 83 records, and the last 4 bytes are never read. A recordSize of 0 throws
            // ArithmeticException, which is logged and rethrown.
            recordCount = (int)(fileLength / this.recordSize);
            // The buffer is sized for a full chunk, so recordSize 12 allocates 600,000 bytes; this
            // is int arithmetic, so very large record sizes overflow.
            chunkBytes = this.recordSize * rowsPerChunk;
            chunkBuffer = ByteBuffer.allocate(chunkBytes);
            reset();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        // flags is non-null by default, so the count is only bumped after someone has called
        // GenericObjectListener.setFlags(null).
        if (flags == null) {
            int count = ExceptionMonitor.getCount();
            count++;
            ExceptionMonitor.setCount(count);
        }
    }
    public ByteBuffer buffer() {
        return chunkBuffer;
    }
    // returns the number of rows of the file included in the buffer
    public int numberOfRowsInChunk() {
        return chunkRows;
    }
    public boolean hasMoreData() throws Exception{
        try {
            if (rowsRead >= recordCount)
                return false;
            
            int rowsLeft = recordCount - rowsRead;
            // Example: 120,000 records are read as chunks of 50,000, 50,000 and 20,000, after
            // which hasMoreData returns false.
            chunkRows = rowsPerChunk;
            chunkRows = Math.min(chunkRows, rowsLeft);
            int bytesToRead = chunkRows * recordSize;
            // Fills the backing array from index 0 without moving the buffer's position or limit,
            // so callers index from 0. Bytes past bytesToRead still hold the previous chunk's
            // data.
            file.read(chunkBuffer.array(), 0, bytesToRead);
                    
            rowsRead += chunkRows;
            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    public void reset() throws Exception {
        try {
            // A second pass needs this call, because hasMoreData reads from wherever the file
            // pointer currently is.
            file.seek(0);
            rowsRead = 0;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    public void close() throws Exception{
        try {
            file.close();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    // protected members
    protected int recordSize = 1;
    protected int recordCount;
    protected long fileLength;
    protected String fileName = "";
    protected RandomAccessFile file;
    protected int rowsPerChunk = 50000;
    protected ByteBuffer chunkBuffer;
    protected int chunkBytes;
    /**
     * These counters are public and writable, so changing them from outside shifts where
     * hasMoreData thinks it is.
     */
    public int rowsRead = 0;
    public int chunkRows = 0;
}
