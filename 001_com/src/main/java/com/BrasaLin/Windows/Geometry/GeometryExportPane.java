/*
 * Builds a horizontal Swing split pane for one conversion: the left side holds four editable file
 * lists, and the right side holds an output path, a run button with progress and status, and six
 * result tabs. Pressing run loads three text tables. It joins the first and third tables and
 * matches the second against the third. Then it streams SEG-Y traces from the selected source
 * files into one output file, and keeps only the traces whose header keys find matching table
 * rows. Each run first sets the checkers, writers, scale fields and trace log, and the per-trace
 * methods read them, so those methods only work inside a run. Edits to the file lists are written
 * back to the loader's parameters as soon as they happen.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.GeometryMatcher;
import com.BrasaLin.Geometry.GeometryTableJoin;
import com.BrasaLin.Windows.ASCII.AsciiFile;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.TablePanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Registered as listener on every file list and as action listener on the browse and run buttons,
 * so one object receives both persistence events and user commands.
 */
public class GeometryExportPane extends JSplitPane implements GenericObjectListener.Listener, ActionListener {
    /**
     * Supplies the persisted parameters, the column-spec files used both for parsing and for
     * header writing, and the save call.
     */
    protected GeometryLoader loader;
    /**
     * Only sourcePanel allows multiple selection; the other three lists each feed one table.
     */
    protected FileListPanel sourcePanel, sourceTablePanel, auxPanel, shotPanel;
    protected TablePanel tablePanelA, tablePanelB, tablePanelC, indexPanel, matchPanel, resultPanel;
    protected LinearLayoutWidget leftLayout;
    protected LinearLayoutWidget rightLayout;
    protected JTextField pathField = new JTextField("");
    protected JButton browseButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton runButton = new JButton(STRINGS[32]);
    protected JLabel statusLabel = new JLabel(STRINGS[17]);
    protected JLabel summaryLabel = new JLabel(STRINGS[42]);
    public String statusText = "";
    /**
     * Rebuilt on every run by loadTable; A and B supply the values written into trace headers, and
     * C is the table both checkers compare them against.
     */
    protected Table_Abstract tableA, tableB, tableC;
    protected GeometryTableJoin indexChecker;
    protected GeometryMatcher matchChecker;
    /**
     * Map each existing input path to a 1-based file number, the same number loadTable stores in
     * the table's file column.
     */
    protected HashMap_Integers<String> fileIndexA = new HashMap_Integers<>();
    protected HashMap_Integers<String> fileIndexB = new HashMap_Integers<>();
    protected HashMap_Integers<String> fileIndexC = new HashMap_Integers<>();
    /**
     * Scale multiplies table values before they go into the header, and the short offset is
     * written at offsetPos bytes into each trace; applyScaleFactors sets both pairs, for example
     * factor 2 gives scale 100.0 and offset -100.
     */
    protected double scaleA = 1.0;
    protected short offsetA = 0;
    /**
     * Byte offsets from the start of the trace header, 0-based (70 is the 71st byte), unlike
     * ColumnSpec positions which are 1-based.
     */
    protected int offsetPosA = 70;
    protected double scaleB = 1.0;
    protected short offsetB = 0;
    protected int offsetPosB = 68;
    /**
     * Column specs that copyRowFields walks for each kept trace; bound to tableA and tableB at the
     * start of each run.
     */
    protected AsciiFile writerA = null;
    protected AsciiFile writerB = null;
    protected Table_Abstract resultTable;
    /**
     * Column indexes into resultTable, assigned when the run creates it and used by processTrace
     * when logging misses.
     */
    protected int fileNameColumn, traceNumberColumn, inlineColumn, crosslineColumn;
    /**
     * Set by runConversion before each file and each trace so processTrace can log where a miss
     * came from; the log stores the trace index plus one.
     */
    protected String currentFileName = "";
    protected int currentTraceIndex = 0;
    /**
     * missingCount is the sum of the two reasons for rejection, A for no join group and B for no
     * match; all three are reset just before the trace loop.
     */
    protected int missingCount = 0;
    protected int missingCountA = 0;
    protected int missingCountB = 0;
    private static final String[] STRINGS;

    // Decodes the string table: two packed sections of chunks, each chunk's length
    // stored in the character before it, XOR-ed with a section key and a position mask.
    static {
        // Holds at most 48 strings; the two sections together must not yield more chunks than
        // that.
        String[] decoded = new String[48];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '$';
        int position = -1;
        int sectionKey = 39;
        boolean lastSection = false;
        while (true) {
            position++;
            // The pre-increment at the loop top steps over the length character, and Math.min
            // clips a final chunk that runs past the end of the section.
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                // The mask cycles with a period of 7 over each chunk's own indices, so it restarts
                // at 15 for every chunk.
                chars[index] = (char) (chars[index] ^ (sectionKey ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // Another chunk follows only while characters remain; otherwise the first section
            // hands over to the second, and the end of the second stops the loop.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastSection) {
                break;
            }
            // Switches to the second section with its own first chunk length and section key.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0013';
            position = -1;
            sectionKey = 126;
            lastSection = true;
        }
        STRINGS = decoded;
    }

    /**
     * The left layout is filled before the right one. Any exception goes to ExceptionMonitor and
     * leaves the pane partly built rather than failing the caller.
     */
    public GeometryExportPane(GeometryLoader loader) {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            this.loader = loader;
            leftLayout = LinearLayoutWidget.vert(3, null);
            rightLayout = LinearLayoutWidget.vert(3, null);
            buildSourcePanels();
            buildResultTabs();
            setLeftComponent(leftLayout);
            setRightComponent(rightLayout);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Lays out the output path row with its browse button, a grid pairing the run button with the
     * progress bar above the two labels, and six empty table tabs in the order A, B, C, join
     * result, match result, trace log.
     */
    protected void buildResultTabs() {
        try {
            LinearLayoutWidget vertical = rightLayout.createVertical(3, STRINGS[34], 0);
            vertical.createLabel(STRINGS[21], 2, 0);
            LinearLayoutWidget textboxRow = vertical.createHorizontal(0, null, 0);
            textboxRow.addComponent(new JLabel(STRINGS[7]), 0);
            textboxRow.addComponent(pathField, 10);
            browseButton = textboxRow.createButton(STRINGS[20], this, 0);
            // Pre-fills the output path from the stored parameters; an absent entry gives an empty
            // field.
            String fileName = loader.getParameters().string_get(STRINGS[44], "");
            pathField.setText(fileName);
            GridLayoutWidget grid = vertical.createGridLayoutWidget(0, 0);
            grid.addSimple(0, runButton, progressBar);
            grid.addSimple(1, new JLabel(" "), statusLabel);
            grid.addSimple(2, new JLabel(" "), summaryLabel);
            runButton.addActionListener(this);
            JTabbedPane tabs = new JTabbedPane();
            tablePanelA = new TablePanel();
            tablePanelB = new TablePanel();
            tablePanelC = new TablePanel();
            indexPanel = new TablePanel();
            matchPanel = new TablePanel();
            resultPanel = new TablePanel();
            tabs.addTab(STRINGS[35], tablePanelA);
            tabs.addTab(STRINGS[23], tablePanelB);
            tabs.addTab(STRINGS[37], tablePanelC);
            tabs.addTab(STRINGS[39], indexPanel);
            tabs.addTab(STRINGS[5], matchPanel);
            tabs.addTab(STRINGS[25], resultPanel);
            rightLayout.addComponent(tabs, 11);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Creates four file-list tabs, fills each from its stored string list without firing a change,
     * and subscribes this pane so later edits call handleGenericObjectListener.
     */
    protected void buildSourcePanels() {
        try {
            JTabbedPane tabs = new JTabbedPane();
            sourcePanel = new FileListPanel(STRINGS[3]);
            sourcePanel.getListener().addListener(this);
            sourcePanel.multipleSelection = true;
            sourcePanel.readOnly = false;
            ArrayList<String> files = loader.getParameters().stringList_get(STRINGS[45]);
            sourcePanel.setFiles(files, false);
            tabs.addTab(STRINGS[14], sourcePanel);
            sourceTablePanel = new FileListPanel(STRINGS[31]);
            sourceTablePanel.getListener().addListener(this);
            sourceTablePanel.multipleSelection = false;
            sourceTablePanel.readOnly = false;
            files = loader.getParameters().stringList_get(STRINGS[22]);
            sourceTablePanel.setFiles(files, false);
            tabs.addTab(STRINGS[19], sourceTablePanel);
            auxPanel = new FileListPanel(STRINGS[6]);
            auxPanel.getListener().addListener(this);
            auxPanel.multipleSelection = false;
            auxPanel.readOnly = false;
            files = loader.getParameters().stringList_get(STRINGS[46]);
            auxPanel.setFiles(files, false);
            tabs.addTab(STRINGS[29], auxPanel);
            shotPanel = new FileListPanel(STRINGS[4]);
            shotPanel.getListener().addListener(this);
            shotPanel.multipleSelection = false;
            shotPanel.readOnly = false;
            files = loader.getParameters().stringList_get(STRINGS[38]);
            shotPanel.setFiles(files, false);
            tabs.addTab(STRINGS[40], shotPanel);
            leftLayout.addComponent(tabs, 10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Ignores sender and value and rewrites all four lists on every change, so the saved
     * parameters always mirror the current panels.
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object value) {
        try {
            loader.getParameters().stringList_put(STRINGS[8], sourcePanel.getFiles());
            loader.getParameters().stringList_put(STRINGS[27], sourceTablePanel.getFiles());
            loader.getParameters().stringList_put(STRINGS[2], auxPanel.getFiles());
            loader.getParameters().stringList_put(STRINGS[18], shotPanel.getFiles());
            loader.saveParameters();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == browseButton) {
                // A null result, as when the chooser is dismissed, leaves the path field
                // unchanged.
                String fileName = Tools_Chooser.getSaveFileName(STRINGS[9]);
                try {
                    if (fileName != null) {
                        pathField.setText(fileName);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            if (event.getSource() == runButton) {
                runConversion();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Creates an in-memory table whose columns come from the loader's AsciiFile spec, plus int
     * columns for file number and line number. It parses every line beginning with recordPrefix
     * from each existing path. runConversion passes "", and startsWith("") is true, so every line
     * is parsed there. Paths that do not exist are skipped and use up no file number: for paths
     * [missing, x, y], x gets 1 and y gets 2. Any exception is reported and null is returned.
     */
    protected Table_Abstract loadTable(String name, String pathsKey, String recordPrefix, HashMap_Integers<String> fileIndex) {
        // When this flag is false, the first path makes the method return the table without
        // reading any file.
        boolean loadTables = GeometryTabs.isSuppressed();
        try {
            Table_Abstract table = new Table_Memory();
            table.setName(name);
            AsciiFile file = loader.getFile(name);
            file.setTable(table);
            int fileNameColumn = table.column_append(STRINGS[24], DataType.Int);
            int lineColumn = table.column_append(STRINGS[13], DataType.Int);
            ArrayList<String> paths = loader.getParameters().stringList_get(pathsKey);
            int fileIndexValue = 1;
            for (String path : paths) {
                try {
                    if (!loadTables) {
                        return table;
                    }
                    try {
                        if (Tools_FileSystem.exists_file(path)) {
                            fileIndex.put(path, fileIndexValue);
                            new File(path);
                            BufferedReader fileReaderStream = new BufferedReader(new FileReader(path));
                            // Line numbers are 1-based and count every line read, not only parsed
                            // ones, so they point back into the source file.
                            int lineIndexValue = 1;
                            String line = fileReaderStream.readLine();
                            while (line != null) {
                                boolean match = line.startsWith(recordPrefix);
                                if (!loadTables) {
                                    break;
                                }
                                if (match) {
                                    // Relies on parseLine appending one row; row_count() - 1 is
                                    // then that new row, which receives the file and line numbers.
                                    file.parseLine(table, line, 0);
                                    int rowIndex = table.row_count();
                                    table.putInt(rowIndex - 1, fileNameColumn, fileIndexValue);
                                    table.putInt(rowIndex - 1, lineColumn, lineIndexValue);
                                }
                                line = fileReaderStream.readLine();
                                ++lineIndexValue;
                                if (!loadTables) {
                                    break;
                                }
                            }
                            fileReaderStream.close();
                            // Incremented only after a file was opened and read, which keeps the
                            // numbers stored in fileIndex and in the table in step.
                            ++fileIndexValue;
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                } catch (Exception e) {
                    throw e;
                }
                if (!loadTables) {
                    break;
                }
            }
            // Prints the table name and its final row count through the format string.
            System.out.println(String.format(STRINGS[47], name, table.row_count()));
            return table;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Turns stored factor settings into scale and offset pairs: 1, 2 and 3 give 10, 100 and 1000
     * with offsets -10, -100 and -1000, and any other value gives 1.0 and 0. Each scale is reset
     * before the checks so a previous run's factor cannot survive a change back to 0.
     */
    protected void applyScaleFactors() {
        try {
            int suppressFactorA = loader.getParameters().int_get(STRINGS[30], 0);
            int suppressFactorB = loader.getParameters().int_get(STRINGS[1], 0);
            try {
                scaleB = 1.0;
                offsetB = 0;
                if (suppressFactorB == 1) {
                    scaleB = 10.0;
                    offsetB = -10;
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                if (suppressFactorB == 2) {
                    scaleB = 100.0;
                    offsetB = -100;
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                if (suppressFactorB == 3) {
                    scaleB = 1000.0;
                    offsetB = -1000;
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                scaleA = 1.0;
                offsetA = 0;
                if (suppressFactorA == 1) {
                    scaleA = 10.0;
                    offsetA = -10;
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                if (suppressFactorA == 2) {
                    scaleA = 100.0;
                    offsetA = -100;
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                if (suppressFactorA == 3) {
                    scaleA = 1000.0;
                    offsetA = -1000;
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Runs one conversion. It clears the tabs, stores the output path, loads the three tables,
     * then runs the join and the match and stops with a red status if either fails. After that it
     * opens the output, copies kept traces chunk by chunk, and shows the miss log and a summary.
     */
    protected void runConversion() {
        // When this flag is true the method returns during the first source-file scan, before any
        // output is opened.
        boolean trackKeys = GeometryTabs.isActive();
        try {
            statusLabel.setText(" ");
            summaryLabel.setText(" ");
            // Clears all six tabs first so results of an earlier run are never shown beside a
            // failed new one.
            tablePanelA.getTable().setModel(new DefaultTableModel());
            tablePanelB.getTable().setModel(new DefaultTableModel());
            tablePanelC.getTable().setModel(new DefaultTableModel());
            indexPanel.getTable().setModel(new DefaultTableModel());
            matchPanel.getTable().setModel(new DefaultTableModel());
            resultPanel.getTable().setModel(new DefaultTableModel());
            String outPath = pathField.getText();
            loader.getParameters().string_put(STRINGS[15], outPath);
            loader.saveParameters();
            // The three tables come from the same stored lists that the second, third and fourth
            // file tabs edit.
            tableA = loadTable(GeometryLoader.MAIN_TABLE, STRINGS[22], "", fileIndexA);
            tableB = loadTable(GeometryLoader.SECONDARY_TABLE, STRINGS[46], "", fileIndexB);
            tableC = loadTable(GeometryLoader.DETAIL_TABLE, STRINGS[38], "", fileIndexC);
            tablePanelA.getTable().setModel(new TableModelAdapter(tableA));
            tablePanelB.getTable().setModel(new TableModelAdapter(tableB));
            tablePanelC.getTable().setModel(new TableModelAdapter(tableC));
            // Join results are displayed even on failure; the match step runs only when the join
            // reports success.
            indexChecker = new GeometryTableJoin(tableA, tableC, fileIndexA);
            indexPanel.getTable().setModel(new TableModelAdapter(indexChecker.getResultTable()));
            if (!indexChecker.isLoaded()) {
                statusLabel.setText(STRINGS[10] + indexChecker.getErrorMessage());
                statusLabel.setForeground(Color.red);
            } else {
                matchChecker = new GeometryMatcher(tableB, tableC, fileIndexB);
                matchPanel.getTable().setModel(new TableModelAdapter(matchChecker.getResultTable()));
                if (!matchChecker.isLoaded()) {
                    statusLabel.setText(STRINGS[16] + matchChecker.getErrorMessage());
                    statusLabel.setForeground(Color.red);
                } else {
                    // Four-column miss log filled by processTrace, one row per rejected trace, up
                    // to 10000 rows.
                    resultTable = new Table_Memory();
                    resultTable.setName(STRINGS[33]);
                    inlineColumn = resultTable.column_append(STRINGS[28], DataType.Int);
                    crosslineColumn = resultTable.column_append(STRINGS[41], DataType.Int);
                    fileNameColumn = resultTable.column_append(STRINGS[43], DataType.Text);
                    traceNumberColumn = resultTable.column_append(STRINGS[11], DataType.Int);
                    // Must run before any trace is processed, since copyRowFields and processTrace
                    // read the scale and offset fields.
                    applyScaleFactors();
                    writerA = loader.getFile(STRINGS[19]);
                    writerB = loader.getFile(STRINGS[29]);
                    // Binding each writer to its table lets copyRowFields resolve
                    // ColumnSpec.sourceColumn against that table.
                    writerA.bindTable(tableA);
                    writerB.bindTable(tableB);
                    ArrayList<String> files = loader.getParameters().stringList_get(STRINGS[45]);
                    ArrayList<Segy> batchFiles = new ArrayList<>();
                    int traceCount = 0;
                    // Files that fail isFileOK are dropped here and play no further part. The
                    // trace counts of accepted files are summed to set the progress bar maximum.
                    for (String file : files) {
                        Segy segy = new Segy();
                        try {
                            segy.setFileName(file);
                            if (trackKeys) {
                                return;
                            }
                            if (segy.isFileOK()) {
                                batchFiles.add(segy);
                                traceCount = (int) (traceCount + segy.traceCount());
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                        if (trackKeys) {
                            break;
                        }
                    }
                    // setLength(0) below truncates an existing file so a shorter run cannot leave
                    // stale trace bytes at the end.
                    RandomAccessFile outputFileStream = new RandomAccessFile(outPath, STRINGS[26]);
                    if (outputFileStream == null) {
                        return;
                    }
                    outputFileStream.setLength(0);
                    int samples = 0;
                    int traceBytes = 0;
                    // A placeholder; the first accepted file replaces it with a buffer sized for a
                    // full chunk.
                    ByteBuffer traceDataBuffer = ByteBuffer_Shared.buffer(0,  111);
                    ByteBuffer outputBuffer = null;
                    // Traces are read and written 2000 at a time, so both buffers hold traceBytes
                    // * 2000 bytes; for 4-byte samples and 1000 samples per trace, traceBytes is
                    // 4240 and each buffer is 8,480,000 bytes.
                    int txChunkSize = 2000;
                    byte[] traceData = null;
                    byte[] outputData = null;
                    // Cleared after the first file whether or not any traces were kept, so only
                    // the first file's headers reach the output.
                    boolean writeHeader = true;
                    int traceReadCount = 0;
                    progressBar.setMaximum(traceCount);
                    progressBar.setMinimum(0);
                    progressBar.setValue(0);
                    progressBar.paintImmediately(0, 0, 400, 30);
                    missingCountA = 0;
                    missingCount = 0;
                    missingCountB = 0;
                    int totalTraceWriteCount = 0;
                    int traceWriteCount = 0;
                    for (Segy segy : batchFiles) {
                        boolean samePage = true;
                        try {
                            if (trackKeys) {
                                break;
                            }
                            // The first file supplies the output headers and the trace size;
                            // later files with another trace size are skipped.
                            if (writeHeader) {
                                byte[] textHeader = segy.ebcdicBytes();
                                byte[] binaryHeader = segy.headerBytes();
                                // Writes the 3200-byte text header and the 400-byte binary header
                                // once, at the start of the output.
                                outputFileStream.write(textHeader, 0, 3200);
                                outputFileStream.write(binaryHeader, 0, 400);
                                samples = segy.samplesPerTrace();
                                traceBytes = segy.bytesPerTrace();
                                int outputBufferSize = traceBytes * txChunkSize;
                                traceDataBuffer = ByteBuffer_Shared.buffer(0,  outputBufferSize);
                                // Both buffers use the byte order from the first file's binary
                                // header, so header ints and shorts are read and written in that
                                // file's order.
                                traceDataBuffer.order(segy.binaryHeader().b);
                                traceData = traceDataBuffer.array();
                                outputBuffer = ByteBuffer.allocate(outputBufferSize);
                                outputBuffer.order(segy.binaryHeader().b);
                                outputData = outputBuffer.array();
                            } else if (segy.bytesPerTrace() != traceBytes) {
                                samePage = false;
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                        if (samePage) {
                            currentFileName = segy.fileName();
                            // Reading 3600 bytes moves the stream past the two file headers so the
                            // next read starts at the first trace; these bytes are overwritten by
                            // the first chunk read.
                            RandomAccessFile inputFileStream = new RandomAccessFile(segy.fileName(), STRINGS[36]);
                            inputFileStream.read(traceDataBuffer.array(), 0, 3600);
                            int traceIndex = 0;
                            // The chunk end is clamped to the last trace: with 4500 traces the
                            // chunks are 0-1999, 2000-3999 and 4000-4499, the last holding 500
                            // traces.
                            while (traceIndex < segy.traceCount()) {
                                int endTrace = traceIndex + txChunkSize - 1;
                                endTrace = Math.min(endTrace, (int) segy.traceCount() - 1);
                                int batchTraceCount = endTrace - traceIndex + 1;
                                traceReadCount += batchTraceCount;
                                int batchBytes = batchTraceCount * traceBytes;
                                inputFileStream.read(traceDataBuffer.array(), 0, batchBytes);
                                int outputIndex = 0;
                                if (trackKeys) {
                                    break;
                                }
                                int localIndex = 0;
                                while (localIndex < batchTraceCount) {
                                    ++totalTraceWriteCount;
                                    currentTraceIndex = localIndex + traceIndex;
                                    int traceOffset = localIndex * traceBytes;
                                    // Reads the two 4-byte keys at offsets 8 and 12 of the trace
                                    // header before processTrace rewrites any header bytes.
                                    int inline = traceDataBuffer.getInt(traceOffset + 8);
                                    int crossline = traceDataBuffer.getInt(traceOffset + 12);
                                    boolean keepTrace = false;
                                    try {
                                        // processTrace edits the header in traceDataBuffer in
                                        // place and returns false for unmatched traces, which are
                                        // then left out of the output.
                                        keepTrace = processTrace(inline, crossline, traceDataBuffer, traceOffset);
                                        if (trackKeys) {
                                            break;
                                        }
                                        if (keepTrace) {
                                            // Kept traces are packed one after another in
                                            // outputData, so gaps left by rejected traces vanish
                                            // from the output.
                                            int srcOff = traceOffset;
                                            int dstOff = outputIndex * traceBytes;
                                            for (int idx = 0; idx < traceBytes; ++idx) {
                                                outputData[dstOff + idx] = traceData[srcOff + idx];
                                                if (trackKeys) {
                                                    break;
                                                }
                                            }
                                            ++traceWriteCount;
                                            ++outputIndex;
                                        }
                                    } catch (Exception e) {
                                        throw e;
                                    }
                                    ++localIndex;
                                    if (trackKeys) {
                                        break;
                                    }
                                }
                                progressBar.setValue(traceReadCount);
                                progressBar.paintImmediately(0, 0, 400, 30);
                                // Advances by a whole chunk even after the short last one; the
                                // loop condition then ends it.
                                traceIndex += txChunkSize;
                                try {
                                    if (outputIndex > 0) {
                                        // Writes only the kept traces of this chunk, outputIndex *
                                        // traceBytes bytes; a chunk with none writes nothing.
                                        outputFileStream.write(outputBuffer.array(), 0, outputIndex * traceBytes);
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }
                                if (trackKeys) {
                                    break;
                                }
                            }
                            inputFileStream.close();
                        }
                        writeHeader = false;
                        if (trackKeys) {
                            break;
                        }
                    }
                    outputFileStream.close();
                    progressBar.setValue(0);
                    progressBar.paintImmediately(0, 0, 400, 30);
                    // Shows the miss log even when it is empty.
                    resultPanel.getTable().setModel(new TableModelAdapter(resultTable));
                    // The first count is every trace examined and the second is every trace
                    // written.
                    String summary = String.format(STRINGS[0], totalTraceWriteCount, traceWriteCount);
                    String logSummary = "";
                    summaryLabel.setForeground(Color.blue);
                    // Any miss turns the summary red and appends the per-reason counts.
                    if (missingCount >= 1) {
                        logSummary = String.format(STRINGS[12], missingCountA, missingCountB);
                        summaryLabel.setForeground(Color.red);
                    }
                    summaryLabel.setText(summary + logSummary);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * For each column spec with a non-negative source column, reads the value from the given table
     * row and writes it at the spec's 1-based header position (position - 1 bytes into the trace).
     * Short, Float and Int are the only types handled. When both scale flags are set the scaleB
     * value wins, because it is computed second. A Short value outside 16 bits wraps: 40000
     * becomes -25536. The method returns false after reporting an exception.
     */
    protected boolean copyRowFields(AsciiFile writer, Table_Abstract source, int rowIndex, ByteBuffer traceDataBuffer, int traceOffset) {
        boolean trackKeys = GeometryTabs.isSuppressed();
        try {
            for (AsciiFile.ColumnSpec columnSpec : writer.getColumns()) {
                try {
                    int sourceIndex = columnSpec.sourceColumn;
                    if (!trackKeys) {
                        return (sourceIndex & 1) != 0;
                    }
                    try {
                        if (sourceIndex >= 0) {
                            if (columnSpec.dataType == DataType.Short) {
                                short value = (short) source.getInt(rowIndex, columnSpec.sourceColumn);
                                if (columnSpec.useScaleA) {
                                    // Truncates toward zero: with scaleA 100.0, a value of 12.345
                                    // becomes 1234.
                                    value = (short) (int) (scaleA * source.getDouble(rowIndex, columnSpec.sourceColumn));
                                }
                                if (columnSpec.useScaleB) {
                                    value = (short) (int) (scaleB * source.getDouble(rowIndex, columnSpec.sourceColumn));
                                }
                                traceDataBuffer.putShort(traceOffset + columnSpec.position - 1, value);
                            }
                            if (columnSpec.dataType == DataType.Float) {
                                float value = source.getFloat(rowIndex, columnSpec.sourceColumn);
                                if (columnSpec.useScaleA) {
                                    value = (float) (scaleA * source.getDouble(rowIndex, columnSpec.sourceColumn));
                                }
                                if (columnSpec.useScaleB) {
                                    value = (float) (scaleB * source.getDouble(rowIndex, columnSpec.sourceColumn));
                                }
                                traceDataBuffer.putFloat(traceOffset + columnSpec.position - 1, value);
                            }
                            if (columnSpec.dataType == DataType.Int) {
                                int value = source.getInt(rowIndex, columnSpec.sourceColumn);
                                if (columnSpec.useScaleA) {
                                    value = (int) (scaleA * source.getDouble(rowIndex, columnSpec.sourceColumn));
                                }
                                if (columnSpec.useScaleB) {
                                    value = (int) (scaleB * source.getDouble(rowIndex, columnSpec.sourceColumn));
                                }
                                traceDataBuffer.putInt(traceOffset + columnSpec.position - 1, value);
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                } catch (Exception e) {
                    throw e;
                }
                if (!trackKeys) {
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    // Fills the trace header from the matching table rows; traces without a match
    // are logged (at most 10000 rows) and rejected.
    protected boolean processTrace(int inline, int crossline, ByteBuffer traceDataBuffer, int traceOffset) {
        try {
            try {
                // Rejection reason A: the first key has no group in the join result; the trace is
                // counted and, while the log holds fewer than 10000 rows, logged.
                if (!indexChecker.getGroups().containsKey(inline)) {
                    ++missingCount;
                    ++missingCountA;
                    // The cap bounds the log size only; the miss counters keep counting beyond it.
                    if (resultTable.row_count() < 10000) {
                        int rowIndex = resultTable.row_increment();
                        resultTable.putString(rowIndex, fileNameColumn, currentFileName);
                        resultTable.putInt(rowIndex, traceNumberColumn, currentTraceIndex + 1);
                        resultTable.putInt(rowIndex, inlineColumn, inline);
                        resultTable.putInt(rowIndex, crosslineColumn, crossline);
                    }
                    return false;
                }
            } catch (Exception e) {
                throw e;
            }
            GeometryTableJoin.GeometryGroup group = (GeometryTableJoin.GeometryGroup) indexChecker.getGroups().get(inline);
            // Searches only the tableB rows belonging to the key's group for the second key, and
            // returns a negative value when none matches.
            int matchRow = matchChecker.match(group.rows, crossline);
            try {
                if (matchRow < 0) {
                    ++missingCount;
                    ++missingCountB;
                    if (resultTable.row_count() < 10000) {
                        int rowIndex = resultTable.row_increment();
                        resultTable.putString(rowIndex, fileNameColumn, currentFileName);
                        resultTable.putInt(rowIndex, traceNumberColumn, currentTraceIndex + 1);
                        resultTable.putInt(rowIndex, inlineColumn, inline);
                        resultTable.putInt(rowIndex, crosslineColumn, crossline);
                    }
                    return false;
                }
            } catch (Exception e) {
                throw e;
            }
            // tableA fields are written before tableB fields, so a position used by both ends up
            // with the tableB value.
            copyRowFields(writerA, tableA, group.rowIndex, traceDataBuffer, traceOffset);
            copyRowFields(writerB, tableB, matchRow, traceDataBuffer, traceOffset);
            // The two scale offsets are written last and overwrite any column spec that targets
            // the same bytes.
            traceDataBuffer.putShort(traceOffset + offsetPosA, offsetA);
            traceDataBuffer.putShort(traceOffset + offsetPosB, offsetB);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
}
