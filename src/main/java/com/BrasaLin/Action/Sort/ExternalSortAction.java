/*
 * Sorts every trace in the current project's trace table by one or two integer header keys with an
 * external merge sort, then writes an index of key groups over the sorted result. execute runs the
 * phases in order: computeSamplesPerTrace sizes fixed-width records, buildSortedRuns fills a
 * preallocated record list and each SortedRun sorts it and spills it to a run file, and
 * mergeAllRuns or mergeInBatches streams those runs through RunReader buffers into one merged file
 * using mergeRuns. buildIndex then scans the merged file for groups of equal keys. Record size,
 * byte buffers, paths and progress counters live in fields, so each phase relies on the fields set
 * by the phases before it.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Data.Sort.IndexEntry;
import com.BrasaLin.Data.Sort.TraceRecord;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * cancelled, failed, errorMessage, runInBackground, actionName and refreshView are not declared
 * here and come from ActionBase.
 */
public class ExternalSortAction extends ActionBase
{
    public ExternalSortAction(String primaryKey, String secondaryKey)
    {
        super();

        try
        {
            this.primaryKey = primaryKey;
            // A null secondary key selects a one-key sort. keyCount then decides whether
            // buildSortedRuns looks up a second header entry and which subdirectory name execute
            // builds.
            if (secondaryKey == null)
            {
                keyCount = 1;
                this.secondaryKey = null;
            }
            else
            {
                keyCount = 2;
                this.secondaryKey = secondaryKey;
            }

            runInBackground = true;
            actionName = messages[22];
            refreshView = false;
            // This is only a starting value; execute replaces it with a whole multiple of
            // bytesPerRecord before any buffer is allocated.
            bufferSize = 1024;
        }
        catch(Exception e)
        {
            // Failures are recorded in the monitor and not rethrown, so construction always
            // returns an object.
            ExceptionMonitor.add(e);
        }
    }

    public int keyCount = 2;
    public String primaryKey = null;
    public String secondaryKey = null;

    protected String workDir = "";
    protected String mergedPath = "";
    protected String indexPath = "";
    protected String runsDir = "";

    protected int samplesPerTrace = 0;
    /**
     * Width of one record in run, merged and index-scan files. The primary key is the int at byte
     * 0 and the secondary key is the int at byte 4, which is where mergeRuns and buildIndex read
     * them.
     */
    protected int bytesPerRecord = 0;

    protected int bufferSize;
    protected ArrayList<TraceRecord> recordBuffers = new ArrayList<TraceRecord>();
    /**
     * Shared by two phases: SortedRun serialises each sorted run into it, and buildIndex later
     * reuses it as its read buffer for the merged file.
     */
    protected ByteBuffer inputBuffer;

    protected long totalRows;
    protected long totalWork;
    /**
     * Not reset between mergeRuns calls, so in the batched path progress keeps counting across
     * both passes toward totalWork.
     */
    protected long progressDone = 0;

    protected int outputBufferSize;
    protected int outputRecords;
    protected MergeOutput outputBuffer = new MergeOutput();

    protected int runBufferSize;
    /**
     * Records held by one RunReader buffer. load never reads more than this many records at once.
     */
    protected int runChunkRecords;

    /**
     * Pool of readers kept across merges so each run buffer is allocated once and reused.
     */
    protected ArrayList<RunReader> readers = new ArrayList<RunReader>();

    /**
     * Takes the largest samplesPerTrace over all session datasets, so every trace fits one record
     * width. With no datasets the result stays 0, and execute treats that as failure.
     */
    public void computeSamplesPerTrace(IProgressMonitor monitor) throws Exception
    {
        RefractionSession context = RefractionSession.getInstance();
        ArrayList<RefractionSession.Dataset> data = context.getDatasets();
        samplesPerTrace = 0;

        for(RefractionSession.Dataset dataset : data)
        {
            samplesPerTrace = Math.max(dataset.traces.samplesPerTrace(), samplesPerTrace);
        }
    }

    protected ArrayList<SortedRun> runs = new ArrayList<SortedRun>();

    /**
     * Reads the table in batches of 1000 traces and copies keys, row number and samples into the
     * reusable recordBuffers. Each time the list fills, the filled records are sorted and written
     * as a numbered run file, and one last partial run takes any leftovers.
     */
    public void buildSortedRuns(IProgressMonitor monitor) throws Exception
    {
        RefractionSession context = RefractionSession.getInstance();
        ITraceTable table = context.getProject().traceTable();
        totalRows = table.rowCount();

        long offset = 0;
        int recordsThisRun = 0;
        int batchSize = 1000;
        int count = 0;
        Ensemble e1 = new Ensemble();
        monitor.setMessage_Level1(messages[3]);
        int runNumber = 1;
        TraceRecord buffer;
        SortedRun run;

        // The loop condition is checked once per batch, so a cancel stops reading only at a batch
        // boundary.
        while (!cancelled && offset < table.rowCount())
        {
            monitor.setPercentDone(((double)(100) * (double)(offset) / (double)(table.rowCount())));

            e1.clearTraces(false);
            System.gc();
            System.gc();

            context.readTraces(e1, offset, batchSize, true);

            // Header indices are looked up again for every batch because a fresh read fills e1 and
            // its dictionary.
            int primaryKeyIndex = e1.dictionary().getEntryIndex(messages[13], primaryKey);
            // A negative sentinel means no second key is read, so secondaryKey stays 0 for one-key
            // sorts.
            int secondaryKeyIndex = -9999;
            if(this.keyCount == 2)
            {
                secondaryKeyIndex = e1.dictionary().getEntryIndex(messages[5], secondaryKey);
            }

            int primaryKey = 0;
            int secondaryKey = 0;

            for(int j = 0; j < e1.traceCount(); j++)
            {
                EnsembleTrace t = e1.trace(j);

                primaryKey = t.header().getInt(primaryKeyIndex);
                if(secondaryKeyIndex >= 0)
                {
                    secondaryKey = t.header().getInt(secondaryKeyIndex);
                }

                // count indexes the preallocated records, and each one is overwritten with its row
                // number offset + j so the original order can be traced.
                buffer = recordBuffers.get(count);
                buffer.set(primaryKey, secondaryKey, offset + j, t.data());
                count++;
                // SortedRun sorts and writes synchronously in its constructor, which is why count
                // can be reset to 0 and the same records refilled right away.
                if (count >= recordBuffers.size()) // if the ArrayList is full up
                {
                    recordsThisRun += count;
                    run = new SortedRun(messages[20], runNumber, count);
                    runs.add(run);
                    count = 0;
                    runNumber++;
                }
            }

            // offset grows by the full batch size, so a short final batch still ends the loop once
            // offset reaches rowCount.
            offset += batchSize;
        }

        // Records left over after the last full run go to a final shorter run. That run uses a
        // different name prefix from the messages table.
        if(count > 0)
        {
            recordsThisRun += count;
            run = new SortedRun(messages[12], runNumber, count);
            runs.add(run);
            count = 0;
            runNumber++;
        }

        // Despite its name, recordsThisRun has summed the counts of every run, so this prints the
        // total records spilled.
        System.out.println(messages[6] + recordsThisRun);
    }

    /**
     * Owns one sorted run file. All of its work happens in the constructor, using the outer
     * recordBuffers, inputBuffer and bytesPerRecord.
     */
    protected class SortedRun
    {
        public SortedRun(String prefixName, int runNumber, int count)
        {
            try
            {
                this.count = count;
                // Only the first count records are sorted. For a final partial run, the higher
                // slots still hold records from earlier runs and must be skipped.
                ArrayList<TraceRecord> toSort = new ArrayList<TraceRecord>();
                for(int i = 0; i < this.count; i++)
                {
                    toSort.add(recordBuffers.get(i));
                }

                Collections.sort(toSort, new TraceRecord.KeyComparator());
                for(int i = 0; i < this.count; i++)
                {
                    // Record i goes to byte slot i * bytesPerRecord, so the file comes out as
                    // contiguous fixed-width records in key order.
                    toSort.get(i).writeTo(inputBuffer, i * bytesPerRecord);
                }

                path = runsDir + "" + prefixName + Integer.toString(runNumber);

                RandomAccessFile raf = new RandomAccessFile(path, writeMode);
                raf.write(inputBuffer.array(), 0, this.count * bytesPerRecord);
                raf.close();
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        public String path;
        public int count;
        private static final String writeMode = "";
    }

    /**
     * Grows the shared reader pool until the requested slot exists, and gives each new reader a
     * buffer of runBufferSize bytes. runBufferSize must therefore be set before the first call.
     */
    protected RunReader getRunReader(int index) throws Exception
    {
        while(index >= readers.size())
        {
            RunReader reader = new RunReader();
            reader.buffer = ByteBuffer.allocate(runBufferSize);
            readers.add(reader);
        }

        return readers.get(index);
    }

    /**
     * Single-pass merge: every run gets its own reader and feeds mergedPath directly. Each record
     * is written once, so totalWork equals totalRows.
     */
    public void mergeAllRuns(IProgressMonitor monitor) throws Exception
    {
        totalWork = totalRows;

        // This local list hides the readers field. mergeRuns removes exhausted readers from this
        // list while the pooled readers stay in the field.
        ArrayList<RunReader> readers = new ArrayList<RunReader>();
        RunReader rr;

        for(int i = 0; i < runs.size(); i++)
        {
            rr = getRunReader(i);
            rr.path = runs.get(i).path;
            readers.add(rr);
        }

        outputBuffer.path = mergedPath;
        mergeRuns(readers, monitor);
    }

    /**
     * Two-pass merge: groups of about sqrt(runs) runs are merged into intermediate files, then
     * those files are merged into mergedPath. Every record is written twice, so totalWork is 2 *
     * totalRows.
     */
    public void mergeInBatches(IProgressMonitor monitor) throws Exception
    {
        totalWork = 2 * totalRows;

        //figure out how to batch the runs: batch size = square root of the total runs
        int batchSize = (int)Math.sqrt(runs.size());

        ArrayList<RunReader> readers = new ArrayList<RunReader>();
        ArrayList<String> batchFiles = new ArrayList<String>();

        // Example: 20 runs give batchSize 4 and batches starting at 0, 4, 8, 12 and 16, which make
        // five intermediate files. 13 runs give batchSize 3 and five batches, and the last batch
        // holds only run 12.
        for(int i = 0; i < runs.size(); i += batchSize)
        {
            readers.clear();

            for(int j = 0; j < batchSize; j++)
            {
                int runIndex = i + j;
                if (runIndex < runs.size())
                {
                    // Reader slots 0 to batchSize-1 are reused for every batch. This works because
                    // mergeRuns fully drains a batch before the next batch reassigns their paths.
                    RunReader rr = getRunReader(j);
                    rr.path = runs.get(runIndex).path;
                    readers.add(rr);
                }
            }

            // The intermediate file name carries the starting run index i, so each batch writes a
            // distinct file in runsDir.
            outputBuffer.path = runsDir + messages[23] + Integer.toString(i);
            batchFiles.add(outputBuffer.path); //list of output files for the next round of merges
            mergeRuns(readers, monitor);
        }

        for(int i = 0; i < batchFiles.size(); i++)
        {
            RunReader rr = getRunReader(i);
            rr.path = batchFiles.get(i);
            readers.add(rr);
        }

        outputBuffer.path = mergedPath;
        mergeRuns(readers, monitor);
    }

    /**
     * k-way merge of the readers' files into outputBuffer.path. Each step takes the smallest
     * (primary, secondary) record across readers, copies it into the output buffer, and flushes
     * the buffer when it is full. At the end the written count is checked against the total of the
     * inputs.
     */
    public void mergeRuns(ArrayList<RunReader> readers, IProgressMonitor monitor) throws Exception
    {
        int totalRecords = 0;
        int recordsWritten = 0;
        for(RunReader rr : readers)
        {
            rr.file = new RandomAccessFile(rr.path, messages[21]);
            // Record count comes from file length divided by record width. The file is opened only
            // to measure it, and load reopens it for each chunk.
            rr.recordCount = (int)(rr.file.length() / bytesPerRecord);
            rr.file.close();
            rr.nextRecord = 0;
            rr.load();
            // Despite its name, recordsWritten holds the expected total of input records, and the
            // final check compares it with totalRecords.
            recordsWritten += rr.recordCount;
        }

        outputBuffer.index = 0;
        outputBuffer.file = new RandomAccessFile(outputBuffer.path, messages[21]);

        int index;
        int primaryKey = 0;
        int secondaryKey = 0;

        while (true)
        {
            for (index = readers.size() - 1; index >= 0; index--)
            {
                RunReader rr = readers.get(index);
                if (rr.bufferedRecords < 1)
                {
                    readers.remove(index);
                }
            }

            if (readers.size() > 0)
            {
                // Readers are scanned from the last index down and only a strictly smaller key
                // replaces the minimum. On an exact key tie, the reader with the highest index
                // therefore wins.
                int minPrimaryKey = Integer.MAX_VALUE;
                int minSecondaryKey = Integer.MAX_VALUE;
                int minIndex = -9999;
                int intOffset = 0;

                for (index = readers.size() - 1; index >= 0; index--)
                {
                    RunReader rr = readers.get(index);
                    if (rr.bufferedRecords > 0)
                    {
                        if (rr.position < rr.bufferedRecords)
                        {
                            intOffset = rr.position * bytesPerRecord;
                            primaryKey = rr.buffer.getInt(intOffset + 0);
                            secondaryKey = rr.buffer.getInt(intOffset + 4);
                            if (primaryKey < minPrimaryKey)
                            {
                                minPrimaryKey = primaryKey;
                                minSecondaryKey = secondaryKey;
                                minIndex = index;
                            }
                            else if (primaryKey == minPrimaryKey)
                            {
                                if (secondaryKey < minSecondaryKey)
                                {
                                    minSecondaryKey = secondaryKey;
                                    minIndex = index;
                                }
                            }
                        }
                    }
                }

                // Only a record whose keys are both Integer.MAX_VALUE can fail to beat the
                // starting minimum, so in that case this exception is raised.
                if (minIndex < 0)
                {
                    throw new Exception(messages[8]);
                }

                // The chosen record is copied byte by byte from the reader's buffer into the next
                // free output slot.
                RunReader rr = readers.get(minIndex);
                intOffset = rr.position * bytesPerRecord;

                //fill the output buffer
                int outOffset = outputBuffer.index * bytesPerRecord;
                byte[] inputArray = rr.buffer.array();
                byte[] outputArray = outputBuffer.buffer.array();
                for (int i = 0; i < bytesPerRecord; i++)
                {
                    outputArray[i + outOffset] = inputArray[i + intOffset];
                }
                outputBuffer.index++;

                //send the buffer to disk if full
                if (outputBuffer.index >= outputRecords)
                {
                    // Cancellation is checked only when the output buffer fills, and the method
                    // returns before that buffer is written.
                    if (cancelled)
                    {
                        return;
                    }

                    totalRecords += outputBuffer.index;

                    // The buffer is full here, so outputBufferSize is exactly outputRecords *
                    // bytesPerRecord bytes.
                    outputBuffer.file.write(outputBuffer.buffer.array(), 0, outputBufferSize);
                    progressDone += outputBuffer.index;
                    monitor.setPercentDone((double)(100) * (double)(progressDone) / (double)(totalWork));
                    outputBuffer.index = 0;
                }

                //tell the reader we have removed one record from it buffer
                rr.position++;

                //reload any reader buffers as needed
                for (index = readers.size() - 1; index >= 0; index--)
                {
                    rr = readers.get(index);
                    // A reader refills when its buffer is used up. If refilling finds no records
                    // left, the reader is dropped.
                    if (rr.position >= rr.bufferedRecords)
                    {
                        rr.load();
                    }

                    if (rr.bufferedRecords < 1)
                    {
                        readers.remove(index);
                    }
                }
            }
            else
            {
                // All readers are drained, so any partly filled output buffer is flushed with only
                // its used bytes.
                if (outputBuffer.index > 0)
                {
                    totalRecords += outputBuffer.index;
                    outputBuffer.file.write(outputBuffer.buffer.array(), 0, bytesPerRecord * outputBuffer.index);
                    progressDone += outputBuffer.index;
                    monitor.setPercentDone((double)(100) * (double)(progressDone) / (double)(totalWork));
                    outputBuffer.index = 0;
                }

                //close the output file
                outputBuffer.file.close();

                // A mismatch between records flushed and records read in means data was lost or
                // duplicated, and this aborts the action.
                if (totalRecords != recordsWritten)
                {
                    throw new Exception(messages[16]);
                }

                break;
            }
        }
    }

    /**
     * Scans the sorted merged file in chunks and groups consecutive records with equal key pairs
     * into IndexEntry values holding firstTrace and traceCount. It then writes a header and all
     * entries to indexPath.
     */
    public void buildIndex(IProgressMonitor monitor) throws Exception
    {
        RefractionSession.getInstance();

        RandomAccessFile input = new RandomAccessFile(this.mergedPath, messages[14]);
        int indexedTraces = 0;
        long traceCount = input.length() / bytesPerRecord;

        // A count mismatch with the table only prints a message, and indexing continues.
        if(this.totalRows != traceCount)
        {
            System.out.println(messages[11]);
        }

        // bufferSize was rounded to whole records in execute, so each chunk fills whole records of
        // inputBuffer.
        int tracesToBuffer = bufferSize / bytesPerRecord;

        HashMap_Integers<IndexEntry> index = new HashMap_Integers<IndexEntry>();
        int sampleOffset = 0;
        long bytes;

        boolean first = true;
        IndexEntry entry = null;

        while (!cancelled && indexedTraces < traceCount)
        {
            // sampleOffset is the record number of the chunk's first record, so j + sampleOffset
            // is the record's position in the whole merged file.
            sampleOffset = indexedTraces;

            bytes = (long)traceCount - indexedTraces;
            bytes = Math.min(bytes, (long)tracesToBuffer);
            if (bytes >= Integer.MAX_VALUE)
            {
                throw new Exception(messages[19]);
            }

            input.read(inputBuffer.array(), 0, (int)bytes * bytesPerRecord);

            int primaryKey = 0;
            int secondaryKey = 0;

            for (int j = 0; j < (int)bytes; j++)
            {
                int intOffset = j * bytesPerRecord;
                primaryKey = inputBuffer.getInt(intOffset + 0);
                secondaryKey = inputBuffer.getInt(intOffset + 4);

                // Example: keys (5,1), (5,1), (5,2) give entry (5,1) with firstTrace 0 and
                // traceCount 2, then entry (5,2) with firstTrace 2 and traceCount 1.
                if (first)
                {
                    first = false;
                    entry = new IndexEntry(primaryKey, secondaryKey);
                    entry.traceCount = 1;
                    entry.firstTrace = j + sampleOffset;
                    index.put(entry, primaryKey, secondaryKey);
                }
                else
                {
                    if (primaryKey == entry.primaryKey && secondaryKey == entry.secondaryKey)
                    {
                        entry.traceCount++;
                    }
                    else
                    {
                        // Sorted input keeps equal keys contiguous. A key pair that shows up again
                        // after a different pair therefore means the merged file is out of order,
                        // and this throws.
                        if (index.containsKey(primaryKey, secondaryKey))
                        {
                            throw new Exception(messages[2]);
                        }
                        else
                        {
                            entry = new IndexEntry(primaryKey, secondaryKey);
                            entry.traceCount = 1;
                            entry.firstTrace = j + sampleOffset;
                            index.put(entry, primaryKey, secondaryKey);
                        }
                    }
                }
            }
            indexedTraces += (int)bytes;

            monitor.setPercentDone((double)(100) * (double)(indexedTraces) / (double)(traceCount));
        }

        //close the merged input
        input.close();

        //write the index to disk
        ArrayList<IndexEntry> records = index.getValues();
        RandomAccessFile output = new RandomAccessFile(indexPath, messages[21]);
        // The header holds four ints in order: a format number 1000, samples per trace, record
        // width and entry count. The entries follow.
        output.writeInt(1000); //version number
        output.writeInt(this.samplesPerTrace);
        output.writeInt(this.bytesPerRecord);
        output.writeInt(records.size());
        for (IndexEntry r : records)
        {
            r.write(output);
        }

        output.close();
    }

    /**
     * Creates the key-named work and runs directories, sizes the buffers, then sorts, merges and
     * indexes. It returns false on failure or exception, and deletes the temporary runs directory
     * when done.
     */
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            RefractionSession context = RefractionSession.getInstance();

            String subDirName = "";
            // The subdirectory name joins a prefix with the key names, so each key choice gets its
            // own work directory under the project.
            if(keyCount == 1)
            {
                subDirName = messages[17] + primaryKey;
            }
            else
            {
                subDirName = messages[18] + primaryKey + "" + secondaryKey;
            }
            this.workDir = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), subDirName);
            this.runsDir = Tools_FileSystem.confirmSubDirectoryExists(workDir, messages[15]);
            this.mergedPath = workDir + messages[7];
            this.indexPath = workDir + messages[4];

            //compute max trace length
            computeSamplesPerTrace(monitor);
            // With no samples there is no record width to size buffers from, so the action fails
            // with an error message.
            if(samplesPerTrace < 1)
            {
                failed = true;
                errorMessage = messages[1];
                return false;
            }

            //allocate the sort buffers
            monitor.setMessage_Level1(messages[0]);
            // Example: 1000 samples give 2*1000 + 40 = 2040 bytes per record, so 300000000 / 2040
            // = 147058 records and a buffer of 299998320 bytes.
            bytesPerRecord = 2 * samplesPerTrace + 24 + 8 + 8;
            bufferSize = 300000000; //300 MB
            int traceCount = (int)(bufferSize / bytesPerRecord);
            bufferSize = (int)(traceCount * bytesPerRecord);
            inputBuffer = ByteBuffer.allocate(bufferSize);
            // One TraceRecord per buffer slot is built up front and reused by every run.
            for (int i = 0; i < traceCount; i++) //prebuild the array of encapsulated trace records
            {
                recordBuffers.add(new TraceRecord(this.samplesPerTrace));
            }

            //perform the sort
            if (!cancelled)
            {
                buildSortedRuns(monitor);
            }

            //establish buffer sizes for the merge phase.
            runBufferSize = 100000000; //100 MB
            // At 2040-byte records, each run buffer holds 49019 records (99998760 bytes). The
            // output buffer holds 196078 records (399999120 bytes).
            runChunkRecords = (int)(runBufferSize / bytesPerRecord);
            runBufferSize = (int)(bytesPerRecord * runChunkRecords);
            outputBufferSize = 400000000; //400 MB
            outputRecords = (int)(outputBufferSize / bytesPerRecord);
            outputBufferSize = (int)(bytesPerRecord * outputRecords);
            outputBuffer.buffer = ByteBuffer.allocate(outputBufferSize);
            monitor.setMessage_Level1(messages[10]);

            //merge
            if (runs.size() > 1)
            {
                // Twelve or fewer runs are merged in one pass, and more go through the two-pass
                // batch merge.
                if (runs.size() <= 12)
                {
                    if (!cancelled)
                    {
                        mergeAllRuns(monitor);
                    }
                }
                else
                {
                    if (!cancelled)
                    {
                        mergeInBatches(monitor);
                    }
                }
            }
            else // make a copy of the one sorted run
            {
                // A single run is already fully sorted, so it is copied to mergedPath as is. With
                // no rows at all, runs is empty and get(0) throws, which the catch turns into
                // false.
                Tools_FileSystem.copyFile(runs.get(0).path, mergedPath);
            }

            //build index
            monitor.setMessage_Level1(messages[9]);
            if (!cancelled)
            {
                buildIndex(monitor);
            }

            // A cancelled sort removes its whole work directory. The runs directory is removed in
            // every case that gets this far.
            if (cancelled)
            {
                Tools_FileSystem.deletePathIfExists(workDir);
            }
            Tools_FileSystem.deletePathIfExists(runsDir);
            // true is returned even after a cancel.
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Streams one sorted file in chunks of up to runChunkRecords records. position walks the
     * current chunk and nextRecord marks where the next chunk starts on disk.
     */
    protected class RunReader
    {
        public RunReader()
        {
        }

        public String path; //filename
        public RandomAccessFile file; //open file
        public int recordCount; //records in file
        public ByteBuffer buffer; //buffer
        public int bufferedRecords; //number of records in the buffer
        public int position; //index into buffer pointing at next record
        public int nextRecord; //next record index to scoop into the buffer from disk

        /**
         * Example: 120000 records with 49019 records per chunk load 49019, 49019 and 21962
         * records, and a fourth call gives 0, which tells mergeRuns to drop the reader.
         */
        public void load()
        {
            try
            {
                position = 0;
                bufferedRecords = recordCount - nextRecord;
                bufferedRecords = Math.min(bufferedRecords, runChunkRecords);
                if(bufferedRecords < 1)
                {
                    return;
                }

                // The file is reopened and closed on each load, so no handle stays open between
                // chunks.
                file = new RandomAccessFile(path, readMode);
                file.seek((long)nextRecord * bytesPerRecord);
                file.read(buffer.array(), 0, bufferedRecords * bytesPerRecord);
                file.close();
                nextRecord += bufferedRecords;
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
                // A failed read counts as an empty reader, so the merge drops it, and the final
                // count check then reports the shortfall.
                this.bufferedRecords = 0;
            }
        }

        private static final String readMode = "";
    }

    /**
     * Holds the merge destination and its write buffer. index counts the records filled since the
     * last flush.
     */
    protected class MergeOutput
    {
        public MergeOutput()
        {
        }

        public String path; //filename
        public RandomAccessFile file; //stream to write to
        public int records;
        public ByteBuffer buffer; //buffer full of records to write
        public int index; //index into the buffer
    }

    public static void setGuard(int guard) { ExternalSortAction.guard = guard; }
    public static int getGuard() { return guard; }
    /**
     * Returns 96 when the static guard is 0, and 0 otherwise.
     */
    public static int guardValue() { if (getGuard()==0) return 96; return 0; }
    private static int guard = 0;
    private static final String[] messages;

    static {
        // Fills the 24-entry messages table from two packed strings. Each string is cut into
        // chunks, and the character right after a chunk gives the next chunk's length.
        String[] decoded = new String[24];
        int count = 0;
        setGuard(0);
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 22;
        int position = -1;
        int seed = 57;
        boolean secondPart = false;

        while (true) {
            position++;
            // The end of the substring is capped at the string length, so a last chunk longer than
            // the text that remains is shortened.
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();

            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                // Each character is XORed with seed ^ mask, where the mask repeats every 7
                // positions within the chunk.
                chars[k] = (char)(chars[k] ^ (seed ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            // position moves past the chunk. If it is still inside the string, the character there
            // sets the next chunk length.
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (secondPart) {
                break;
            }

            // continue with the second packed table
            packed = "";
            packedLength = "".length();
            // The second table starts with chunk length 4 and seed 43, and the loop breaks once
            // that table is used up.
            chunkLength = 4;
            position = -1;
            seed = 43;
            secondPart = true;
        }

        messages = decoded;
    }
}
