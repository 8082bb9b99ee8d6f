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
import com.BrasaLin.Geometry.GeometryTableBuilder;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.GeometryTableBuilder;
import com.BrasaLin.Windows.ASCII.AsciiValue;
import com.BrasaLin.Windows.Shared.TablePanel;
import com.BrasaLin.Windows.Shared.FileListPanel;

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
 * Panel that writes geometry from ASCII tables into the trace headers of SEGY files.
 */
public class GeometryImportPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
    protected GeometryLoader project;
    protected FileListPanel segyTab;
    protected FileListPanel sourceTab;
    protected FileListPanel receiverTab;
    protected FileListPanel traceTab;
    protected TablePanel sourceTableView;
    protected TablePanel receiverTableView;
    protected TablePanel traceTableView;
    protected TablePanel geometryTableView;
    protected TablePanel binningTableView;
    protected TablePanel outputTableView;
    protected LinearLayoutWidget leftPanel;
    protected LinearLayoutWidget rightPanel;
    protected JTextField outputPathField = new JTextField("");
    protected JButton browseButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton runButton = new JButton(STRINGS[35]);
    protected JLabel statusLabel = new JLabel(STRINGS[20]);
    protected JLabel summaryLabel = new JLabel(STRINGS[28]);

    public String message = "";
    protected Table_Abstract sourceTableData;
    protected Table_Abstract receiverTableData;
    protected Table_Abstract traceTableData;
    protected GeometryTableBuilder geometry;
    protected GeometryTableBuilder binning;
    protected HashMap_Integers<String> sourceIndexMap = new HashMap_Integers<>();
    protected HashMap_Integers<String> receiverIndexMap = new HashMap_Integers<>();
    protected HashMap_Integers<String> traceIndexMap = new HashMap_Integers<>();
    protected double elevationScale = 1.0;
    protected short elevationOffset = 0;
    protected int elevationByteOffset = 68;
    protected double coordinateScale = 1.0;
    protected short coordinateOffset = 0;
    protected int coordinateByteOffset = 70;
    protected AsciiValue sourceFormat = null;
    protected AsciiValue receiverFormat = null;
    protected Table_Abstract outputTable;
    protected int fileNameColumn;
    protected int traceNumberColumn;
    protected int firstIndexColumn;
    protected int secondIndexColumn;
    protected String currentFile = "";
    protected int traceIndex = 0;
    protected int missingCount = 0;
    protected int missingSourceCount = 0;
    protected int missingReceiverCount = 0;

    private static final String[] STRINGS;

    static
    {
        // Decodes the text used by this panel from the packed string data.
        String[] decoded = new String[48];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0013';
        int position = -1;
        int key = 125;
        boolean lastBlock = false;
        while (true)
        {
            position++;
            char[] chars = data.substring(position, Math.min(position + partLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0004';
            position = -1;
            key = 119;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    /**
     * Creates the panel containing the left and right windows for geometry import.
     * 
     * @param project The active geometry project.
     */
    public GeometryImportPanel(GeometryLoader project)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try
        {
            this.project = project;
            leftPanel = LinearLayoutWidget.vert(3, null);
            rightPanel = LinearLayoutWidget.vert(3, null);
            buildLeftPanel();
            buildRightPanel();
            setLeftComponent(leftPanel);
            setRightComponent(rightPanel);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Builds the controls in the right-hand panel.
     */
    protected void buildRightPanel()
    {
        try
        {
            // The right-hand panel contains the output path, run controls, status information, and a set of data table views for inspection. The output path default is loaded from project parameters.
            LinearLayoutWidget section = rightPanel.createVertical(3, STRINGS[11], 0);
            section.createLabel(STRINGS[42], 2, 0);
            LinearLayoutWidget row = section.createHorizontal(0, null, 0);
            row.addComponent(new JLabel(STRINGS[13]), 0);
            row.addComponent(outputPathField, 10);
            browseButton = row.createButton(STRINGS[37], this, 0);
            String outputPath = project.getParameters().string_get(STRINGS[45], "");
            outputPathField.setText(outputPath);
            GridLayoutWidget grid = section.createGridLayoutWidget(0, 0);
            grid.addSimple(0, runButton, progressBar);
            grid.addSimple(1, new JLabel(" "), statusLabel);
            grid.addSimple(2, new JLabel(" "), summaryLabel);
            runButton.addActionListener(this);
            JTabbedPane tabs = new JTabbedPane();
            sourceTableView = new TablePanel();
            receiverTableView = new TablePanel();
            traceTableView = new TablePanel();
            geometryTableView = new TablePanel();
            binningTableView = new TablePanel();
            outputTableView = new TablePanel();
            tabs.addTab(STRINGS[46], sourceTableView);
            tabs.addTab(STRINGS[18], receiverTableView);
            tabs.addTab(STRINGS[14], traceTableView);
            tabs.addTab(STRINGS[24], geometryTableView);
            tabs.addTab(STRINGS[7], binningTableView);
            tabs.addTab(STRINGS[41], outputTableView);
            rightPanel.addComponent(tabs, 11);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Builds the controls in the left-hand panel.
     */
    protected void buildLeftPanel()
    {
        try
        {
            // The left-hand panel contains tabs that list SEGY input files and the ASCII file locations for sources, receivers, and trace index information. Each tab retrieves its list of paths from project parameters.
            JTabbedPane tabs = new JTabbedPane();
            segyTab = new FileListPanel(STRINGS[33]);
            segyTab.getListener().addListener(this);
            segyTab.multiSelect = true;
            segyTab.editable = false;
            ArrayList<String> items = project.getParameters().stringList_get(STRINGS[15]);
            segyTab.setItems(items, false);
            tabs.addTab(STRINGS[44], segyTab);
            sourceTab = new FileListPanel(STRINGS[47]);
            sourceTab.getListener().addListener(this);
            sourceTab.multiSelect = false;
            sourceTab.editable = false;
            items = project.getParameters().stringList_get(STRINGS[36]);
            sourceTab.setItems(items, false);
            tabs.addTab(STRINGS[34], sourceTab);
            receiverTab = new FileListPanel(STRINGS[4]);
            receiverTab.getListener().addListener(this);
            receiverTab.multiSelect = false;
            receiverTab.editable = false;
            items = project.getParameters().stringList_get(STRINGS[0]);
            receiverTab.setItems(items, false);
            tabs.addTab(STRINGS[2], receiverTab);
            traceTab = new FileListPanel(STRINGS[10]);
            traceTab.getListener().addListener(this);
            traceTab.multiSelect = false;
            traceTab.editable = false;
            items = project.getParameters().stringList_get(STRINGS[8]);
            traceTab.setItems(items, false);
            tabs.addTab(STRINGS[22], traceTab);
            leftPanel.addComponent(tabs, 10);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Handles changes in the state of list controls.
     *
     * @param source The object that changed.
     * @param detail Additional information describing the change.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object detail)
    {
        try
        {
            project.getParameters().stringList_put(STRINGS[5], segyTab.getItems());
            project.getParameters().stringList_put(STRINGS[30], sourceTab.getItems());
            project.getParameters().stringList_put(STRINGS[1], receiverTab.getItems());
            project.getParameters().stringList_put(STRINGS[31], traceTab.getItems());
            project.save();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Handles button actions on the import panel.
     *
     * @param event The action event raised by the user interface.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == browseButton)
            {
                // Select output SEGY file to write results.
                String fileName = Tools_Chooser.getSaveFileName(STRINGS[21]);
                if (fileName != null)
                {
                    outputPathField.setText(fileName);
                }
            }
            if (event.getSource() == runButton)
            {
                runProcessing();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Loads a geometry ASCII table from one or more files using the configured ASCII format.
     *
     * @param name The table name, also used to look up its ASCII format and in the log message.
     * @param listKey The parameter key containing file paths.
     * @param prefix The line prefix that identifies data rows to import.
     * @param indexMap The map populated with file-order index values.
     * @return The loaded table, or <b>null</b> if an exception occurred.
     */
    protected Table_Abstract loadTable(String name, String listKey, String prefix, HashMap_Integers<String> indexMap)
    {
        try
        {
            // Read each configured ASCII table and append rows to a single memory table, while recording file order and source line numbers.
            Table_Abstract result = new Table_Memory();
            result.setName(name);
            AsciiValue format = project.getAsciiFile(name);
            format.addColumns(result);
            int fileIndexColumn = result.column_append(STRINGS[6], DataType.Int);
            int lineNumberColumn = result.column_append(STRINGS[19], DataType.Int);
            ArrayList<String> files = project.getParameters().stringList_get(listKey);
            int fileIndex = 1;
            for (String fileName : files)
            {
                if (Tools_FileSystem.exists_file(fileName))
                {
                    indexMap.put(fileName, fileIndex);
                    File f = new File(fileName);
                    BufferedReader reader = new BufferedReader(new FileReader(fileName));
                    int lineNumber = 1;
                    String line = reader.readLine();
                    while (line != null)
                    {
                        if (line.startsWith(prefix))
                        {
                            format.parseLine(result, line, 0);
                            int rowIndex = result.row_count() - 1;
                            result.putInt(rowIndex, fileIndexColumn, fileIndex);
                            result.putInt(rowIndex, lineNumberColumn, lineNumber);
                        }
                        line = reader.readLine();
                        lineNumber += 1;
                    }
                    reader.close();
                    fileIndex += 1;
                }
            }
            System.out.println(String.format(STRINGS[17], name, result.row_count()));
            return result;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Applies selected elevation and coordinate scale conventions.
     */
    protected void applyScaleFactors()
    {
        try
        {
            int elevationIndex = project.getParameters().int_get(STRINGS[23], 0);
            int coordinateIndex = project.getParameters().int_get(STRINGS[27], 0);
            coordinateScale = 1.0;
            coordinateOffset = 0;
            if (coordinateIndex == 1)
            {
                coordinateScale = 10.0;
                coordinateOffset = -10;
            }
            if (coordinateIndex == 2)
            {
                coordinateScale = 100.0;
                coordinateOffset = -100;
            }
            if (coordinateIndex == 3)
            {
                coordinateScale = 1000.0;
                coordinateOffset = -1000;
            }
            elevationScale = 1.0;
            elevationOffset = 0;
            if (elevationIndex == 1)
            {
                elevationScale = 10.0;
                elevationOffset = -10;
            }
            if (elevationIndex == 2)
            {
                elevationScale = 100.0;
                elevationOffset = -100;
            }
            if (elevationIndex == 3)
            {
                elevationScale = 1000.0;
                elevationOffset = -1000;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Runs the configured geometry import process.
     */
    protected void runProcessing()
    {
        try
        {
            statusLabel.setText(" ");
            summaryLabel.setText(" ");
            sourceTableView.getTable().setModel(new DefaultTableModel());
            receiverTableView.getTable().setModel(new DefaultTableModel());
            traceTableView.getTable().setModel(new DefaultTableModel());
            geometryTableView.getTable().setModel(new DefaultTableModel());
            binningTableView.getTable().setModel(new DefaultTableModel());
            outputTableView.getTable().setModel(new DefaultTableModel());

            // Persist the output path, load all configured input tables, and build geometry and binning review tables before executing the binary SEGY rewrite.
            String outputPath = outputPathField.getText();
            project.getParameters().string_put(STRINGS[32], outputPath);
            project.save();
            sourceTableData = loadTable(GeometryLoader.firstPublicString, STRINGS[30], "", sourceIndexMap);
            receiverTableData = loadTable(GeometryLoader.secondPublicString, STRINGS[1], "", receiverIndexMap);
            traceTableData = loadTable(GeometryLoader.thirdPublicString, STRINGS[31], "", traceIndexMap);
            sourceTableView.getTable().setModel(new TableModelAdapter(sourceTableData));
            receiverTableView.getTable().setModel(new TableModelAdapter(receiverTableData));
            traceTableView.getTable().setModel(new TableModelAdapter(traceTableData));
            geometry = new GeometryTableBuilder(sourceTableData, traceTableData, sourceIndexMap);
            geometryTableView.getTable().setModel(new TableModelAdapter(geometry.getResultTable()));
            if (!geometry.isLoaded())
            {
                statusLabel.setText(STRINGS[25] + geometry.getErrorMessage());
                statusLabel.setForeground(Color.red);
                return;
            }
            binning = new GeometryTableBuilder(receiverTableData, traceTableData, receiverIndexMap);
            binningTableView.getTable().setModel(new TableModelAdapter(binning.getResultTable()));
            if (!binning.isLoaded())
            {
                statusLabel.setText(STRINGS[16] + binning.getErrorMessage());
                statusLabel.setForeground(Color.red);
                return;
            }

            // Create the output table for missing geometry records and bind ASCII parsers used to encode source and receiver header words.
            outputTable = new Table_Memory();
            outputTable.setName(STRINGS[3]);
            firstIndexColumn = outputTable.column_append(STRINGS[9], DataType.Int);
            secondIndexColumn = outputTable.column_append(STRINGS[40], DataType.Int);
            fileNameColumn = outputTable.column_append(STRINGS[38], DataType.Text);
            traceNumberColumn = outputTable.column_append(STRINGS[26], DataType.Int);
            applyScaleFactors();
            sourceFormat = project.getAsciiFile(STRINGS[46]);
            receiverFormat = project.getAsciiFile(STRINGS[18]);
            sourceFormat.bindTable(sourceTableData);
            receiverFormat.bindTable(receiverTableData);

            // Open every SEGY input, count its traces for the progress bar, and create the output file.
            ArrayList<String> segyNames = project.getParameters().stringList_get(STRINGS[5]);
            ArrayList<Segy> segys = new ArrayList<>();
            int totalTraces = 0;
            for (String fileName : segyNames)
            {
                Segy segy = new Segy();
                segy.setFileName(fileName);
                if (segy.isFileOK())
                {
                    segys.add(segy);
                    totalTraces += segy.traceCount();
                }
            }
            RandomAccessFile output = new RandomAccessFile(outputPath, STRINGS[39]);
            if (output == null)
            {
                return;
            }
            output.setLength(0);
            int samplesPerTrace = 0;
            int bytesPerTrace = 0;
            ByteBuffer inputBuffer = ByteBuffer_Shared.buffer(0, 111);
            ByteBuffer outputBuffer = null;
            int blockSize = 2000;
            byte[] inputBytes = null;
            byte[] outputBytes = null;
            boolean firstFile = true;
            int tracesRead = 0;
            progressBar.setMaximum(totalTraces);
            progressBar.setMinimum(0);
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 30);
            missingSourceCount = 0;
            missingCount = 0;
            missingReceiverCount = 0;
            int scanned = 0;
            int written = 0;
            for (Segy segy : segys)
            {
                boolean matchedFormats = true;
                if (firstFile)
                {
                    // The first file supplies the textual and binary headers and the trace size.
                    byte[] ebcdic = segy.ebcdicBytes();
                    byte[] header = segy.headerBytes();
                    output.write(ebcdic, 0, 3200);
                    output.write(header, 0, 400);
                    samplesPerTrace = segy.samplesPerTrace();
                    bytesPerTrace = segy.bytesPerTrace();
                    int bytesPerBlock = bytesPerTrace * blockSize;
                    inputBuffer = ByteBuffer_Shared.buffer(0, bytesPerBlock);
                    inputBuffer.order(segy.binaryHeader().byteOrder);
                    inputBytes = inputBuffer.array();
                    outputBuffer = ByteBuffer.allocate(bytesPerBlock);
                    outputBuffer.order(segy.binaryHeader().byteOrder);
                    outputBytes = outputBuffer.array();
                }
                else if (segy.bytesPerTrace() != bytesPerTrace)
                {
                    matchedFormats = false;
                }

                // Read, match, retain, and write trace records in blocks.
                if (matchedFormats)
                {
                    currentFile = segy.fileName();
                    RandomAccessFile input = new RandomAccessFile(segy.fileName(), STRINGS[12]);
                    input.read(inputBuffer.array(), 0, 3600);
                    int traceBase = 0;
                    while (traceBase < segy.traceCount())
                    {
                        int endTrace = traceBase + blockSize - 1;
                        endTrace = Math.min(endTrace, segy.traceCount() - 1);
                        int numTraces = endTrace - traceBase + 1;
                        tracesRead += numTraces;
                        int bytesToRead = numTraces * bytesPerTrace;
                        input.read(inputBuffer.array(), 0, bytesToRead);
                        int outputTraces = 0;
                        for (int blockTraceIndex = 0; blockTraceIndex < numTraces; blockTraceIndex += 1)
                        {
                            scanned += 1;
                            traceIndex = blockTraceIndex + traceBase;
                            int inputOffset = blockTraceIndex * bytesPerTrace;
                            int firstIndex = inputBuffer.getInt(inputOffset + 8);
                            int secondIndex = inputBuffer.getInt(inputOffset + 12);
                            boolean ok = processTrace(firstIndex, secondIndex, inputBuffer, inputOffset);
                            if (ok)
                            {
                                int outputOffset = outputTraces * bytesPerTrace;
                                for (int byteIndex = 0; byteIndex < bytesPerTrace; byteIndex += 1)
                                {
                                    outputBytes[byteIndex + outputOffset] = inputBytes[byteIndex + inputOffset];
                                }
                                written += 1;
                                outputTraces += 1;
                            }
                        }
                        progressBar.setValue(tracesRead);
                        progressBar.paintImmediately(0, 0, 400, 30);
                        if (outputTraces > 0)
                        {
                            output.write(outputBuffer.array(), 0, outputTraces * bytesPerTrace);
                        }
                        traceBase += blockSize;
                    }
                }
                firstFile = false;
            }
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 30);
            outputTableView.getTable().setModel(new TableModelAdapter(outputTable));

            // Report the processing summary and missing-record counts to the user interface.
            String counts = String.format(STRINGS[29], scanned, written);
            String temp = "";
            summaryLabel.setForeground(Color.blue);
            if (missingCount >= 1)
            {
                temp = String.format(STRINGS[43], missingSourceCount, missingReceiverCount);
                summaryLabel.setForeground(Color.red);
            }
            summaryLabel.setText(counts + temp);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Writes configured header fields from a table row into a SEGY trace header buffer.
     *
     * @param format The ASCII file format describing the output field values.
     * @param table The table containing source or receiver values.
     * @param row The row to write.
     * @param buffer The SEGY header buffer.
     * @param offset The byte offset of the header in the buffer.
     * @return True if the operation succeeded, otherwise false.
     */
    protected boolean writeFields(AsciiValue format, Table_Abstract table, int row, ByteBuffer buffer, int offset)
    {
        try
        {
            // Convert scaled geometry values according to the selected coordinate and elevation conventions, then write the requested field width.
            for (AsciiValue.Entry field : format.getEntries())
            {
                if (field.column >= 0)
                {
                    if (field.dataType == DataType.Short)
                    {
                        short value = (short) table.getInt(row, field.column);
                        if (field.scaleElevation)
                        {
                            value = (short) (elevationScale * table.getDouble(row, field.column));
                        }
                        if (field.scaleCoordinate)
                        {
                            value = (short) (coordinateScale * table.getDouble(row, field.column));
                        }
                        buffer.putShort(offset + field.position - 1, value);
                    }
                    if (field.dataType == DataType.Float)
                    {
                        float value = table.getFloat(row, field.column);
                        if (field.scaleElevation)
                        {
                            value = (float) (elevationScale * table.getDouble(row, field.column));
                        }
                        if (field.scaleCoordinate)
                        {
                            value = (float) (coordinateScale * table.getDouble(row, field.column));
                        }
                        buffer.putFloat(offset + field.position - 1, value);
                    }
                    if (field.dataType == DataType.Int)
                    {
                        int value = table.getInt(row, field.column);
                        if (field.scaleElevation)
                        {
                            value = (int) (elevationScale * table.getDouble(row, field.column));
                        }
                        if (field.scaleCoordinate)
                        {
                            value = (int) (coordinateScale * table.getDouble(row, field.column));
                        }
                        buffer.putInt(offset + field.position - 1, value);
                    }
                }
            }
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Copies the source and receiver geometry header fields for one trace and records any missing geometry match.
     *
     * @param firstIndex The value matched against the geometry source index.
     * @param secondIndex The value matched against the receiver index within the source bin.
     * @param buffer The SEGY header buffer.
     * @param offset The byte offset of the header in the buffer.
     * @return True if the trace has a valid geometry match, otherwise false.
     */
    protected boolean processTrace(int firstIndex, int secondIndex, ByteBuffer buffer, int offset)
    {
        try
        {
            // Resolve the source group and the containing receiver bin, then copy source and receiver headers from the matching table rows and store the two scalar values.
            if (!geometry.getGroups().containsKey(firstIndex))
            {
                missingCount += 1;
                missingSourceCount += 1;
                if (outputTable.row_count() < 10000)
                {
                    int row = outputTable.row_increment();
                    outputTable.putString(row, fileNameColumn, currentFile);
                    outputTable.putInt(row, traceNumberColumn, traceIndex + 1);
                    outputTable.putInt(row, firstIndexColumn, firstIndex);
                    outputTable.putInt(row, secondIndexColumn, secondIndex);
                }
                return false;
            }
            GeometryTableBuilder.RowGroup group = geometry.getGroups().get(firstIndex);
            int basicRow = binning.lookupBin(group.rowIndexes, secondIndex);
            if (basicRow < 0)
            {
                missingCount += 1;
                missingReceiverCount += 1;
                if (outputTable.row_count() < 10000)
                {
                    int row = outputTable.row_increment();
                    outputTable.putString(row, fileNameColumn, currentFile);
                    outputTable.putInt(row, traceNumberColumn, traceIndex + 1);
                    outputTable.putInt(row, firstIndexColumn, firstIndex);
                    outputTable.putInt(row, secondIndexColumn, secondIndex);
                }
                return false;
            }
            writeFields(sourceFormat, sourceTableData, group.matchRow, buffer, offset);
            writeFields(receiverFormat, receiverTableData, basicRow, buffer, offset);
            buffer.putShort(offset + elevationByteOffset, elevationOffset);
            buffer.putShort(offset + coordinateByteOffset, coordinateOffset);
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

}
