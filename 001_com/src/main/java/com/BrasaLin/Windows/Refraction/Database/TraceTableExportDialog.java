package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableExporter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TraceTableExportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor
{
    private static final String[] labels;

    static
    {
        // Decodes the string table from two encoded blocks
        String[] decoded = new String[34];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        boolean secondBlock = false;
        while (true)
        {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int key;
                switch (index % 7)
                {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 125;
                        break;
                    case 4:
                        key = 55;
                        break;
                    case 5:
                        key = 16;
                        break;
                    default:
                        key = 111;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (94 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock)
            {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\r';
            position = -1;
        }
        labels = decoded;
    }

    public static class ColumnSpec
    {
        public String columnName;
        public String displayName;
        public int width;
        public DataType dataType;
        public boolean nullable;
        public boolean primaryKey;
        public boolean indexed;
        public boolean unique;
        public int precision;
        public DataType fallbackType;
        public boolean sortable;
        public boolean visible;

        public ColumnSpec()
        {
            columnName = strings[1];
            displayName = strings[0];
            width = 73;
            dataType = DataType.Int;
            nullable = false;
            primaryKey = false;
            indexed = false;
            unique = false;
            fallbackType = DataType.Int;
            sortable = false;
            visible = false;
        }

        private static final String[] strings;

        static
        {
            // Decodes the string table
            String[] decoded = new String[2];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0007';
            int position = -1;
            while (true)
            {
                position++;
                char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int key;
                    switch (index % 7)
                    {
                        case 0:
                            key = 67;
                            break;
                        case 1:
                            key = 96;
                            break;
                        case 2:
                            key = 94;
                            break;
                        case 3:
                            key = 48;
                            break;
                        case 4:
                            key = 27;
                            break;
                        case 5:
                            key = 95;
                            break;
                        default:
                            key = 86;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (17 ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < dataLength)
                {
                    chunkLength = data.charAt(position);
                    continue;
                }
                break;
            }
            strings = decoded;
        }
    }

    protected class ColumnRow
    {
        public JButton removeButton;
        public ComboStringListWrapper fieldCombo;
        public ComboStringListWrapper valueCombo;
        public JTextField sizeField;
        public ComboStringListWrapper typeCombo;

        public void setRowVisible(boolean visible)
        {
            removeButton.setVisible(visible);
            fieldCombo.setVisible(visible);
            valueCombo.setVisible(visible);
            sizeField.setVisible(visible);
            typeCombo.setVisible(visible);
        }

        protected ColumnRow()
        {
            removeButton = new JButton(strings[0]);
            fieldCombo = new ComboStringListWrapper(strings[1]);
            valueCombo = new ComboStringListWrapper();
            sizeField = new JTextField("");
            typeCombo = new ComboStringListWrapper();
        }

        private static final String[] strings;
        static
        {
            // Decodes the string table
            String[] decoded = new String[2];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0006';
            int position = -1;
            while (true)
            {
                position++;
                char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int key;
                    switch (index % 7)
                    {
                        case 0:
                            key = 104;
                            break;
                        case 1:
                            key = 65;
                            break;
                        case 2:
                            key = 36;
                            break;
                        case 3:
                            key = 52;
                            break;
                        case 4:
                            key = 85;
                            break;
                        case 5:
                            key = 6;
                            break;
                        default:
                            key = 39;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (45 ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < dataLength)
                {
                    chunkLength = data.charAt(position);
                    continue;
                }
                break;
            }
            strings = decoded;
        }
    }

    protected JTextField filePathField;
    protected JButton writeButton;
    protected JButton saveAsButton;
    protected JButton openButton;
    public ArrayList<ColumnSpec> columnSpecs = new ArrayList<>();
    protected ArrayList<ColumnRow> rows;
    protected JButton addRowButton;
    protected JButton cancelButton;
    protected JButton exportButton;
    protected FileChooserWidget sourcePathWidget;

    protected ArrayList<String> traceTableColumns;
    protected ArrayList<String> primaryOptions;
    protected ArrayList<String> secondaryOptions;

    protected RefractionContext app;

    public TraceTableExportDialog()
    {
        super();
        rows = new ArrayList<>();
        filePathField = new JTextField("");
        addRowButton = new JButton(labels[33]);
        cancelButton = new JButton(labels[0]);
        exportButton = new JButton(labels[31]);
        try
        {
            app = RefractionContext.instance();
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget vertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0x3, null);
            sourcePathWidget = new FileChooserWidget(true, false, 0, labels[20], this);
            vertical.addComponent(sourcePathWidget, 0x0);
            LinearLayoutWidget horizontal = vertical.createHorizontal(0x0, labels[7], 0);
            horizontal.addComponent(filePathField, 0x5 + 0x5);
            filePathField.setEditable(false);
            writeButton = horizontal.createButton(labels[18], this, 0x0);
            saveAsButton = horizontal.createButton(labels[26], this, 0x0);
            openButton = horizontal.createButton(labels[3], this, 0x0);
            String lastSpecsFilePath = SharedApplicationData.singleton().homeDirectory() + labels[22];
            lastSpecsFilePath = SharedApplicationData.singleton().getParameterTree().string_get(labels[32], lastSpecsFilePath);
            filePathField.setText(lastSpecsFilePath);

            String defaultSourceFilePath = "";
            defaultSourceFilePath = SharedApplicationData.singleton().getParameterTree().string_get(labels[13], defaultSourceFilePath);
            sourcePathWidget.setPath(defaultSourceFilePath);

            horizontal = vertical.createHorizontal(0x3, null, 0x0);
            addRowButton = horizontal.createButton(labels[28], this, 0x0);
            horizontal.addStretch(0x5 + 0x5);
            cancelButton = horizontal.createButton(labels[2], this, 0x0);
            exportButton = horizontal.createButton(labels[10], this, 0x0);
            GridLayoutWidget gridLayoutWidget = vertical.createGridLayoutWidget(0x0, "", 0x0);
            ArrayList<String> typeOptions = new ArrayList<>();
            typeOptions.add(DataType.Int.Description);
            typeOptions.add(DataType.Short.Description);
            typeOptions.add(DataType.Float.Description);
            int gridRowIndex = 0;
            ArrayList<String> fieldOptions = new ArrayList<>();
            fieldOptions.add(labels[6]);
            fieldOptions.add(labels[24]);
            fieldOptions.add(labels[4]);
            gridLayoutWidget.addComponent(new JLabel(" "), gridRowIndex, 0x0, 0x0, 0x0);
            gridLayoutWidget.addComponent(new JLabel(labels[12]), gridRowIndex, 0x1, 0x0, (double) 0x1);
            gridLayoutWidget.addComponent(new JLabel(labels[29]), gridRowIndex, 0x2, 0x0, (double) 0x0 + 0x3);
            gridLayoutWidget.addComponent(new JLabel(labels[14]), gridRowIndex, 0x3, 0x0, (double) 0x1);
            gridLayoutWidget.addComponent(new JLabel(labels[8]), gridRowIndex, 0x4, 0x0, (double) 0x1);
            ++gridRowIndex;
            for (int column = 0; column < 0x5 * 0x5; ++column)
            {
                ColumnRow columnRow = new ColumnRow();
                rows.add(columnRow);
                gridLayoutWidget.addComponent(columnRow.removeButton, gridRowIndex, 0x0, 0x0, 0x0);
                gridLayoutWidget.addComponent(columnRow.fieldCombo, gridRowIndex, 0x1, 0x0, (double) 0x1);
                gridLayoutWidget.addComponent(columnRow.valueCombo, gridRowIndex, 0x2, 0x0, (double) 0x0 + 0x3);
                gridLayoutWidget.addComponent(columnRow.sizeField, gridRowIndex, 0x3, 0x0, (double) 0x1);
                gridLayoutWidget.addComponent(columnRow.typeCombo, gridRowIndex, 0x4, 0x0, (double) 0x1);
                columnRow.sizeField.addActionListener(this);
                columnRow.removeButton.addActionListener(this);
                columnRow.fieldCombo.listener().addListener(this);
                columnRow.valueCombo.listener().addListener(this);
                columnRow.typeCombo.listener().addListener(this);

                columnRow.fieldCombo.setStringArray(fieldOptions);
                columnRow.typeCombo.setStringArray(typeOptions);

                ++gridRowIndex;
            }
            vertical.createVertical(0x3, null, 0x5 + 0x5);
            getContentPane().add(vertical, labels[21]);
            Tools_FontChanger.changeSizeOfFont(vertical, -2, null, true);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(getWidth() + 300, 600);
            setTitle(labels[25]);
            setLocationRelativeTo(null);
            loadSpecsFile();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void initializeAndShow()
    {
        try
        {
            app = RefractionContext.instance();
            if (app.hasParameter(labels[11]) == false)
            {
                JOptionPane.showMessageDialog(null, labels[23], "", 0x0);
                return;
            }
            primaryOptions = getDatabaseConnection().columnNames(labels[17]);
            secondaryOptions = getDatabaseConnection().columnNames(labels[30]);
            traceTableColumns = app.data().traceTable().columns();
            refreshSecondaryCombos();
            populateRows();
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setPercentDone(double percentDone)
    {
        try
        {
            System.out.println(labels[5] + percentDone);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setMessage(String message)
    {
    }

    public void updateRowVisibility()
    {
        try
        {
            int specCount = columnSpecs.size();
            for (int i = 0x0; i < rows.size(); i++)
            {
                rows.get(i).setRowVisible(i < specCount);
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshSecondaryCombos()
    {
        try
        {
            for (ColumnRow row : rows)
            {
                updateSecondCombo(row.fieldCombo, row.valueCombo);
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void updateSecondCombo(
            ComboStringListWrapper sourceCombo,
            ComboStringListWrapper targetCombo)
    {
        try
        {
            String firstSelection = sourceCombo.getSelectedString();
            if (firstSelection.equalsIgnoreCase(labels[30]))
            {
                targetCombo.setStringArray(secondaryOptions);
            }
            else if (firstSelection.equalsIgnoreCase(labels[17]))
            {
                targetCombo.setStringArray(primaryOptions);
            }
            else
            {
                targetCombo.setStringArray(traceTableColumns);
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected DatabaseConnection getDatabaseConnection()
    {
        try
        {
            return RefractionContext.instance().databaseConnection();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected void saveRowsToSpecs()
    {
        try
        {
            for (int i = 0x0; i < columnSpecs.size(); i++)
            {
                ColumnRow row = rows.get(i);
                ColumnSpec spec = columnSpecs.get(i);
                spec.columnName = row.fieldCombo.getSelectedString();
                spec.displayName = row.valueCombo.getSelectedString();
                try
                {
                    spec.width = Integer.parseInt(row.sizeField.getText());
                }
                catch (Exception ex)
                {
                    spec.width = -9999;
                }
                spec.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void populateRows()
    {
        try
        {
            for (int i = 0x0; i < columnSpecs.size(); i++)
            {
                ColumnRow row = rows.get(i);
                row.fieldCombo.setPreferredSelected(columnSpecs.get(i).columnName);
                updateSecondCombo(row.fieldCombo, row.valueCombo);
                row.valueCombo.setPreferredSelected(columnSpecs.get(i).displayName);
                row.typeCombo.setPreferredSelected(columnSpecs.get(i).dataType.Description);
                row.sizeField.setText(Integer.toString(columnSpecs.get(i).width));
            }

            updateRowVisibility();

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void writeSpecsFile()
    {
        try
        {
            BufferedWriter writer = new BufferedWriter(new FileWriter(filePathField.getText()));
            String line = String.format(labels[16], columnSpecs.size(), 5 - 1);
            writer.write(line);
            writer.newLine();
            for (int i = 0x0; i < columnSpecs.size(); i++)
            {
                ColumnSpec spec = columnSpecs.get(i);
                line = String.format(labels[15], spec.columnName, spec.displayName, spec.width, spec.dataType.Description);
                writer.write(line);
                writer.newLine();
            }

            writer.close();

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadSpecsFile()
    {
        try
        {
            columnSpecs.clear();
            if (Tools_FileSystem.exists_file(filePathField.getText()) == false)
            {
                populateRows();
                writeSpecsFile();
                return;
            }

            BufferedReader reader = new BufferedReader(new FileReader(filePathField.getText()));
            String line = reader.readLine();
            ArrayList<String> entries = Tools_Strings.tokenizer_improved(line, ',');
            int numColumns = Integer.parseInt(entries.get(0x0));
            Integer.parseInt(entries.get(0x1));

            for (int i = 0x0; i < numColumns; i++)
            {
                line = reader.readLine();
                entries = Tools_Strings.tokenizer_improved(line, ',');
                ColumnSpec spec = new ColumnSpec();
                spec.columnName = entries.get(0x0);
                spec.displayName = entries.get(0x1);
                spec.width = Integer.parseInt(entries.get(0x2));
                spec.dataType = DataType.typeFromDescription(entries.get(0x3));
                columnSpecs.add(spec);
            }

            reader.close();

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        try
        {
            populateRows();
            writeSpecsFile();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void exportTraceTable()
    {
        try
        {
            String sourcePath = sourcePathWidget.getPath();
            if (Tools_FileSystem.exists_path(sourcePath) == false)
            {
                JOptionPane.showMessageDialog(null, labels[9], "", 0x0);
                return;
            }

            SharedApplicationData.singleton().getParameterTree().string_put(labels[19], sourcePath);
            SharedApplicationData.singleton().saveParameterTree();

            TraceTableExporter exporter = new TraceTableExporter(sourcePath, columnSpecs);
            exporter.export(app.data().traceTable(), this);

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object sender, Object event)
    {
        try
        {
            for (int i = 0x0; i < rows.size(); i++)
            {
                ColumnRow row = rows.get(i);
                if (sender == row.fieldCombo)
                {
                    updateSecondCombo(row.fieldCombo, row.valueCombo);
                    columnSpecs.get(i).columnName = row.fieldCombo.getSelectedString();
                    columnSpecs.get(i).displayName = row.valueCombo.getSelectedString();
                }

                if (sender == row.valueCombo)
                {
                    columnSpecs.get(i).displayName = row.valueCombo.getSelectedString();
                }

                if (sender == row.typeCombo)
                {
                    columnSpecs.get(i).dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
                }

            }

            writeSpecsFile();

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            {
                if (event.getSource() == writeButton)
                {
                    writeSpecsFile();
                    return;
                }

                if (event.getSource() == saveAsButton)
                {
                    String fileName = Tools_Chooser.getSaveFileName(labels[27]);
                    if (fileName == null)
                    {
                        return;
                    }

                    filePathField.setText(fileName);
                    writeSpecsFile();
                    SharedApplicationData.singleton().getParameterTree().string_put(labels[1], fileName);
                    SharedApplicationData.singleton().saveParameterTree();
                }

                if (event.getSource() == openButton)
                {
                    String fileName = Tools_Chooser.getFileName();
                    if (fileName == null)
                    {
                        return;
                    }

                    filePathField.setText(fileName);
                    loadSpecsFile();
                    SharedApplicationData.singleton().getParameterTree().string_put(labels[1], fileName);
                    SharedApplicationData.singleton().saveParameterTree();
                }

                for (int i = 0x0; i < rows.size(); i++)
                {
                    ColumnRow row = rows.get(i);
                    if (event.getSource() == row.removeButton)
                    {
                        columnSpecs.remove(i);
                        writeSpecsFile();
                        populateRows();
                    }

                }

                for (int i = 0x0; i < rows.size(); i++)
                {
                    ColumnRow row = rows.get(i);
                    if (event.getSource() == row.sizeField)
                    {
                        columnSpecs.get(i).width = Integer.parseInt(row.sizeField.getText());
                        writeSpecsFile();
                        return;
                    }

                }

                if (event.getSource() == addRowButton)
                {
                    columnSpecs.add(new ColumnSpec());
                    writeSpecsFile();
                    populateRows();
                    return;
                }

                if (event.getSource() == exportButton)
                {
                    exportTraceTable();
                    dispose();
                    return;
                }

                if (event.getSource() == cancelButton)
                {
                    dispose();
                    return;
                }

            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
