/*
 * Modal Swing dialog that reads a delimited text file into an in-memory table and, when a database
 * connection is given, registers that table with it. The constructor builds the form, runs
 * validateInput once and then blocks in setVisible until the dialog is disposed. Edits to the name
 * field and calls from the file chooser rerun validateInput, which enables OK only when every
 * check passes. OK goes through importIfSelected to loadTable, which turns the first line into
 * columns and each later line into a row. Callers read the result with getTable once the
 * constructor returns, and all visible text comes from the static messages array.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportTableDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener {

    /**
     * A null database hides the table-name field, skips the name checks in validateInput and
     * leaves the loaded table unregistered; a true textColumns forces every imported column to
     * Text.
     */
    public ImportTableDialog(Frame owner, String title, DatabaseConnection database, boolean textColumns) {
        super(owner, title, true);
        this.existingNames = new ArrayList<>();
        this.table = null;
        try {
            this.getContentPane().setLayout(new BorderLayout());
            this.database = database;
            if (this.database != null) {
                // Names are read once here, so a table added to the database while the dialog is
                // open is not seen by the clash check.
                this.existingNames = database.getTableNames();
            }
            try {
                this.getContentPane().add(this.mainPanel, messages[22]);
                if (this.database != null) {
                    this.mainPanel.addComponent(this.namePanel, 0);
                    this.namePanel.addComponent(this.tableNameField, 0);
                    this.tableNameField.getDocument().addDocumentListener(this);
                }
            } catch (Exception error) {
                // passThrough hands the error back unchanged, so it reaches the outer catch below
                // and is reported to ExceptionMonitor instead of leaving the constructor.
                throw passThrough(error);
            }
            try {
                // This dialog is passed to the chooser, and handleGenericObjectListener reruns
                // validateInput whenever it is called.
                this.fileChooser = new FileChooserWidget(false, 3, messages[20], this);
                this.mainPanel.addComponent(this.fileChooser, 0);
                // Selected and locked, so in this class pressing OK always leads on to loadTable.
                this.importCheck.setSelected(true);
                this.importCheck.setEnabled(false);
                this.mainPanel.addComponent(this.importCheck, 0);
                this.mainPanel.addComponent(this.textColumnsCheck, 0);
                // When the caller demands text columns the box is ticked and disabled so the user
                // cannot switch back to numeric parsing.
                if (textColumns) {
                    this.textColumnsCheck.setSelected(true);
                    this.textColumnsCheck.setEnabled(false);
                }
            } catch (Exception error) {
                throw passThrough(error);
            }
            this.separatorCombo.addItem(messages[28]);
            this.separatorCombo.addItem(messages[15]);
            this.separatorCombo.setSelectedIndex(0);
            // Row holding the separator label and combo; loadTable reads only the combo's selected
            // index, 0 or 1, not its text.
            final LinearLayoutWidget temp = this.mainPanel.createHorizontal(0, null, 0);
            temp.addComponent(new JLabel(messages[14]), 0);
            temp.addComponent(this.separatorCombo, 10);
            this.mainPanel.addComponent(this.statusLabel, 0);
            this.statusLabel.setForeground(Color.red);
            this.buttonBar.addStretch(12);
            this.buttonBar.addComponent(this.okButton, 0);
            this.buttonBar.addComponent(this.cancelButton, 0);
            this.buttonBar.addStretch(12);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.okButton.setEnabled(false);
            this.getContentPane().add(this.buttonBar, messages[23]);
            // 2 is DISPOSE_ON_CLOSE, so closing the window frees the dialog just as Cancel does.
            this.setDefaultCloseOperation(2);
            this.pack();
            final Dimension temp2 = this.getSize();
            // Widens the packed size by 300 pixels and keeps its height, e.g. a packed 400x250
            // dialog opens at 700x250.
            this.setSize(temp2.width + 300, temp2.height);
            this.setLocationRelativeTo(null);
            // Runs before the dialog is shown so the status label and the disabled OK button
            // already match the empty inputs.
            this.validateInput();
            // Because the dialog is modal, this call does not return until dispose is called from
            // actionPerformed or the window is closed.
            this.setVisible(true);
        } catch (Exception error2) {
            ExceptionMonitor.add(error2);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which is written in red to the status
     * label; only when all pass does the label turn blue and OK become enabled.
     */
    protected void validateInput() {
        try {
            // OK is disabled first so that every early return leaves it off.
            this.okButton.setEnabled(false);
            if (this.database != null) {
                final String name = this.tableNameField.getText();
                if (name.length() < 1) {
                    this.statusLabel.setText(messages[24]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
                if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                    this.statusLabel.setText(messages[12]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
                if (Tools_Strings.startsWithNumber(name)) {
                    this.statusLabel.setText(messages[7]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
                // Matching ignores case, e.g. a typed name "sales" clashes with an existing
                // "SALES".
                boolean found = false;
                for (final String existingName : this.existingNames) {
                    if (found || existingName.equalsIgnoreCase(name)) {
                        found = true;
                    }
                }
                if (found) {
                    this.statusLabel.setText(messages[25]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
            }
            // The file checks apply with or without a database: the path must be non-empty and
            // name an existing file.
            final String path = this.fileChooser.getPath();
            if (path.length() < 1) {
                this.statusLabel.setText(messages[29]);
                this.statusLabel.setForeground(Color.red);
                return;
            }
            if (!Tools_FileSystem.exists_file(path)) {
                this.statusLabel.setText(messages[13]);
                this.statusLabel.setForeground(Color.red);
                return;
            }
            this.statusLabel.setText(messages[6]);
            this.statusLabel.setForeground(Color.blue);
            this.okButton.setEnabled(true);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void handleGenericObjectListener(final Object source, final Object data) {
        try {
            this.validateInput();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
    }

    /**
     * Null until loadTable has built a table; it stays set even if a later step of loadTable
     * fails.
     */
    public Table_Abstract getTable() {
        return this.table;
    }

    /**
     * Returns true once every line has been read and, with a database, the table has been handed
     * to it; false on an empty file, a rejected header, duplicate column names or any exception,
     * and false keeps the dialog open.
     */
    protected boolean loadTable() {
        try {
            // Index 0 selects comma splitting (tokenizer_comma for the header, tokenizer_improved
            // with ',' for rows) and index 1 selects space splitting with tokenizer_space.
            final boolean tabs = this.separatorCombo.getSelectedIndex() == 0;
            final boolean spaces = this.separatorCombo.getSelectedIndex() == 1;
            String tableName = messages[26];
            if (this.database != null) {
                tableName = this.tableNameField.getText();
            }
            final String path = this.fileChooser.getPath();
            final BufferedReader in = new BufferedReader(new FileReader(path));
            // The first line is the header and sets the column names and the column count that
            // each later line must meet.
            String line = in.readLine();
            if (line == null) {
                JOptionPane.showMessageDialog(null, messages[0], messages[3], 0);
                return false;
            }
            // In comma mode a header with a doubled comma is rejected before any column is
            // created.
            if (tabs && Tools_Strings.containsDoubleChar(line, ',')) {
                JOptionPane.showMessageDialog(null, messages[27], messages[10], 0);
                return false;
            }
            ArrayList<String> columns_import = null;
            if (tabs) {
                columns_import = Tools_Strings.tokenizer_comma(line, true);
            }
            if (spaces) {
                columns_import = Tools_Strings.tokenizer_space(line, false);
            }
            System.out.println(messages[2] + Integer.toString(columns_import.size()));
            final ArrayList<String> columns_process = new ArrayList<String>();
            final HashMap<String, String> columns_duplicates = new HashMap<String, String>();
            for (final String temp : columns_import) {
                // Header names are cleaned with removeCrap, and a name that starts with a digit
                // gets messages[4] put in front, e.g. "2020" becomes messages[4] + "2020".
                String column_name = Tools_Strings.removeCrap(temp);
                if (Tools_Strings.startsWithNumber(column_name)) {
                    column_name = messages[4] + column_name;
                }
                System.out.println(String.format(messages[19], temp, column_name));
                columns_process.add(column_name);
                // The check uses the cleaned name, so two raw headers that clean to the same text
                // also abort the import.
                if (columns_duplicates.containsKey(column_name)) {
                    JOptionPane.showMessageDialog(null, messages[11] + column_name, messages[10], 0);
                    return false;
                }
                columns_duplicates.put(column_name, column_name);
            }
            this.table = new Table_Memory();
            this.table.setName(tableName);
            // One type for all data columns: Double by default, Text when the box is ticked.
            final boolean textColumns = this.textColumnsCheck.isSelected();
            DataType dataType = DataType.Double;
            if (textColumns) {
                dataType = DataType.Text;
            }
            for (int i = 0; i < columns_process.size(); ++i) {
                final String column = columns_process.get(i);
                this.table.column_append(column, dataType);
            }
            // The id column is always appended, but ids are written only when its name was not
            // already among the header columns.
            boolean addId = false;
            final String columnId_name = tableName + messages[21];
            if (!this.table.column_exists(columnId_name)) {
                addId = true;
            }
            final int columnId_index = this.table.column_append(columnId_name, DataType.Int);
            // Ids start at 1000 and rise by one per imported row, so the third kept row gets 1002;
            // skipped lines use no id.
            int id = 1000;
            line = in.readLine();
            while (line != null) {
                ArrayList<String> columns_data = null;
                if (tabs) {
                    columns_data = Tools_Strings.tokenizer_improved(line, ',');
                }
                if (spaces) {
                    columns_data = Tools_Strings.tokenizer_space(line, false);
                }
                // A line with fewer fields than the header is skipped; extra fields beyond the
                // header count are ignored.
                if (columns_data.size() >= columns_process.size()) {
                    final int row = this.table.row_increment();
                    for (int column2 = 0; column2 < columns_process.size(); ++column2) {
                        final String temp = columns_data.get(column2);
                        // -999999.0 marks a missing or unparsable number; an empty field or one
                        // equal to messages[5] keeps this value, or "" in text mode.
                        double d = -999999.0;
                        String t = "";
                        if (temp.length() > 0 && !temp.equalsIgnoreCase(messages[5])) {
                            try {
                                if (!textColumns) {
                                    d = Double.parseDouble(temp);
                                } else {
                                    t = Tools_Strings.removeMostSpecialChars(temp);
                                }
                            } catch (Exception e) {
                                d = -999999.0;
                                System.out.println(String.format(messages[8], row, column2, temp));
                            }
                        }
                        if (textColumns) {
                            this.table.putString(row, column2, t);
                        } else {
                            this.table.putDouble(row, column2, d);
                        }
                    }
                    if (addId) {
                        this.table.putInt(row, columnId_index, id++);
                    }
                }
                line = in.readLine();
            }
            in.close();
            // With a database the table is passed first to addTable and then to insertTable;
            // without one it is only kept for getTable.
            if (this.database != null) {
                this.database.addTable(this.table);
                this.database.insertTable(this.table, 0);
            }
            return true;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            return false;
        }
    }

    /**
     * Returns true without loading when the import box is unticked, letting actionPerformed close
     * the dialog.
     */
    protected boolean importIfSelected() {
        try {
            if (!this.importCheck.isSelected()) {
                return true;
            }
            return this.loadTable();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            return false;
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            if (e.getSource() == this.cancelButton) {
                this.dispose();
                return;
            }
            if (e.getSource() != this.okButton) {
                return;
            }
            if (!this.importIfSelected()) {
                return;
            }
            this.dispose();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * insertUpdate, removeUpdate and changedUpdate all revalidate, so typing, deleting or changing
     * the table name updates the status at once.
     */
    @Override
    public void insertUpdate(final DocumentEvent e) {
        try {
            this.validateInput();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
        try {
            this.validateInput();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void changedUpdate(final DocumentEvent e) {
        try {
            this.validateInput();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Returns its argument as is; it lets a catch block write "throw passThrough(error)" and send
     * the error to the outer handler.
     */
    private static Exception passThrough(Exception error) {
        return error;
    }

    protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
    protected LinearLayoutWidget namePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, messages[16]);
    protected JTextField tableNameField = new JTextField("");
    protected JCheckBox importCheck = new JCheckBox(messages[1]);
    protected JCheckBox textColumnsCheck = new JCheckBox(messages[9]);
    protected JComboBox<String> separatorCombo = new JComboBox<>();
    protected JLabel statusLabel = new JLabel(messages[18], 0);
    protected JButton okButton = new JButton(messages[30]);
    protected JButton cancelButton = new JButton(messages[17]);
    /**
     * Built in the constructor rather than here, because it needs this dialog passed to it.
     */
    protected FileChooserWidget fileChooser;
    protected DatabaseConnection database;
    /**
     * Filled from the database in the constructor and otherwise left empty, which makes the clash
     * check pass.
     */
    protected ArrayList<String> existingNames;
    protected Table_Abstract table;
    /**
     * Indexed by number throughout the class; static field initializers above read it, which works
     * because the static block has finished before any instance exists.
     */
    private static final String[] messages;

    // Decodes the dialog's message strings from two encoded blocks, each with its own key.
    static {
        // Sized for 31 entries, filled in order by messageIndex.
        final String[] decodedMessages = new String[31];
        int messageIndex = 0;
        String obfuscated = "";
        int obfuscatedLength = obfuscated.length();
        char chunkLength = '!';
        int position = -1;
        int xorKey = 7;
        boolean secondBlock = false;
        // Each pass takes one chunk starting just after the current position; the character that
        // follows a chunk gives the next chunk's length.
        while (true) {
            ++position;
            final char[] chars = obfuscated.substring(position, Math.min(position + chunkLength, obfuscated.length())).toCharArray();
            for (int l = 0; l < chars.length; ++l) {
                final int mask;
                // The mask depends only on the character's index within its chunk and repeats
                // every seven characters.
                switch (l % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                // Each character is XORed with the block key combined with that mask.
                chars[l] = (char) (chars[l] ^ (xorKey ^ mask));
            }
            decodedMessages[messageIndex++] = new String(chars).intern();
            // Moves to the length character after the chunk; the next pass's increment then steps
            // past it to the chunk's first character.
            position += chunkLength;
            if (position < obfuscatedLength) {
                chunkLength = obfuscated.charAt(position);
                continue;
            }
            // After the first block runs out the state resets to the second block with its own
            // start length and key; the loop stops when that block runs out too.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            obfuscated = "";
            obfuscatedLength = obfuscated.length();
            chunkLength = '\u001c';
            position = -1;
            xorKey = 30;
        }
        // Published only after both blocks are processed, so no code sees a partly filled array.
        messages = decodedMessages;
    }
}
