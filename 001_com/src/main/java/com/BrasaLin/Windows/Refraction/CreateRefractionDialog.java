/*
 * Shows a modal form that takes a table name, an offset, a velocity, a mode and a mean-removal
 * option, then computes a new double column in both the receiver and shot tables of the current
 * refraction project and writes the two tables to the project database. The constructor reads
 * stored settings from a file under the project directory, builds the form and shows it. Every
 * edit to the name field reruns validateName, which enables OK only for an accepted name. Pressing
 * OK runs commit, which saves the settings, then fills the column in both tables through
 * applyCorrection while summing values into total and count. It then optionally calls
 * applyMeanShift, writes both tables and appends to the project history.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.CheckField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  Dialog that computes a new correction column for the receiver and shot tables
 *  and writes both tables to the output database.
 */
public class CreateRefractionDialog extends JDialog implements GenericObjectListener.Listener, ActionListener,
        DocumentListener {
    /**
     *  Project
     *
     */

    protected RefractionContext project;

    /**
     *  Components
     *
     */

    protected JButton cancelButton;
    /**
     * Enabled only while validateName accepts the current name, so commit can run only from an
     * accepted name.
     */
    protected JButton okButton;
    /**
     * Its text is both the suffix of the new column name and the value stored in settings.
     */
    protected JTextField nameField;
    protected JLabel statusLabel;
    protected JTextField offsetField;
    protected JTextField velocityField;
    /**
     * Always starts unchecked, whatever the stored settings hold; when checked, commit runs
     * applyMeanShift on both tables.
     */
    protected JCheckBox optionCheckBox;

    /**
     *  Data members
     *
     */

    protected String projectPath;
    /**
     * Read in the constructor from projectPath and saved back to the same path by commit.
     */
    protected ParameterTree settings;
    /**
     * Index 0 enables the addition path in applyCorrection and index 1 the subtraction path; the
     * constructor preselects 1.
     */
    protected CheckField modeGroup;
    /**
     * Running sum of every value written by applyCorrection across both tables; commit resets it
     * before each run, so the mean covers receiver and shot rows together.
     */
    protected double total;
    /**
     * Starts at 1e-40 rather than zero so total / count stays finite (0 / 1e-40 = 0) when neither
     * table has rows, while adding a negligible amount once rows are counted.
     */
    protected double count;
    protected double mean;

    /**
     * The 41 labels, keys and messages the class uses by index, filled once by the static block
     * below.
     */
    private static final String[] stringTable;

    static {
        String[] decoded = new String[41];
        int index = 0;
        String[] sources = { "", "" };
        int[] keys = { 43, 50 };
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int length = source.length();
            int chunkLength = 20;
            int position = -1;
            while (true) {
                position++;
                char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
                for (int x = 0; x < chars.length; x++) {
                    int mask;
                    switch (x % 7) {
                        case 0:
                            mask = 65;
                            break;
                        case 1:
                            mask = 51;
                            break;
                        case 2:
                            mask = 57;
                            break;
                        case 3:
                            mask = 62;
                            break;
                        case 4:
                            mask = 85;
                            break;
                        case 5:
                            mask = 29;
                            break;
                        default:
                            mask = 53;
                            break;
                    }
                    // Each character is XORed with its source's key combined with one of seven
                    // masks chosen by its offset in the chunk modulo 7.
                    chars[x] = (char) (chars[x] ^ (keys[part] ^ mask));
                }
                // Entries are stored in order, so the index counts chunks across both sources in
                // turn.
                decoded[index++] = new String(chars).intern();
                // After each chunk, the character that follows it gives the next chunk length; the
                // position++ at the top of the loop then steps past that length character.
                if ((position += chunkLength) < length) {
                    chunkLength = source.charAt(position);
                } else {
                    break;
                }
            }
        }
        stringTable = decoded;
    }

    /**
     *  Constructor
     *
     */

    public CreateRefractionDialog() {
        super();

        cancelButton = new JButton(stringTable[28]);
        okButton = new JButton(stringTable[39]);
        // The initial texts of these three fields are replaced below by stored settings.
        nameField = new JTextField(stringTable[25]);
        statusLabel = new JLabel(" ");
        offsetField = new JTextField(stringTable[12]);
        velocityField = new JTextField(stringTable[29]);
        optionCheckBox = new JCheckBox(stringTable[6]);
        settings = new ParameterTree();

        total = 0.0;
        count = 1e-40;
        mean = 0.0;

        try {
            // Get the project

            project = RefractionContext.getInstance();

            // Read the stored settings of the project

            projectPath = project.getDirectory() + stringTable[31];
            // If reading fails, the catch below reports it and the rest of the form is neither
            // built nor shown.
            settings.read(projectPath);

            // Set the layout

            getContentPane().setLayout(new BorderLayout());

            // First build the main area

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget mainGrid = mainLayout.createGridLayoutWidget(3, 0);

            int i = 0;
            // Rows are numbered by i in the order name, status, offset, velocity, then checkbox.
            mainGrid.addSimple(i++, new JLabel(stringTable[13]), nameField);
            mainGrid.addSimple(i++, new JLabel(stringTable[10]), statusLabel);
            mainGrid.addSimple(i++, new JLabel(stringTable[7]), offsetField);
            mainGrid.addSimple(i++, new JLabel(stringTable[0]), velocityField);
            mainGrid.addSimple(i++, new JLabel(" "), optionCheckBox);

            // Read the settings

            nameField.setText(settings.string_get(stringTable[24], stringTable[8]));
            // Offset and velocity fall back to 1000.0 when the settings hold no value.
            offsetField.setText(Double.toString(settings.double_get(stringTable[26], 1000.0)));
            velocityField.setText(Double.toString(settings.double_get(stringTable[14], 1000.0)));
            optionCheckBox.setSelected(false);

            // Listen to the name field

            nameField.getDocument().addDocumentListener(this);

            // Mode selection

            modeGroup = new CheckField(LinearLayoutWidget.Direction.Horizontal, stringTable[36], stringTable[1],
                    stringTable[18], stringTable[40]);
            modeGroup.setSelectedIndex(1);
            mainLayout.addComponent(modeGroup, 0);

            // Second

            LinearLayoutWidget bottomLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            bottomLayout.addStretch(10);
            bottomLayout.addComponent(okButton, 0);
            bottomLayout.addComponent(cancelButton, 0);
            bottomLayout.addStretch(10);

            // Listeners

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Add the components and display the dialog

            getContentPane().add(mainLayout, stringTable[23]);
            getContentPane().add(bottomLayout, stringTable[21]);
            // With DISPOSE_ON_CLOSE, closing the window acts like Cancel and nothing is committed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();

            // Widen the window, set the title and center it

            setSize(getSize().width + 200, getSize().height);
            setTitle(stringTable[16]);
            setLocationRelativeTo(null);

            // Make sure the name is valid

            validateName();

            // Display the dialog

            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Validate the name of the table
     *
     */

    protected void validateName() {
        try {
            // Disabled up front so each early return leaves OK disabled; only passing all checks
            // enables it again.
            okButton.setEnabled(false);
            String name = nameField.getText();
            statusLabel.setText("");

            // Ensure at least three characters

            String message;

            // For example, "ab" has length 2 and is rejected here with a red message.
            if (name.length() < 3) {
                statusLabel.setForeground(Color.red);
                message = stringTable[37];
                statusLabel.setText(message);
                return;
            }

            // Make sure the name is alpha numeric and does not start with a number

            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                statusLabel.setForeground(Color.red);
                message = stringTable[34];
                statusLabel.setText(message);
                return;
            }

            if (Tools_Strings.startsWithNumber(name)) {
                statusLabel.setForeground(Color.red);
                message = stringTable[17];
                statusLabel.setText(message);
                return;
            }

            // An accepted name is echoed in blue after the message prefix.
            message = stringTable[32] + name;

            okButton.setEnabled(true);
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(message);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Called when text is inserted in the name field
     *
     */

    @Override
    public void insertUpdate(DocumentEvent event) {
        try {
            // Insertions, removals and attribute changes all rerun the same validation, so the
            // status always matches the current text.
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Called when text is removed from the name field
     *
     */

    @Override
    public void removeUpdate(DocumentEvent event) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Called when some text is changed in the name field
     *
     */

    @Override
    public void changedUpdate(DocumentEvent event) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Get the output database
     *
     */

    protected DatabaseConnection getTableWriter() {
        try {
            // Returns null on failure; in commit a null here makes writeTable throw, which
            // commit's catch reports, so OK returns false and the dialog stays open.
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     *  Generic object notifications are ignored
     *
     */

    public void handleGenericObjectListener(Object sender, Object message) {
    }

    /**
     *  Compute the correction column of a table
     *
     */

    protected boolean applyCorrection(String suffix, double offset, double velocity, Table_Abstract table) {
        boolean useAddition, useSubtraction;

        try {
            // Addition applies only in mode 0 and subtraction only in mode 1, each also gated on a
            // column check; any other selection uses neither.
            useAddition = (modeGroup.getSelectedIndex() == 0) && table.column_exists(stringTable[2]);
            useSubtraction = (modeGroup.getSelectedIndex() == 1) && table.column_exists(stringTable[30]);

            // Get the input column

            int inputIndex = table.column_indexOfColumn(stringTable[33]);

            // Append the new column

            int resultIndex = table.column_append(suffix, DataType.Double);

            // The column added to the result, if present

            int additionIndex = -9999;

            if (table.column_exists(stringTable[5])) {
                additionIndex = table.column_indexOfColumn(stringTable[5]);
            }

            // The column subtracted from the input, if present

            int subtractionIndex = -9999;

            if (table.column_exists(stringTable[35])) {
                subtractionIndex = table.column_indexOfColumn(stringTable[35]);
            }

            // Apply to the column

            for (int i = 0; i < table.row_count(); ++i) {
                double value = table.getDouble(i, inputIndex);

                // Subtract positive values of the subtraction column

                if (useSubtraction) {
                    double subtraction = table.getDouble(i, subtractionIndex);
                    // Only positive values are subtracted; zero or negative entries leave value
                    // unchanged.
                    if (subtraction > 0) {
                        value -= subtraction;
                    }
                }

                // For example, offset 1000, value 400 and velocity 2000 give 1000 * 600 / 2000 =
                // 300; a subtraction entry of 50 first makes value 350 and the result 325.
                double datum = 1000.0 * (offset - value) / velocity;

                // Add the value of the addition column

                if (useAddition) {
                    double addition = table.getDouble(i, additionIndex);
                    datum += addition;
                }

                // Set the data

                table.putDouble(i, resultIndex, datum);

                // Keep track of the total and count

                count += 1.0;
                total += datum;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Rows filled before the failure keep their new values, and they still count toward
            // total and count.
            return false;
        }
    }

    /**
     *  Subtract the mean from the column
     *
     */

    protected boolean applyMeanShift(String suffix, Table_Abstract table) {
        try {
            // Append the new column

            int resultIndex = table.column_append(suffix, DataType.Double);

            // Apply to the column

            for (int i = 0; i < table.row_count(); ++i) {
                double datum = table.getDouble(i, resultIndex);
                // Uses the mean commit computed before this call, so commit must set mean before
                // calling it.
                double result = datum - mean;
                table.putDouble(i, resultIndex, result);
            }

            // Success

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     *  Commit the settings
     *
     */

    protected boolean commit() {
        try {
            // Get the suffix and create the name

            String suffix = nameField.getText();
            // The same name labels the new column in both tables and is passed to writeTable for
            // each.
            String name = stringTable[4] + suffix;

            // Get the fields

            double offset = Tools_Widget.extractDouble(offsetField, 5000.0, -20000.0, 20000.0);
            double velocity = Tools_Widget.extractDouble(velocityField, 3000.0, 10.0, 20000.0);

            // Save the settings

            try {
                settings.string_put(stringTable[19], nameField.getText());
                settings.double_put(stringTable[11], offset);
                settings.double_put(stringTable[20], velocity);
                settings.bool_put(stringTable[38], optionCheckBox.isSelected());
                settings.save(projectPath);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return false;
            }

            // Reset the total and count and apply the corrections

            total = 0.0;
            count = 1e-40;

            // Receiver rows are processed first, then shot rows, both summing into the same total
            // and count.
            applyCorrection(name, offset, velocity, project.receiverTable());
            applyCorrection(name, offset, velocity, project.shotTable());

            // Compute the mean of the corrections

            mean = total / count;

            // If we are subtracting the mean correct the values from above

            if (optionCheckBox.isSelected()) {
                applyMeanShift(name, project.receiverTable());
                applyMeanShift(name, project.shotTable());
            }

            // Write the output to the output database

            getTableWriter().writeTable(project.receiverTable(), name);
            getTableWriter().writeTable(project.shotTable(), name);

            // Write to the history

            History history = RefractionContext.getCurrent().getHistory();
            // The history gets a time-stamped heading, the upper-cased name, the offset and the
            // velocity, plus a further line only when the mean option is checked, then is saved.
            history.addWithTime(stringTable[22]);
            String upper = name.toUpperCase();
            history.add(stringTable[27] + upper);
            // Offset and velocity are cast to float before formatting.
            history.add(String.format(stringTable[3], (float) offset));
            history.add(String.format(stringTable[15], (float) velocity));
            if (optionCheckBox.isSelected()) {
                history.add(stringTable[9]);
            }
            history.save();

            // Success

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     *  Button pressed
     *
     */

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // A failed commit leaves the dialog open so the user can change the inputs and press
            // OK again; Cancel just disposes.
            if (event.getSource() == okButton) {
                if (!commit()) {
                    return;
                } else {
                    dispose();
                }
            } else if (event.getSource() == cancelButton) {
                dispose();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
