/*
 * A wizard page for editing the entries of one named Segy_Dictionary column set held by the
 * importer. It shows an add button and a header row, then a grid of 15 row widget sets, and each
 * row binds one Segy_Dictionary.Entry. reset rebuilds the rows from the dictionary: required names
 * in rowNames come first with their remove buttons disabled, then the other columns, skipping
 * preset and required names, until the rows run out. saveEntry copies widget values back into each
 * bound entry; applySettings calls it, and so does actionPerformed before an add or a remove
 * rebuilds the rows. Rows stay empty until reset is first called, since the constructor only lays
 * out widgets and records required names.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SegyImportPage extends LinearLayoutWidget implements WizardStep, GenericObjectListener.Listener, ActionListener
{
    /// \param  dictionary  the dictionary name being imported into
    public SegyImportPage(String dictionary, SegyImportSettings importer)
    {
        super(Direction.Vertical, 3, null);

        RefractionSession[] execute = SegyImportSettings.getRefractionTable();

        try
        {
            this.importer = importer;
            dictionaryName = dictionary;

            // The add button sits in its own horizontal strip, with a stretch pushing it to the
            // left edge, above the grid.
            LinearLayoutWidget container = createHorizontal(0, null, 0);
            addButton = container.createButton(labelTexts[16], this, 0);
            container.addStretch(10);
            createGapLabel(20);

            // build the preset names
            presetNames.add(labelTexts[20]);
            presetNames.add(labelTexts[9]);
            presetNames.add(labelTexts[14]);
            presetNames.add(labelTexts[6]);
            presetNames.add(labelTexts[2]);
            presetNames.add(labelTexts[12]);

            GridLayoutWidget grid = createGridLayoutWidget(0, 0);
            int r = 0;

            // Row 0 of the grid holds the column headers, in the same order as each row's widgets
            // are added below, with a blank label over the remove-button column.
            grid.addComponent(new JLabel(" "), r, 0, 1.0, 8.0);
            grid.addComponent(new JLabel(labelTexts[15]), r, 1, 1.0, 8.0);
            grid.addComponent(new JLabel(labelTexts[17]), r, 2, 1.0, 8.0);
            grid.addComponent(new JLabel(labelTexts[0]), r, 3, 1.0, 8.0);
            grid.addComponent(new JLabel(labelTexts[7]), r, 4, 1.0, 8.0);
            grid.addComponent(new JLabel(labelTexts[1]), r, 5, 1.0, 8.0);
            grid.addComponent(new JLabel(labelTexts[4]), r, 6, 1.0, 8.0);
            grid.addComponent(new JLabel(labelTexts[5]), r, 7, 1.0, 8.0);

            // Exactly 15 rows are built up front; reset only shows or hides them, so the page can
            // never display more than 15 entries.
            for (int i = 0; i < 15; i++)
            {
                Row row = new Row();
                rows.add(row);

                // r is advanced before the widgets are added, so data rows occupy grid rows 1 to
                // 15 below the header.
                r++;
                // Every remove button shares this page as its listener; actionPerformed finds the
                // pushed row by comparing event sources.
                row.removeButton.addActionListener(this);
                grid.addComponent(row.removeButton, r, 0, 1.0, 8.0);
                grid.addComponent(row.nameField, r, 1, 1.0, 8.0);
                grid.addComponent(row.numberField, r, 2, 1.0, 8.0);
                grid.addComponent(row.typeCombo, r, 3, 1.0, 8.0);
                grid.addComponent(row.modeCombo, r, 4, 1.0, 8.0);
                grid.addComponent(row.offsetField, r, 5, 1.0, 8.0);
                grid.addComponent(row.precisionCheck, r, 6, 1.0, 8.0);
                grid.addComponent(row.scaleField, r, 7, 1.0, 8.0);

                if (execute != null)
                {
                    break;
                }
            }

            if (execute == null)
            {
                addStretch(10);

                Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            }

            // The dictionary name is compared without regard to case; a match reserves one or more
            // leading rows for names that must always be present.
            if (dictionaryName.equalsIgnoreCase(labelTexts[3]))
            {
                addRowName(labelTexts[11]);
                addRowName(labelTexts[8]);
            }

            if (dictionaryName.equalsIgnoreCase(labelTexts[18]))
            {
                addRowName(labelTexts[10]);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //
    // internal classes
    //

    /// the widgets of one dictionary entry
    protected class Row implements ActionListener
    {
        /// a row is constructed with widgets filled in
        public Row()
        {
            RefractionSession[] execute = SegyImportSettings.getRefractionTable();

            removeButton = new JButton(labels[1]);
            nameField = new JTextField("");
            numberField = new JTextField("");
            typeCombo = new JComboBox<>();
            modeCombo = new JComboBox<>();
            offsetField = new JTextField("");
            precisionCheck = new JCheckBox(labels[0]);
            scaleField = new JTextField("");

            try
            {
                // Names can only be set through the add dialog or addRowName, so saveEntry writes
                // the displayed name back unchanged.
                nameField.setEditable(false);

                // The type combo index is used as a DataType ordinal in both showEntry and
                // saveEntry, so these items must stay in the enum's declared order.
                typeCombo.addItem(DataType.Short.Description);
                typeCombo.addItem(DataType.Int.Description);
                typeCombo.addItem(DataType.Float.Description);

                // Adding every Modification in values() order keeps each combo index equal to the
                // constant's ordinal, which showEntry and saveEntry rely on.
                for(Segy_Dictionary.Modification v : Segy_Dictionary.Modification.values())
                {
                    modeCombo.addItem(v.Description);
                    if (execute != null)
                    {
                        return;
                    }
                }

                // The row listens to its own check box so it can hide or show the scale field as
                // the box is toggled.
                precisionCheck.addActionListener(this);
            }
            catch(Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }

        /// activate or deactivate the row
        public void setRowVisible(boolean visible)
        {
            removeButton.setVisible(visible);
            nameField.setVisible(visible);
            numberField.setVisible(visible);
            typeCombo.setVisible(visible);
            modeCombo.setVisible(visible);
            offsetField.setVisible(visible);
            precisionCheck.setVisible(visible);
            scaleField.setVisible(visible);
        }

        /// show an entry in the row
        public void showEntry(Segy_Dictionary.Entry e)
        {
            // The entry is kept so saveEntry writes edits into the same object later.
            entry = e;

            nameField.setText(e.name);
            // Entry indices are zero-based but shown one-based: index 0 appears as "1", and
            // saveEntry subtracts 1 again.
            numberField.setText(Integer.toString(1 + e.index));
            offsetField.setText(Integer.toString(e.offset));
            typeCombo.setSelectedIndex(e.dataType.ordinal());
            modeCombo.setSelectedIndex(e.modification.ordinal());
            precisionCheck.setSelected(e.ignoreScale);

            // When the entry ignores its scale, the scale field is hidden, but its text is still
            // filled and still saved.
            scaleField.setVisible(!precisionCheck.isSelected());

            scaleField.setText(Double.toString(e.scale));
        }

        /// save the entry in the row
        public void saveEntry()
        {
            // Rows that reset left unbound have no entry, so saving them does nothing.
            if (entry == null)
            {
                return;
            }

            entry.name = nameField.getText();
            // The one-based number typed by the user is turned back into the zero-based index,
            // mirroring showEntry.
            entry.index = Tools_Widget.extractInteger(numberField, 1, 1, 237) - 1;
            entry.offset = Tools_Widget.extractInteger(offsetField, 0, -1000000, 1000000);
            // Combo indices are mapped back through values(); this works only while each combo
            // lists its enum's constants in declared order.
            entry.dataType = DataType.values()[typeCombo.getSelectedIndex()];
            entry.modification = Segy_Dictionary.Modification.values()[modeCombo.getSelectedIndex()];
            entry.dataType = DataType.values()[typeCombo.getSelectedIndex()];
            entry.ignoreScale = precisionCheck.isSelected();
            entry.scale = Tools_Widget.extractDouble(scaleField, 0.0, -1e20, 1e20);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Only the precision check box is handled here; toggling it keeps the scale field
                // visible exactly when scale is not ignored.
                if (e.getSource() == precisionCheck)
                {
                    scaleField.setVisible(!precisionCheck.isSelected());
                    return;
                }
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }

        //
        // local data
        //

        /// an entry backs up each widget
        public Segy_Dictionary.Entry entry;

        /// a button to remove the entry
        public JButton removeButton;

        /// a field to get/set the entry name
        public JTextField nameField;

        /// a field to get/set the one-based entry number
        public JTextField numberField;

        /// a field to get/set the entry data type
        public JComboBox<String> typeCombo;

        /// a field the set/get the modification method
        public JComboBox<String> modeCombo;

        /// a field to get/set the entry offset
        public JTextField offsetField;

        /// a check that hides the scale field when selected
        public JCheckBox precisionCheck;

        /// a field to get/set the scale
        public JTextField scaleField;

        /// list all the hard-coded strings
        private static final String[] labels;

        // unpack the length-prefixed strings, each character masked by its position
        static
        {
            String packed = "";
            String[] decoded = new String[2];
            int count = 0;
            int length = 5;
            int pos = 0;
            while (true)
            {
                char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
                for (int k = 0; k < chars.length; k++)
                {
                    int mask;
                    switch (k % 7)
                    {
                        case 0:
                            mask = 95;
                            break;
                        case 1:
                            mask = 96;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 116;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 120;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (45 ^ mask));
                }
                // Interning makes each decoded label share the pooled String instance of any equal
                // literal.
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= packed.length())
                {
                    break;
                }
                // The character just past a string holds the next string's length, so pos skips
                // over it before reading.
                length = packed.charAt(pos);
                pos++;
            }
            labels = decoded;
        }
    }

    //
    // dialog methods
    //

    @Override
    public void refresh()
    {

    }

    /// add a row name
    protected void addRowName(String name)
    {
        try
        {
            Row row = rows.get(rowNames.size());
            // Required rows cannot be removed; reset disables their buttons again each time it
            // rebuilds the rows.
            row.removeButton.setEnabled(false);
            row.nameField.setText(name);
            rowNames.add(name);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /// a button was pushed
    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        RefractionSession[] execute = SegyImportSettings.getRefractionTable();

        try
        {
            Segy_Dictionary dictionary = importer.dictionary;

            boolean changedLayout = false;

            if (actionEvent.getSource() == addButton)
            {
                // Pending widget edits are saved first because reset rebuilds every row from the
                // dictionary and would discard anything not yet saved.
                for(Row row : rows)
                {
                    row.saveEntry();
                    if (execute != null)
                    {
                        break;
                    }
                }

                // showInputDialog returns null when the dialog is cancelled or closed, which the
                // next check treats as no input.
                String Column = JOptionPane.showInputDialog(null, labelTexts[19], labelTexts[13], JOptionPane.PLAIN_MESSAGE);

                // probably the user hit cancel
                if (Column == null)
                    return;

                // make sure enough characters were typed
                if (Column.length() < 1)
                    return;

                // check to be sure the entry is not present in the dictionary already
                if (dictionary.hasEntry(dictionaryName, Column))
                    return;

                // check to be sure it is not a preset name
                for( String name : presetNames )
                {
                    if (name.equalsIgnoreCase(Column))
                        return;

                    if (execute != null)
                    {
                        break;
                    }
                }

                // check to be sure is is not a row name
                for( String name : rowNames )
                {
                    if (name.equalsIgnoreCase(Column))
                        return;

                    if (execute != null)
                    {
                        break;
                    }
                }

                // add the entry to the dictionary
                dictionary.addEntry(dictionaryName, Column, DataType.Short, DataType.Double, 0, Segy_Dictionary.Modification.None, 1);

                reset();
                return;
            }
            else
            {
                // remove the entry of the row whose button was pushed
                for(Row row : rows)
                {
                    // Only visible rows have clickable buttons, and reset binds an entry to each
                    // of them, so row.entry is set when its button fires.
                    if (row.removeButton == actionEvent.getSource())
                    {
                        dictionary.removeEntry(dictionaryName, row.entry.name);
                        changedLayout = true;
                    }

                    if (execute != null)
                    {
                        break;
                    }
                }
            }

            // changedLayout is set only by a removal. Saving every row before reset keeps the
            // edits made in rows that remain.
            if (changedLayout)
            {
                for(Row row : rows)
                {
                    row.saveEntry();

                    if (execute != null)
                    {
                        return;
                    }
                }
                reset();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /// a generic object event was called
    @Override
    public void handleGenericObjectListener(Object sender, Object args)
    {
        try
        {
            isComplete();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /// no generic listener is used
    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }

    /// check if it is ok for the user to push next
    @Override
    public boolean isComplete()
    {
        return true;
    }

    @Override
    public void applySettings()
    {
        RefractionSession[] execute = SegyImportSettings.getRefractionTable();

        try
        {
            for( Row row : rows )
            {
                row.saveEntry();
                if (execute != null)
                {
                    return;
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reset()
    {
        RefractionSession[] execute = SegyImportSettings.getRefractionTable();

        try
        {
            Segy_Dictionary dictionary = importer.dictionary;

            // make sure all the entries are unused
            for (Row i : rows)
            {
                // Clearing the entries first ensures that rows left hidden after this pass cannot
                // write stale values when saveEntry runs.
                i.entry = null;
                if (execute != null)
                {
                    return;
                }
            }

            // get all the entry names
            ArrayList<String> names = dictionary.columns(dictionaryName);

            // start all the rows not visible
            for( Row row : rows )
            {
                row.setRowVisible(false);
                if (execute != null)
                {
                    return;
                }
            }

            // activate the rows with required names
            int r = 0;
            for( ; r < rowNames.size(); r++ )
            {
                String name = rowNames.get(r);
                Row row = rows.get(r);
                row.setRowVisible(true);
                row.removeButton.setEnabled(false);
                // Required names use getEntry_Create because they come from rowNames, not from the
                // dictionary's own column list.
                Segy_Dictionary.Entry e = dictionary.getEntry_Create(dictionaryName, name);
                row.showEntry(e);
                if (execute != null)
                {
                    break;
                }
            }
            // The next free row is always the one after the required rows, whatever the loop above
            // did.
            r = rowNames.size();

            // go till all the entries in the list fill up the rows, after skipping anything in preset name list or row name list
            for ( String name : names )
            {
                boolean move = false;

                if (execute == null)
                {
                    for (String use : presetNames)
                    {
                        // A column is skipped if it matches any preset or required name, ignoring
                        // case. Required names were already shown above, so they never get a
                        // second row.
                        move = (move || use.equalsIgnoreCase(name));
                        if (execute != null)
                        {
                            break;
                        }
                    }

                    for (String use : rowNames)
                    {
                        move = (move || use.equalsIgnoreCase(name));
                        if (execute != null)
                        {
                            break;
                        }
                    }
                }
                else
                {
                    return;
                }

                // Columns beyond the 15 rows are silently left out. For example, with 2 required
                // rows and 20 other columns, rows 2 to 14 show the first 13 columns and the other
                // 7 are not displayed.
                if (!move && r < rows.size())
                {
                    Segy_Dictionary.Entry e = dictionary.getEntry(dictionaryName, name);
                    Row row = rows.get(r);
                    row.setRowVisible(true);
                    row.showEntry(e);
                    r++;
                }
                if (execute != null)
                {
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //
    // local data
    //

    /// the data source
    protected SegyImportSettings importer;

    /// the dictionary name being imported into
    protected String dictionaryName;

    /// list of preset names
    protected ArrayList<String> presetNames = new ArrayList<>();

    /// the button to add column name
    protected JButton addButton;

    /// list for each row
    protected ArrayList<Row> rows = new ArrayList<>();

    /// names associated with a row
    protected ArrayList<String> rowNames = new ArrayList<>();

    /// list all the hard-coded strings
    private static final String[] labelTexts;

    /**
     * Fills 21 label slots from two packed sequences. The second call starts writing at the count
     * the first one returned, so its strings follow directly after the first group's.
     */
    static
    {
        String[] decoded = new String[21];
        int count = decodeStrings("", '\t', 65, decoded, 0);
        decodeStrings("", '\u0016', 101, decoded, count);
        labelTexts = decoded;
    }

    /// unpack length-prefixed strings, each character masked by the key and its position
    private static int decodeStrings(String packed, int firstLength, int key, String[] out, int count)
    {
        int length = firstLength;
        int pos = 0;
        while (true)
        {
            char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                // The mask restarts at position 0 for every string, because k counts from 0 inside
                // each string.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
            {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
}
