/*
 * Builds a modal dialog that reads a delimited text file into an in-memory table and, when a
 * database connection is supplied, creates and fills a table of the chosen name in that database.
 * The constructor lays out the controls and shows the dialog. Every edit to the name field or file
 * path reruns updateOkState, which enables OK only when every check passes. OK runs
 * importTableIfChecked and then importTableFromFile: the header line becomes column names, an
 * integer id column is appended, and each later line becomes a row; getTable returns the result.
 * All visible text is read from the static strings array, which class initialisation fills before
 * any instance field initializer can index it.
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
import com.BrasaLin.Windows.Shared.FilePathWidget;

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
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own listener for buttons, document edits and file-path notifications; the item
 * and list-selection callbacks are empty.
 */
public class TableImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener {
    
    protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected LinearLayoutWidget mainPanel = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, null);
    /**
     * This panel and the name field it holds are added to the layout only when a database
     * connection exists.
     */
    protected LinearLayoutWidget fieldPanel = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, strings[6]);
    
    protected JTextField tableNameField = new JTextField ("");
    /**
     * The constructor forces this box selected and disabled, so the user cannot skip the import
     * step.
     */
    protected JCheckBox loadDataCheckBox = new JCheckBox (strings[27]);
    protected JCheckBox textColumnsCheckBox = new JCheckBox (strings[30]);
    /**
     * Index 0 selects comma splitting and index 1 selects space splitting; importTableFromFile
     * tests only these two indexes.
     */
    protected JComboBox <String> typeComboBox = new JComboBox <> ();
    protected JLabel statusLabel = new JLabel (strings[16], SwingConstants.CENTER);
    protected JButton okButton = new JButton (strings[28]);
    protected JButton cancelButton = new JButton (strings[5]);
    protected DatabaseConnection database;
    protected FilePathWidget fileChooser;
    /**
     * Fetched once at construction and compared case-insensitively against the typed name; it
     * stays empty when there is no database.
     */
    protected ArrayList <String> existingTableNames = new ArrayList <> ();
    /**
     * Stays null until importTableFromFile reaches its table creation, so after a cancel or an
     * early rejection getTable returns null.
     */
    protected Table_Abstract table = null;
    
    /**
     * Because the dialog is modal, setVisible(true) at the end blocks until it is disposed. When
     * the constructor returns, the import has finished or been abandoned, and the caller can read
     * getTable. textIsTheDefault locks the text-columns box on.
     */
    public TableImportDialog (Frame parent, String title, DatabaseConnection database, boolean textIsTheDefault) {
        
        super (parent, title, true);
        
        try {
            getContentPane ().setLayout (new BorderLayout ());
            
            this.database = database;
            
            if (this.database != null)
                existingTableNames = database.getTableNames ();
            
            getContentPane ().add (mainPanel, strings[9]);
            
            // Without a database the name field never appears; updateOkState then skips the name
            // checks, and the import falls back to a fixed name from the strings table.
            if (this.database != null) {
                
                mainPanel.addComponent (fieldPanel, 0);
                fieldPanel.addComponent (tableNameField, 0);
                tableNameField.getDocument ().addDocumentListener (this);
                
            }
            
            // This widget is the only component given the dialog as a GenericObjectListener, so
            // path changes reach handleGenericObjectListener.
            fileChooser = new FilePathWidget (false, 3, strings[25], this);
            mainPanel.addComponent (fileChooser, 0);
            
            loadDataCheckBox.setSelected (true);
            loadDataCheckBox.setEnabled (false);
            mainPanel.addComponent (loadDataCheckBox, 0);
            
            mainPanel.addComponent (textColumnsCheckBox, 0);
            
            // Selected and disabled together so the text mode cannot be switched off.
            if (textIsTheDefault) {
                
                textColumnsCheckBox.setSelected (true);
                textColumnsCheckBox.setEnabled (false);
                
            }
            
            typeComboBox.addItem (strings[20]);
            typeComboBox.addItem (strings[22]);
            // Comma splitting is the default.
            typeComboBox.setSelectedIndex (0);
            
            LinearLayoutWidget labelRow = mainPanel.createHorizontal (0, null, 0);
            JLabel delimitedWithLabel = new JLabel (strings[17]);
            labelRow.addComponent (delimitedWithLabel, 0);
            labelRow.addComponent (typeComboBox, 10);
            mainPanel.addComponent (statusLabel, 0);
            statusLabel.setForeground (Color.red);
            
            buttonPanel.addStretch (12);
            buttonPanel.addComponent (okButton, 0);
            buttonPanel.addComponent (cancelButton, 0);
            buttonPanel.addStretch (12);
            
            okButton.addActionListener (this);
            cancelButton.addActionListener (this);
            // OK starts disabled; updateOkState at the end of setup enables it only if the initial
            // inputs already pass.
            okButton.setEnabled (false);
            getContentPane ().add (buttonPanel, strings[10]);
            
            setDefaultCloseOperation (javax.swing.JDialog.DISPOSE_ON_CLOSE);
            pack ();
            Dimension d = getSize ();
            // Keeps the packed height but adds 300 pixels of width so long file paths fit.
            setSize (d.width + 300, d.height);
            setLocationRelativeTo (null);
            updateOkState ();
            
            setVisible (true);
            
        }
        
        catch (Exception e) { ExceptionMonitor.add (e); }
        
    }
    
    /**
     * Checks run in a fixed order, and the first failure shows its own red status and returns. For
     * example, an empty table name reports the name problem even when the file path is also empty.
     */
    protected void updateOkState () {
        
        try {
            
            // Disabled first so every early return leaves OK unusable.
            okButton.setEnabled (false);
            
            if (database != null) {
                
                String tableName = tableNameField.getText ();
                
                if (tableName.length () < 1) {
                    
                    statusLabel.setText (strings[8]);
                    statusLabel.setForeground (Color.red);
                    
                    return;
                    
                }
                
                if (!Tools_Strings.isAlphaNumeric (tableName, true, false)) {
                    
                    statusLabel.setText (strings[7]);
                    statusLabel.setForeground (Color.red);
                    
                    return;
                    
                }
                
                if (Tools_Strings.startsWithNumber (tableName)) {
                    
                    statusLabel.setText (strings[3]);
                    statusLabel.setForeground (Color.red);
                    
                    return;
                    
                }
                
                boolean tableExists = false;
                
                // Matching ignores case, so a typed name "Sales" is rejected when "SALES" already
                // exists.
                for (String name : existingTableNames)
                    
                    if (tableExists || name.equalsIgnoreCase (tableName))
                        
                        tableExists = true;
                
                if (tableExists) {
                    
                    statusLabel.setText (strings[21]);
                    statusLabel.setForeground (Color.red);
                    
                    return;
                    
                }
                
            }
            
            // The file checks apply with or without a database.
            String fileName = fileChooser.getPath();
            
            if (fileName.length () < 1) {
                
                statusLabel.setText (strings[0]);
                statusLabel.setForeground (Color.red);
                
                return;
                
            }
            
            if (!Tools_FileSystem.exists_file (fileName)) {
                
                statusLabel.setText (strings[26]);
                statusLabel.setForeground (Color.red);
                
                return;
                
            }
            
            // Blue status and an enabled OK are reached only after every check above has passed.
            statusLabel.setText (strings[12]);
            statusLabel.setForeground (Color.blue);
            okButton.setEnabled (true);
            
        }
        
        catch (Exception e) { ExceptionMonitor.add (e); }
        
    }
    
    /**
     * Any generic notification simply revalidates the form.
     */
    @Override
    
    public void handleGenericObjectListener (Object sender, Object data) {
        
        try { updateOkState (); }
        
        catch (Exception e) { ExceptionMonitor.add (e); }
        
    }
    
    @Override
    public void itemStateChanged (ItemEvent e) {}
    
    @Override
    public void valueChanged (ListSelectionEvent e) {}
    
    public Table_Abstract getTable () { return table; }
    
    /**
     * Returns false without building a table when the file is empty, the header has a doubled
     * comma, or two cleaned column names collide. An exception also returns false after it is
     * reported. On success the table is kept in the field and, with a database, also created and
     * exported there.
     */
    protected boolean importTableFromFile () {
        
        try {
            
            boolean isDelimitedByComma = typeComboBox.getSelectedIndex () == 0;
            boolean segment1 = typeComboBox.getSelectedIndex () == 1;
            boolean isDelimitedBySpace = segment1;
            // Fallback name, used only when there is no database and so no name field.
            String tableName = strings[23];
            
            if (database != null)
                tableName = tableNameField.getText ();
            
            String fileName = fileChooser.getPath();
            BufferedReader br = new BufferedReader (new FileReader (fileName));
            String newline = br.readLine ();
            
            // An empty file shows an error and stops before any table is created.
            if (newline == null) {
                
                JOptionPane.showMessageDialog (null, strings[14], strings[13], JOptionPane.ERROR_MESSAGE);
                return false;
                
            }
            
            // Checked on the raw header, before tokenizing, and only in comma mode.
            if (isDelimitedByComma && Tools_Strings.containsDoubleChar (newline, ',')) {
                
                JOptionPane.showMessageDialog (null, strings[24], strings[1], JOptionPane.ERROR_MESSAGE);
                return false;
                
            }
            
            ArrayList <String> tokens = null;
            
            // The header uses tokenizer_comma while data lines below use tokenizer_improved; both
            // choose the splitter from the same combo index.
            if (isDelimitedByComma)
                
                tokens = Tools_Strings.tokenizer_comma (newline, true);
            
            if (isDelimitedBySpace)
                
                tokens = Tools_Strings.tokenizer_space (newline, false);
            
            System.out.println (strings[11] + Integer.toString (tokens.size ()));
            ArrayList <String> columns = new ArrayList <> ();
            HashMap <String, String> map = new HashMap <> ();
            
            for (String initialString : tokens) {
                
                // Names are cleaned first, and a name that then starts with a digit gets a prefix
                // from the strings table, so "7days" becomes prefix plus "7days".
                String columnName = Tools_Strings.removeCrap (initialString);
                
                if (Tools_Strings.startsWithNumber (columnName))
                    
                    columnName = strings[18] + columnName;
                
                System.out.println (String.format (strings[29], initialString, columnName));
                
                columns.add (columnName);
                
                // Duplicates are detected after cleaning, so two raw headers that clean to the
                // same name are rejected even if they differed originally.
                if (map.containsKey (columnName)) {
                    
                    JOptionPane.showMessageDialog (null, strings[2] + columnName, strings[1], JOptionPane.ERROR_MESSAGE);
                    return false;
                    
                }
                
                map.put (columnName, columnName);
                
            }
            
            table = new Table_Memory ();
            table.setName (tableName);
            boolean textTypeColumns = textColumnsCheckBox.isSelected ();
            // Every data column gets the same type: Double by default, Text when the text box is
            // ticked.
            DataType colType = DataType.Double;
            
            if (textTypeColumns)
                
                colType = DataType.Text;
            
            int x = 0;
            
            while (x < columns.size ()) {
                
                String columnName = columns.get (x);
                table.column_append (columnName, colType);
                
                ++x;
                
            }
            
            // The id column name is the table name plus a suffix. idColumnIsNew is decided before
            // the append, so it is false only when a header column already has that name; in that
            // case no id values are written.
            String idColumn = tableName + strings[15];
            boolean idColumnIsNew = false;
            
            if (!table.column_exists (idColumn))
                
                idColumnIsNew = true;
            
            int idColIdx = table.column_append (idColumn, DataType.Int);
            // Ids start at 1000 and advance once per accepted row, so the third accepted row gets
            // 1002.
            int idNum = 1000;
            newline = br.readLine ();
            
            while (newline != null) {
                
                ArrayList <String> tokens2 = null;
                
                if (isDelimitedByComma)
                    
                    tokens2 = Tools_Strings.tokenizer_improved (newline, ',');
                
                if (isDelimitedBySpace)
                    
                    tokens2 = Tools_Strings.tokenizer_space (newline, false);
                
                // A line with fewer tokens than header columns is skipped and uses no id. Extra
                // tokens past the header count are ignored. With three header columns, "1,2" is
                // dropped and "1,2,3,4" keeps only its first three values.
                if (tokens2.size () >= columns.size ()) {
                    
                    int y = table.row_increment ();
                    
                    int z = 0;
                    
                    while (z < columns.size ()) {
                        
                        String valueString = tokens2.get (z);
                        // -999999.0 is stored for empty cells, cells matching the marker string
                        // from the strings table, and numbers that fail to parse; text cells
                        // default to the empty string in the same cases.
                        double valueDouble = -999999.0;
                        
                        String valueText = "";
                        
                        if (valueString.length () > 0 && !valueString.equalsIgnoreCase (strings[4])) {
                            
                            try {
                                
                                // In text mode no numeric parse is tried, so only the
                                // special-character cleanup can throw here.
                                if (!textTypeColumns)
                                    
                                    valueDouble = Double.parseDouble (valueString);
                                
                                else
                                    
                                    valueText = Tools_Strings.removeMostSpecialChars (valueString);
                                
                            }
                            
                            catch (Exception e) {
                                
                                // Reset so a failed parse always stores the placeholder and logs
                                // the row, column and raw value.
                                valueDouble = -999999.0;
                                
                                System.out.println (String.format (strings[19], y, z, valueString));
                                
                            }
                            
                        }
                        
                        if (textTypeColumns)
                            
                            table.putString (y, z, valueText);
                        
                        else
                            
                            table.putDouble (y, z, valueDouble);
                        
                        ++z;
                        
                    }
                    
                    if (idColumnIsNew)
                        
                        table.putInt (y, idColIdx, idNum++);
                    
                }
                
                newline = br.readLine ();
                
            }
            
            // Closed only on this path; the early returns above leave the reader open.
            br.close ();
            
            // The table is created in the database first and then exported, so the create must
            // succeed before any rows are written.
            if (database != null) {
                
                database.createTable (table);
                database.exportTable (table, 0);
                
            }
            
            return true;
            
        }
        
        catch (Exception e) {
            
            ExceptionMonitor.add (e);
            
            return false;
            
        }
        
    }
    
    /**
     * Returns true without importing when the load box is unticked, which would let OK close the
     * dialog with the table still null.
     */
    protected boolean importTableIfChecked () {
        
        try {
            
            if (!loadDataCheckBox.isSelected ())
                
                return true;
            
            return importTableFromFile ();
            
        }
        
        catch (Exception e) {
            
            ExceptionMonitor.add (e);
            
            return false;
            
        }
        
    }
    
    /**
     * The dialog stays open when the import fails, so the user can correct the inputs and press OK
     * again; it closes only on cancel or success.
     */
    @Override
    public void actionPerformed (ActionEvent e) {
        
        try {
            
            if (e.getSource () == cancelButton) {
                
                dispose ();
                return;
                
            }
            
            if (e.getSource () != okButton)
                
                return;
            
            if (!importTableIfChecked ())
                
                return;
            
            dispose ();
            
        }
        
        catch (Exception ex) { ExceptionMonitor.add (ex); }
        
    }
    
    /**
     * All three document callbacks revalidate on every edit of the table name.
     */
    @Override
    public void insertUpdate (DocumentEvent e) {
        
        try {
            
            updateOkState ();
            
        }
        
        catch (Exception ex) { ExceptionMonitor.add (ex); }
        
    }
    
    @Override
    public void removeUpdate (DocumentEvent e) {
        
        try {
            
            updateOkState ();
            
        }
        
        catch (Exception ex) { ExceptionMonitor.add (ex); }
        
    }
    
    @Override
    public void changedUpdate (DocumentEvent e) {
        
        try {
            
            updateOkState ();
            
        }
        
        catch (Exception ex) { ExceptionMonitor.add (ex); }
        
    }
    
    /**
     * Filled once during class initialisation; every label, status message and format string is
     * taken from it by fixed index.
     */
    private static final String[] strings;
    
    // Decodes two packed blocks of length-prefixed segments, each XOR-ed with its block key and a 7-step mask
    static {
        
        // Each decoded segment fills the next slot in order.
        String[] resultStrings = new String[31];
        
        int resultCount = 0;
        
        String packed = "";
        int packedLength = packed.length ();
        // The first segment length of each block is set here; after each segment, the character at
        // the next position gives the length of the segment that follows.
        int group = 28;
        int index = -1;
        int key = 112;
        boolean secondBlock = false;
        
        while (true) {
            
            // Steps past the length character, or past the -1 start, to the first character of the
            // segment.
            index++;
            // Math.min clips the last segment so reading never runs beyond the packed text.
            char[] sourceValues = packed.substring (index, Math.min(index + group, packed.length())).toCharArray ();
            
            for (int pos = 0; pos < sourceValues.length; pos++) {
                
                int mask;
                
                // The mask repeats every seven positions within a segment and is combined with the
                // block key for each character.
                switch (pos % 7) {
                    
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 7;
                        break;
                        
                }
                
                sourceValues[pos] = (char) (sourceValues[pos] ^ (key ^ mask));
                
            }
            
            // Interned so equal decoded texts share one instance.
            resultStrings[resultCount++] = new String (sourceValues).intern ();
            
            // Moves to the length character after this segment; if one exists, its value becomes
            // the next segment length.
            if ((index += group) < packedLength) {
                
                group = packed.charAt (index);
                
                continue;
                
            }
            
            // Decoding stops after the second block is exhausted.
            if (secondBlock)
                
                break;
            
            // The second block restarts with its own first length and key.
            secondBlock = true;
            packed = "";
            packedLength = packed.length ();
            group = 15;
            index = -1;
            key = 11;
            
        }
        
        strings = resultStrings;
        
    }
    
}
