/*
 * Passes its input ensemble through unchanged and offers an editor panel for choosing a numeric
 * value and a column name from the current session project's trace table. editorWidget builds the
 * panel once and fills its column controls through reloadColumns. Refresh reloads those choices.
 * Apply, or Enter in the value field, copies the widget values into the parameters and broadcasts
 * the change. work only keeps the input, which output(0) returns and outputValid(0) reports.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ColumnPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    /**
     * Set only by work and returned as output 0; it stays null until work has run, which keeps
     * outputValid(0) false.
     */
    protected Ensemble ensemble = null;

    protected LinearLayoutWidget layout;
    protected JList columnList;
    protected JComboBox columnCombo;
    protected JTextField valueField;
    protected JButton refreshButton;
    protected JButton applyButton;

    /**
     * Replaced on every successful reloadColumns call and used as the source for both the list and
     * the combo contents.
     */
    protected ArrayList<String> columns;

    @Override
    public String uniqueID() {
        return strings[4];
    }

    /**
     * Any exception while reading the string table is recorded with ExceptionMonitor rather than
     * thrown, so construction itself does not fail.
     */
    public ColumnPicker() {
        try {
            workerName = strings[5];

            description = strings[13];

            category = strings[9];

            enabled = true;
        }catch(Exception e3){
            ExceptionMonitor.add(e3);
        }
    }

    /**
     * Any change reported by a parameter widget stores the current values and notifies listeners.
     */
    public void handleParameterWidgetChanged(Object caller) {
        try {
            storeParameters(true);
        } catch (Exception e3) {
            ExceptionMonitor.add(e3);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == applyButton) {
                storeParameters(true);
            } else if (e.getSource() == refreshButton) {
                reloadColumns();
            } else if (e.getSource() == valueField) {
                storeParameters(true);
            }
        } catch (Exception e3) {
            ExceptionMonitor.add(e3);
        }
    }

    /**
     * Returns early until editorWidget has built the controls, because every widget field is still
     * null before then. The propagate flag decides whether listeners hear of the change.
     */
    protected void storeParameters(boolean propagate) {
        try {
            if (layout == null) return;

            double val = Tools_Widget.extractDouble(valueField, 12.0, 6.0, 1000.0);
            parameters.double_put(strings[1], val);

            // With an empty combo getSelectedItem yields null and toString throws; the catch below
            // logs it after the double has already been stored, and the broadcast is skipped.
            String columnName = columnCombo.getSelectedItem().toString();
            parameters.string_put(strings[15], columnName);

            int[] selectedColumns = columnList.getSelectedIndices();

            if (propagate) broadcast(this, strings[2]);
        } catch (Exception E_getParFromWidget) {
            ExceptionMonitor.add(E_getParFromWidget);
        }
    }

    /**
     * Pulls widget values into the parameters without broadcasting, so callers can sync state
     * silently.
     */
    public void getParametersFromWidget() {
        try {
            if (layout == null) return;

            storeParameters(false);
        } catch (Exception e3) {
            ExceptionMonitor.add(e3);
        }
    }

    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * Builds the panel on the first call only and returns the same layout afterwards; any
     * exception is logged and then rethrown to the caller.
     */
    public JComponent editorWidget() throws Exception {
        try {
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                GridLayoutWidget options = layout.createGridLayoutWidget(3, 0);
                // Incremented after each use, so the refresh button, value field and column combo
                // land in grid rows 0, 1 and 2.
                int row = 0;

                refreshButton = options.createButton(strings[11], this, row++, 1);

                double min = parameters.double_get(strings[12], 10.0);
                JLabel minLabel = new JLabel(strings[10]);
                // The text starts from the stored double, or 10.0 when none is stored.
                valueField = new JTextField(Double.toString(min));
                valueField.addActionListener(this);
                options.addSimple(row++, minLabel, valueField);

                columnCombo = new JComboBox();
                options.addSimple(row++, new JLabel(strings[6]), columnCombo);

                layout.createGapLabel(20);

                layout.createLabel(strings[3], 2, 0);

                columnList = new JList();
                columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                layout.addComponent(new JScrollPane(columnList), 10);

                applyButton = layout.createButton(strings[8], this, 0);

                layout.addStretch(10);

                // This must run after columnCombo and columnList exist, since reloadColumns
                // dereferences both.
                reloadColumns();
            }
            return layout;
        }catch(Exception e){
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Asks the session's project trace table for its column names and replaces the contents of
     * both controls. A failure is logged, and the controls keep whatever state they had reached.
     */
    protected void reloadColumns(){
        int[] key = PickerWorker4.getDecodeKey();

        RefractionSession session;
        try{
            session = RefractionSession.getInstance();

            columns = session.getProject().traceTable().columns(strings[7]);
            columnCombo.removeAllItems();
            columnList.removeAll();
            // setListData installs a new model, so the list shows exactly the freshly loaded
            // names.
            columnList.setListData(columns.toArray());
            for(String col : columns) {
                columnCombo.addItem(col);
                if (key == null) {
                    return;
                }
            }
        }catch(Exception E_reload){
            ExceptionMonitor.add(E_reload);
            return;
        }
    }

    /**
     * Does no processing of its own; it keeps the reference so the ensemble flows on unchanged.
     */
    protected void work(Ensemble input) throws Exception{
        try {
            ensemble = input;
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
            throw e1;
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int i) throws Exception {
        switch(i){
            case 0:
                return ensemble != null;
            default:
                return false;
        }
    }

    public String outputName(int i) throws Exception {
        switch(i){
            case 0:
                return strings[0];
            default:
                return strings[14];
        }
    }

    public Ensemble output(int i) throws Exception {
        switch(i){
            case 0:
                return ensemble;
            default:
                return null;
        }
    }

    public void reloadEditorWidgetFromParams() {

    }

    /**
     * Filled once by the static initializer when the class loads; display texts and parameter keys
     * are all read from it by index.
     */
    private static final String[] strings;
    // Decodes the string table: two length-prefixed segments, each XOR-ed with its own seed and a 7-char key.
    static{
        String[] p = new String[16];
        int o = 0;
        String k = "";
        int l = k.length();
        char e = 7;
        int a = -1;
        int b = 87;
        boolean t = false;
        // Each pass steps past one length char, slices the next e chars, then lands on the
        // following length char; t decides whether an exhausted segment switches to the second one
        // or ends the loop.
        while (true) {
            a++;
            char[] c = k.substring(a, Math.min(a + e, k.length())).toCharArray();
            for (int j = 0; j < c.length; j++) {
                char h;
                switch (j % 7) {
                    case 0:
                        h = 'T';
                        break;
                    case 1:
                        h = 'Y';
                        break;
                    case 2:
                        h = '$';
                        break;
                    case 3:
                        h = 'f';
                        break;
                    case 4:
                        h = 'e';
                        break;
                    case 5:
                        h = 'T';
                        break;
                    default:
                        h = 'A';
                        break;
                }
                c[j] = (char) (c[j] ^ (b ^ h));
            }
            // Interning lets equal entries share one String instance.
            p[o++] = new String(c).intern();
            a += e;
            if (a < l) {
                e = k.charAt(a);
                continue;
            }
            if (t) {
                break;
            }
            k = "";
            l = k.length();
            e = 5;
            a = -1;
            b = 72;
            t = true;
        }
        strings = p;
    }
}
