/*
 * Builds a modal dialog that writes values into one trace-table column, either over a min/max
 * range or, outside range mode, over rows picked by up to four checked comparison conditions.
 * open() loads the target column list from the current trace table and the condition column lists
 * from the database, then shows the dialog. The run button gathers the widget values into a
 * ColumnValueSetter and applies it to the trace table. The dialog itself is passed as the scan
 * monitor, so progress lands in setPercentDone. All UI text comes from two string arrays filled by
 * static initialisers when the classes load.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ColumnValueSetter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.OptionsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Class <code>TraceTablePickerDialog</code> is a dialog from which the user decides to set a column
 * to particular values. All rows in the trace table that match the selected columns comparisons
 * are set to the selected value.
 */
public class TraceTablePickerDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor
{
    /**
     * One entry per condition line in the grid; it is filled only when rangeMode is false, so in
     * range mode no condition is ever added to the setter.
     */
    protected ArrayList<ColumnRow> rows = new ArrayList<>();

    protected JButton runButton = new JButton(strings[8]);
    protected JButton cancelButton = new JButton(strings[2]);

    protected JRadioButton altRadio = new JRadioButton(strings[22]);
    protected JRadioButton defaultRadio = new JRadioButton(strings[12]);
    protected ButtonGroup radioGroup = new ButtonGroup();

    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    protected OptionsPanel valuePanel = new OptionsPanel();
    protected JCheckBox optionCheckBox = new JCheckBox(strings[32]);

    protected JTextField minField = new JTextField("");
    protected JTextField maxField = new JTextField(strings[20]);

    protected JProgressBar progressBar = new JProgressBar();

    /**
     * open() resets this to false, and it becomes true only after a run finishes without an
     * exception, so a caller can read it after the modal dialog closes to learn whether anything
     * was applied.
     */
    public boolean completed = false;

    /**
     * Fixed at construction: true builds the min/max fields, false builds the radio choice, option
     * box, value panel and condition grid instead.
     */
    protected boolean rangeMode;

    public TraceTablePickerDialog(boolean rangeMode)
    {
        // Any exception while building the layout is reported to ExceptionMonitor, so the
        // constructor never throws and may leave a partly built dialog.
        try
        {
            this.rangeMode = rangeMode;

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            GridLayoutWidget grid = panel.createGridLayoutWidget(3, strings[24], 0);
            grid.addSimple(0, new JLabel(strings[31]), columnCombo);
            columnCombo.setPreferredSelected(strings[28]);

            if (!rangeMode)
            {
                // The radio pair decides which column list loadColumns offers; both radios notify
                // actionPerformed, which reloads the target combo.
                LinearLayoutWidget box = panel.createVertical(3, strings[29], 0);
                radioGroup.add(defaultRadio);
                radioGroup.add(altRadio);
                defaultRadio.addActionListener(this);
                altRadio.addActionListener(this);
                box.addComponent(defaultRadio, 0);
                box.addComponent(altRadio, 0);
                defaultRadio.setSelected(true);
            }

            if (rangeMode)
            {
                grid = panel.createGridLayoutWidget(3, strings[11], 0);
                grid.addSimple(0, new JLabel(strings[21]), minField);
                grid.addSimple(1, new JLabel(strings[26]), maxField);
            }

            if (!rangeMode)
            {
                LinearLayoutWidget b = panel.createVertical(3, strings[34], 0);
                b.addComponent(optionCheckBox, 0);
                panel.addComponent(valuePanel, 0);

                grid = panel.createGridLayoutWidget(2, strings[35], 0);
                // Grid row 0 holds a header label spanning five cells, and row 1 the column
                // titles, so the four condition lines start at row 2; the third condition, for
                // example, lands on grid row 4.
                int row = 0;
                JLabel lab = new JLabel(strings[13]);
                lab.setForeground(Color.blue);
                grid.addComponent(lab, row, 0, 1.0, 1.0, 1, 5);
                row++;
                grid.addComponent(new JLabel(strings[27]), row, 0, 1.0, 1.0);
                grid.addComponent(new JLabel(strings[16]), row, 1, 1.0, 1.0);
                grid.addComponent(new JLabel(strings[30]), row, 2, 1.0, 21.0);
                grid.addComponent(new JLabel(strings[17]), row, 3, 1.0, 1.0);
                grid.addComponent(new JLabel(strings[10]), row, 4, 1.0, 1.0);
                row++;

                for (int i = 0; i < 4; i++)
                {
                    ColumnRow rowItem = new ColumnRow();
                    grid.addComponent(rowItem.selectCheck, row, 0, 1.0, 1.0);
                    grid.addComponent(rowItem.operatorCombo, row, 1, 1.0, 1.0);
                    grid.addComponent(rowItem.columnCombo, row, 2, 1.0, 21.0);
                    grid.addComponent(rowItem.lowField, row, 3, 1.0, 1.0);
                    grid.addComponent(rowItem.highField, row, 4, 1.0, 1.0);
                    // The columns a row may use depend on its operator, so any operator change
                    // repopulates every row's column list through itemStateChanged.
                    rowItem.operatorCombo.addItemListener(this);
                    rows.add(rowItem);
                    row++;
                }
            }

            // A maximum of 1000 gives setPercentDone a resolution of a tenth of a percent.
            progressBar.setMaximum(1000);
            panel.addComponent(progressBar, 0);

            panel.addStretch(10);

            LinearLayoutWidget btnBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            btnBox.addComponent(runButton, 0);
            btnBox.addComponent(cancelButton, 0);
            runButton.addActionListener(this);
            cancelButton.addActionListener(this);
            btnBox.addStretch(10);

            getContentPane().add(panel, strings[33]);
            getContentPane().add(btnBox, strings[15]);

            // Being application-modal, setVisible(true) in open() does not return until the dialog
            // is hidden or disposed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            // Closing the window only hides it, so the same instance can be reopened; the cancel
            // button disposes it instead.
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

            pack();
            // Keeps the packed height but adds 300 pixels of width.
            setSize(getSize().width + 300, getSize().height);
            setTitle(strings[36]);
            setLocationRelativeTo(null);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Clamps the percentage to 0..99.99 and scales it by ten to match the bar maximum of 1000;
     * 42.5 gives 425, and 150 is clamped to 99.99, which truncates to 999, so the bar never reads
     * full.
     */
    @Override
    public void setPercentDone(double percent)
    {
        try
        {
            percent = Math.max(percent, 0.0);
            percent = Math.min(percent, 99.99);
            progressBar.setValue((int) (10.0 * percent));
            // Calls made during a run started from actionPerformed arrive on the event thread,
            // where a normal repaint would wait until the run ends; painting at once shows
            // progress as it happens.
            progressBar.paintImmediately(0, 0, 500, 30);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Messages passed here are dropped; only the percentage is shown.
     */
    public void setMessage(String message)
    {
    }

    /**
     * Returns null after reporting if the current context cannot supply the database; callers then
     * fail inside their own try blocks.
     */
    protected DatabaseConnection getConnection()
    {
        try
        {
            return RefractionContext.current().getDatabase();
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected void refreshColumnLists()
    {
        try
        {
            // Both queries run before any combo is touched, so a failing query leaves every row's
            // list unchanged.
            ArrayList<String> numCols = getConnection().queryColumns(strings[18]);
            ArrayList<String> textCols = getConnection().queryColumns(strings[19]);
            ArrayList<String> nullCol = new ArrayList<>();
            nullCol.add(strings[6]);
            // Operator index 0 gets the textCols list, index 1 numCols, and any other index the
            // single fixed entry, so each row only offers columns its operator can compare.
            for (ColumnRow row : rows)
            {
                if (row.operatorCombo.getSelectedIndex() == 0) row.columnCombo.setStringArray(textCols);
                else if (row.operatorCombo.getSelectedIndex() == 1) row.columnCombo.setStringArray(numCols);
                else row.columnCombo.setStringArray(nullCol);
            }
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * A JComboBox selection change reports both a deselection and a selection, so the lists may be
     * rebuilt twice per change; the rebuild gives the same result each time.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            refreshColumnLists();
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * With the default radio selected, the trace table is asked for columns through its
     * one-argument overload, otherwise for all columns; the result replaces the target combo's
     * entries.
     */
    protected void loadColumns()
    {
        try
        {
            ITraceTable trace = RefractionContext.current().getTraceData().traceTable();
            ArrayList<String> cols = null;
            if (defaultRadio.isSelected()) cols = trace.columns(strings[14]);
            else cols = trace.columns();
            columnCombo.setStringArray(cols);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void open()
    {
        try
        {
            // Every list must be filled before setVisible, because that modal call blocks until
            // the dialog closes.
            completed = false;
            loadColumns();
            valuePanel.refresh();
            refreshColumnLists();
            progressBar.setValue(0);
            setVisible(true);
            requestFocus();
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean isAccepted()
    {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Radio clicks only change which target columns are listed; they never start a run.
            if (e.getSource() == altRadio || e.getSource() == defaultRadio)
            {
                loadColumns();
                return;
            }
            if (e.getSource() == runButton)
            {
                ITraceTable trace = RefractionContext.current().getTraceData().traceTable();
                String col = columnCombo.getSelectedString();

                boolean nonNumeric = false;
                // A target column whose name matches any of six fixed entries, ignoring case, is
                // rejected with an error message and nothing is applied.
                if (!col.equalsIgnoreCase(strings[37]))
                    if (!col.equalsIgnoreCase(strings[5]))
                        if (!col.equalsIgnoreCase(strings[4]))
                            if (!col.equalsIgnoreCase(strings[7]))
                                if (!col.equalsIgnoreCase(strings[23]))
                                    if (!col.equalsIgnoreCase(strings[25]))
                                        nonNumeric = false;
                                    else nonNumeric = true;
                                else nonNumeric = true;
                            else nonNumeric = true;
                        else nonNumeric = true;
                    else nonNumeric = true;
                else nonNumeric = true;
                if (nonNumeric)
                {
                    JOptionPane.showMessageDialog(null, strings[9], strings[3], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                int dialogButton = JOptionPane.showConfirmDialog(this, strings[0] + col + "", strings[1], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                // Only OK proceeds; cancelling or closing the prompt returns before any change is
                // made.
                if (dialogButton != JOptionPane.OK_OPTION) return;

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                ColumnValueSetter p = new ColumnValueSetter();
                p.fillValue = -9999.0F;

                // The column index is resolved from the name chosen in the target combo.
                p.columnIndex = trace.column_indexOfColumn(col);

                p.rangeMode = rangeMode;
                // The range fields are read in both modes; outside range mode they are never added
                // to the layout, so their initial text is what gets read.
                p.rangeMin = Tools_Widget.extractDouble(minField, 0.0, 0.0, 40000.0);
                p.rangeMax = Tools_Widget.extractDouble(maxField, 20000.0, 0.0, 40000.0);
                p.firstValue = valuePanel.getFirstValue();
                p.secondValue = valuePanel.getSecondValue();
                p.thirdValue = valuePanel.getThirdValue();
                p.optionSelected = optionCheckBox.isSelected();

                // Only checked rows contribute, each as operator, column name, low and high value;
                // with none checked the setter receives no conditions.
                for (ColumnRow row : rows)
                {
                    if (row.selectCheck.isSelected())
                        p.addCondition(row.getOperator(), row.getColumnName(), row.getLowValue(), row.getHighValue());
                }
                // Passing the dialog as monitor routes progress reported during apply to
                // setPercentDone.
                p.apply(trace, this);

                setCursor(Cursor.getDefaultCursor());
                progressBar.setValue(0);
                // The dialog stays open after a run, so the user can run again or cancel.
                completed = true;
                return;
            }
            if (e.getSource() == cancelButton)
            {
                dispose();
                return;
            }
        } catch (Exception ex)
        {
            // Restores the cursor that a failed run would otherwise leave as the wait cursor.
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Holds the widgets of one condition line; the dialog constructor places them in the grid and
     * attaches the operator listener.
     */
    protected class ColumnRow
    {
        public JCheckBox selectCheck = new JCheckBox(rowStrings[3]);
        public JComboBox<String> operatorCombo = new JComboBox<>();
        public ComboStringListWrapper columnCombo = new ComboStringListWrapper();
        public JTextField lowField = new JTextField("");
        public JTextField highField = new JTextField(rowStrings[4]);

        /**
         * Filled once by the static initialiser below and shared by every row; its eight entries
         * supply the check label, the high field's text, the operator items and the operator
         * codes.
         */
        private static final String[] rowStrings;

        // Decodes the row's text resources.
        static
        {
            // Eight slots, filled strictly in order through count.
            String[] decoded = new String[8];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\b';
            // Starts at -1 because each pass increments pos before cutting its first chunk.
            int pos = -1;
            outer:
            while (true)
            {
                // Each chunk's chars are XORed with this key combined with a mask that cycles
                // through seven values by index modulo 7.
                int key = 25;
                pos++;
                String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                int mode = -1;
                while (true)
                {
                    char[] chars = chunk.toCharArray();
                    for (int index = 0; index < chars.length; index++)
                    {
                        int mask;
                        switch (index % 7)
                        {
                            case 0:
                                mask = 15;
                                break;
                            case 1:
                                mask = 2;
                                break;
                            case 2:
                                mask = 126;
                                break;
                            case 3:
                                mask = 52;
                                break;
                            case 4:
                                mask = 16;
                                break;
                            case 5:
                                mask = 64;
                                break;
                            default:
                                mask = 10;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                    }
                    // Interned so equal texts share one instance.
                    String value = new String(chars).intern();
                    // Mode -1 marks the first data pass; once it runs out, the inner loop moves to
                    // a second pass with key 73 and mode 0, whose end publishes the array and
                    // leaves both loops.
                    switch (mode)
                    {
                        case 0:
                            decoded[count++] = value;
                            // Each chunk is followed by one char holding the next chunk's length;
                            // pos lands on that char, and the next pass's increment skips it.
                            if ((pos += chunkLength) < dataLength)
                            {
                                chunkLength = data.charAt(pos);
                                break;
                            }
                            rowStrings = decoded;
                            break outer;
                        default:
                            decoded[count++] = value;
                            if ((pos += chunkLength) < dataLength)
                            {
                                chunkLength = data.charAt(pos);
                                continue outer;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = '\b';
                            pos = -1;
                            break;
                    }
                    key = 73;
                    pos++;
                    chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                    mode = 0;
                }
            }
        }

        /**
         * Items are added in the order that getOperator and refreshColumnLists rely on by index;
         * index 0 starts selected.
         */
        public ColumnRow()
        {
            operatorCombo.addItem(rowStrings[7]);
            operatorCombo.addItem(rowStrings[6]);
            operatorCombo.addItem(rowStrings[2]);
            operatorCombo.setSelectedIndex(0);
        }

        public double getLowValue()
        {
            // Read with the same extraction arguments as getHighValue, so both ends of a condition
            // are treated alike.
            return Tools_Widget.extractDouble(lowField, 0.0, -1E30, 1E30);
        }

        public double getHighValue()
        {
            return Tools_Widget.extractDouble(highField, 0.0, -1E30, 1E30);
        }

        /**
         * Returns null after reporting if the combo cannot give a selection, so a condition may
         * carry a null column name.
         */
        public String getColumnName()
        {
            try
            {
                return columnCombo.getSelectedString();
            } catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
                return null;
            }
        }

        /**
         * Maps the selected index to the operator code passed to addCondition; index 0, index 1
         * and any other index map to three fixed entries, in the same order as the column lists
         * chosen in refreshColumnLists.
         */
        public String getOperator()
        {
            if (operatorCombo.getSelectedIndex() == 0) return rowStrings[5];
            else if (operatorCombo.getSelectedIndex() == 1) return rowStrings[0];
            return rowStrings[1];
        }
    }

    /**
     * Thirty-eight UI texts, built at class initialisation and therefore ready before any instance
     * field initialiser reads them.
     */
    private static final String[] strings;

    // Decodes the dialog's text resources.
    static
    {
        // Same chunked scheme as the row texts, with its own mask table and thirty-eight slots.
        String[] decoded = new String[38];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u001e';
        int pos = -1;
        outer:
        while (true)
        {
            // Unlike the row texts, both passes here use key 11.
            int key = 11;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int mode = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 19;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 33;
                            break;
                        case 5:
                            mask = 76;
                            break;
                        default:
                            mask = 103;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        // The second pass starts with a chunk length of ten rather than the first
                        // pass's value.
                        chunkLength = '\n';
                        pos = -1;
                        break;
                }
                key = 11;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                mode = 0;
            }
        }
    }
}
