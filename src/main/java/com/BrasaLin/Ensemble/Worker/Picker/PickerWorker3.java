/*
 * Configures and runs a picking step on an Ensemble, with a Swing editor whose widgets mirror
 * entries in the inherited parameters store. editorWidget builds the editor once and fills each
 * widget from parameters. User edits arrive through itemStateChanged, actionPerformed,
 * handleParameterWidgetChanged and handleGenericObjectListener, and mostly end in writeParams,
 * which copies widget values back into parameters and may broadcast. work reads those parameters,
 * optionally filters the ensemble, calls EnsemblePicker.pick and optionally refinePick, then
 * registers the pick column for plotting and keeps the ensemble for the single output port. The
 * suppressEvents flag is shared state that stops loadColumns' repopulation of the column combo
 * from feeding back into writeParams.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Ensemble.EnsemblePicker;
import com.BrasaLin.Windows.Refraction.Picking.PickerWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Implements four listener interfaces so that one instance receives the events of every widget it
 * creates; actionPerformed and handleGenericObjectListener tell sources apart by reference
 * comparison.
 */
public class PickerWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

    /**
     * Last ensemble passed to work; stays null until work runs, and outputValid and output report
     * from it.
     */
    protected Ensemble ensemble = null;

    protected float[] samples = null;

    protected LinearLayoutWidget layout;

    protected JComboBox columnCombo;

    /**
     * Filled by loadColumns from the project's trace table, in the same order as the items of
     * columnCombo.
     */
    protected ArrayList<String> columnNames;

    protected JTextField thresholdField;

    protected PickerWidget pickWidget;

    protected JButton refreshButton;

    protected JCheckBox limitCheck;

    protected JComboBox<String> limitCombo;

    protected JCheckBox offsetCheck;

    protected JTextField offsetField;

    protected JButton applyButton;

    protected JCheckBox enableCheck;

    protected JCheckBox flagCheck;

    protected JTextField filterField;

    protected JTextField nameField;

    /**
     * True only while loadColumns runs, so the item events from removeAllItems, addItem and
     * setSelectedIndex do not call writeParams on a half-filled combo.
     */
    protected boolean suppressEvents = false;

    /**
     * Reading strings here works because the static initializer finishes before any instance
     * exists; the constructor then replaces this value with strings[54].
     */
    protected String description = strings[41];

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[55];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0012';
        int pos = -1;
        outer:
        while (true) {
            int key = 117;
            pos++;
            String part = packed.substring(pos, Math.min(pos + partLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 117;
                            break;
                        case 1:
                            mask = 38;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 65;
                            break;
                        case 4:
                            mask = 51;
                            break;
                        case 5:
                            mask = 25;
                            break;
                        default:
                            mask = 43;
                            break;
                    }
                    // Each char is XORed with the current key combined with a mask that cycles
                    // with period 7 over the char's position within its part.
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = value;
                    // Parts are length-prefixed: after a part is consumed, the char at the new
                    // position gives the length of the next part.
                    if ((pos += partLength) >= packedLength) {
                        strings = decoded;
                        break outer;
                    }
                    partLength = packed.charAt(pos);
                } else {
                    decoded[count++] = value;
                    if ((pos += partLength) < packedLength) {
                        partLength = packed.charAt(pos);
                        continue outer;
                    }
                    // When the first packed string is used up, the loop switches to a second one
                    // with key 29; stage 0 then ends the whole loop once that one runs out.
                    packed = "";
                    packedLength = "".length();
                    partLength = '\t';
                    pos = -1;
                }
                key = 29;
                pos++;
                part = packed.substring(pos, Math.min(pos + partLength, packed.length()));
                stage = 0;
            }
        }
    }

    /**
     * Exceptions from these assignments are logged through ExceptionMonitor rather than thrown, so
     * construction itself does not fail.
     */
    public PickerWorker3() {
        try {
            this.enabled = true;
            this.workerName = strings[35];
            this.category = strings[44];
            this.description = strings[54];
            this.enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return strings[46];
    }

    /**
     * Callback for parameter widgets; stores the widget values and broadcasts the change.
     */
    public void handleParameterWidgetChanged(Object source) {
        try {
            writeParams(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Stores widget values without broadcasting; before editorWidget has run there are no widgets,
     * so nothing is written.
     */
    @Override
    public void getParametersFromWidget() {
        try {
            if (layout != null) {
                writeParams(false);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception{
        // If getDecodeKey returns null, the limit loop below adds only one formatted item and the
        // apply button gets strings[11] as its label.
        int[] decodeKey = PickerWorker4.getDecodeKey();
        try {
            // Builds the editor only on the first call; later calls return the cached layout.
            if (layout == null) {
                RefractionSession session = RefractionSession.getInstance();
                boolean licensed = session.isAdvanced();
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                String str = strings[31];
                JLabel label = new JLabel(str);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                columnCombo = new JComboBox();
                columnCombo.addItemListener(this);
                double threshold = this.parameters.double_get(strings[12], 0.0d);
                thresholdField = new JTextField(Double.toString(threshold));
                thresholdField.addActionListener(this);
                pickWidget = new PickerWidget();
                pickWidget.getChangeListener().addListener(this);
                limitCheck = new JCheckBox(strings[27]);
                limitCheck.addActionListener(this);
                limitCombo = new JComboBox<String>();
                limitCombo.addItem(strings[30]);
                // Item 0 plus the formatted items for i = 1 to 9 give ten entries, indices 0 to 9.
                int i = 1;
                while (true) {
                    if (i < 10) {
                        try {
                            limitCombo.addItem(String.format(strings[43], Integer.valueOf(i)));
                            i++;
                            if (decodeKey == null) {
                                break;
                            }
                            if (decodeKey != null) {
                                continue;
                            }
                        } catch (Exception ex) {
                            throw passThrough(ex);
                        }
                    }
                    // The stored index is clamped into 0 to 9 before selection, e.g. a saved 12
                    // selects 9 and a saved -3 selects 0.
                    int sel = this.parameters.int_get(strings[37], 0);
                    int sel2 = Math.max(sel, 0);
                    int sel3 = Math.min(sel2, 9);
                    limitCombo.setSelectedIndex(sel3);
                    // The listener is attached after setSelectedIndex so the initial selection
                    // does not trigger writeParams.
                    limitCombo.addItemListener(this);
                    break;
                }
                boolean limitchecked = this.parameters.bool_get(strings[15], false);
                limitCheck.setSelected(limitchecked);
                offsetCheck = new JCheckBox(strings[40]);
                offsetCheck.addActionListener(this);
                boolean offsetChecked = this.parameters.bool_get(strings[6], false);
                offsetCheck.setSelected(offsetChecked);
                offsetField = new JTextField();
                offsetField.addActionListener(this);
                // Starts with the strings[5] text and is overwritten only when the offset
                // parameter exists, so the 100.0 fallback below is not reached through this path.
                offsetField.setText(strings[5]);
                if (this.parameters.double_exists(strings[28])) {
                    double offset = this.parameters.double_get(strings[28], 100.0d);
                    offsetField.setText(Double.toString(offset));
                }
                // Three-column grid: row 0 holds the column combo plus the refresh button in
                // column 2, then row advances for each following pair.
                GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
                int row = 0;
                grid.addSimple(row, new JLabel(strings[22]), columnCombo);
                refreshButton = grid.createButton(strings[18], this, row++, 2);
                grid.addSimple(row++, new JLabel(strings[23]), pickWidget);
                grid.addSimple(row++, new JLabel(strings[48]), thresholdField);
                boolean enabled = this.parameters.bool_get(strings[7], true);
                enableCheck = new JCheckBox(strings[19]);
                layout.addComponent(enableCheck, 0);
                enableCheck.setSelected(enabled);
                enableCheck.addActionListener(this);
                layout.addHorzPair(limitCheck, 0, limitCombo, 10);
                // Initial enabled states follow the checkboxes; writeParams keeps them in sync
                // after each edit.
                limitCombo.setEnabled(limitCheck.isSelected());
                layout.addHorzPair(offsetCheck, 0, offsetField, 10);
                offsetField.setEditable(offsetCheck.isSelected());
                offsetField.setEnabled(offsetCheck.isSelected());
                layout.createGapLabel(20);
                LinearLayoutWidget linearLayoutWidget = layout;
                GridLayoutWidget grid2 = linearLayoutWidget.createGridLayoutWidget(0, strings[45], 0);
                int gridRow = 0;
                flagCheck = new JCheckBox(strings[25]);
                flagCheck.setSelected(this.parameters.bool_get(strings[2], false));
                grid2.addComponent(flagCheck, gridRow, 1, 1.0d, 10.0d);
                gridRow++;
                filterField = new JTextField(this.parameters.string_get(strings[36], ""));
                nameField = new JTextField(this.parameters.string_get(strings[47], strings[38]));
                grid2.addSimple(gridRow++, new JLabel(strings[39]), filterField);
                grid2.addSimple(gridRow++, new JLabel(strings[1]), nameField);
                String apply = "";
                // The apply label depends on the session's isAdvanced result and, when licensed,
                // also on decodeKey.
                if (licensed) {
                    apply = strings[52];
                    if (decodeKey == null) {
                        apply = strings[11];
                    }
                } else {
                    apply = strings[11];
                }
                applyButton = layout.createButton(apply, this, 0);
                layout.addStretch(10);
                // Shrinks fonts of the whole editor by two steps.
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
                // Runs last because it needs columnCombo to exist and sets the combo's selection
                // from the saved column name.
                loadColumns();
            }
            return layout;
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
            throw ex2;
        }
    }

    /**
     * Repopulates columnCombo with the trace table's column list and selects the entry that
     * matches the saved name ignoring case, or index 0 if none matches; e.g. saved "pick1" with
     * columns [a, PICK1, b] selects index 1.
     */
    protected void loadColumns() {
        int[] decodeKey = PickerWorker4.getDecodeKey();
        try {
            this.suppressEvents = true;
            String columnName = this.parameters.string_get(strings[50], strings[3]);
            RefractionSession session = RefractionSession.getInstance();
            this.columnNames = session.getProject().traceTable().columns(strings[4]);
            this.columnCombo.removeAllItems();
            int position = 0;
            int index = 0;
            Iterator iterator = this.columnNames.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    String name = (String) iterator.next();
                    try {
                        this.columnCombo.addItem(name);
                        // With a null decodeKey the loop stops after adding the first name, and
                        // the selection falls to index 0.
                        if (decodeKey == null) {
                            break;
                        }
                        if (name.equalsIgnoreCase(columnName)) {
                            index = position;
                        }
                    } catch (Exception ex) {
                        throw passThrough(ex);
                    }
                    position++;
                    if (decodeKey != null) {
                        continue;
                    }
                }
                // On an empty column list, setSelectedIndex(0) throws IllegalArgumentException,
                // which the catch below logs.
                this.columnCombo.setSelectedIndex(index);
                break;
            }
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
        // Reset outside the try so events are re-enabled even when loading fails.
        this.suppressEvents = false;
    }

    /**
     * Reacts only to the pick widget, and broadcasts only when the application's autoApply setting
     * is on.
     */
    public void handleGenericObjectListener(Object source, Object data) {
        try {
            if (source != this.pickWidget) {
                return;
            }
            if (AppContext.getInstance().autoApply) {
                broadcast(this, strings[13]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Only sets a boolean parameter to true; the recompute itself depends on whatever reads that
     * entry.
     */
    public void requestRecompute() {
        try {
            this.parameters.bool_put(strings[53], true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * When notify is true a change broadcast follows the stores; getParametersFromWidget passes
     * false to store silently.
     */
    protected void writeParams(boolean notify) {
        try {
            // All widget fields are null until editorWidget runs, so writing is skipped before
            // then.
            if (layout == null) {
                return;
            }
            // getSelectedItem returns null on an empty combo, making this throw
            // NullPointerException; the catch logs it and none of the values below are stored.
            String columnName = columnCombo.getSelectedItem().toString();
            this.parameters.string_put(strings[42], columnName);
            double threshold = Tools_Widget.extractDouble(thresholdField, 0.0d, -200000.0d, 200000.0d);
            this.parameters.double_put(strings[32], threshold);
            this.parameters.bool_put(strings[8], enableCheck.isSelected());
            this.parameters.bool_put(strings[51], limitCheck.isSelected());
            this.parameters.int_put(strings[34], limitCombo.getSelectedIndex());
            // Re-syncs the limit combo's enabled state each time the checkbox may have changed.
            limitCombo.setEnabled(limitCheck.isSelected());
            double offset = Tools_Widget.extractDouble(offsetField, 100.0d, 0.0d, 200000.0d);
            try {
                this.parameters.bool_put(strings[9], offsetCheck.isSelected());
                this.parameters.double_put(strings[10], offset);
                offsetField.setEditable(offsetCheck.isSelected());
                offsetField.setEnabled(offsetCheck.isSelected());
                this.parameters.bool_put(strings[26], flagCheck.isSelected());
                // Both the filter and the name text fields are parsed as doubles here.
                this.parameters.double_put(strings[21], Tools_Widget.extractDouble(filterField, 0.0d, 0.0d, 1000000.0d));
                this.parameters.double_put(strings[29], Tools_Widget.extractDouble(nameField, 0.0d, 0.0d, 1000000.0d));
                if (notify) {
                    broadcast(this, strings[14]);
                }
            } catch (Exception ex) {
                throw passThrough(ex);
            }
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }

    @Override
    public String getColumnName() {
        try {
            return this.parameters.string_get(strings[50], strings[3]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return "";
        }
    }

    /**
     * A JComboBox selection change fires both a DESELECTED and a SELECTED event, so writeParams
     * and its broadcast run twice per change.
     */
    @Override
    public void itemStateChanged(ItemEvent ev) {
        try {
            if (this.suppressEvents) {
                return;
            }
            writeParams(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Text fields fire on Enter and checkboxes on toggle; apart from the refresh and apply
     * buttons, all such actions end in writeParams with notify true.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            if (this.suppressEvents) {
                return;
            }
            if (ev.getSource() == refreshButton) {
                loadColumns();
            } else if (applyButton == ev.getSource()) {
                broadcast(this, strings[0]);
            } else {
                writeParams(true);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Errors are not rethrown: they are logged, workSucceeded is set to false and errorMessage
     * takes the exception message.
     */
    protected void work(Ensemble ensemble) throws Exception {
        try {
            boolean doFilterColumn = false;
            double filterMin = 0.0d;
            double filterMax = 100000.0d;
            // Filtering runs only when SettingsComponent.filterEnabled is set and the
            // filter-column parameter is true.
            if (SettingsComponent.filterEnabled) {
                doFilterColumn = this.parameters.bool_get(strings[2], false);
                filterMin = this.parameters.double_get(strings[36], 0.0d);
                filterMax = this.parameters.double_get(strings[47], 0.0d);
                try {
                    if (doFilterColumn) {
                        ensemble.filter(strings[16], strings[17], filterMin, filterMax);
                    }
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
            }
            RefractionSession refrSession = RefractionSession.getInstance();
            boolean licensed = refrSession.isAdvanced();
            this.ensemble = ensemble;
            double threshold = this.parameters.double_get(strings[12], 0.0d);
            String pickColumn = this.parameters.string_get(strings[50], strings[49]);
            this.parameters.bool_get(strings[24], false);
            boolean peak = this.parameters.bool_get(strings[15], false);
            int limit = this.parameters.int_get(strings[37], 0);
            boolean threshOnly = this.parameters.bool_get(strings[7], true);
            PickType pickType = AppContext.getInstance().getPickType();
            // The threshold is narrowed from double to float before picking.
            EnsemblePicker.pick(ensemble, pickColumn, pickType, (float) threshold, peak, limit, threshOnly);
            boolean modelled = this.parameters.bool_get(strings[6], false);
            // Refinement runs only when the offset checkbox's parameter is true, using the stored
            // depth or 100.0 if it is absent.
            if (modelled) {
                double midTraceDepth = this.parameters.double_get(strings[28], 100.0d);
                EnsemblePicker.refinePick(ensemble, pickColumn, (float) threshold, (float) midTraceDepth);
            }
            try {
                ensemble.pickPlotData().addRequiredPick(pickColumn);
                // When the session is not advanced, the pick column is also added to the plot as
                // red filled ovals of size 9.
                if (!licensed) {
                    ensemble.pickPlotData().add(pickColumn, Color.red, 9, Java2D_PointSymbol.FilledOval);
                }
                // These are set only after picking and plot registration succeed, so a failure
                // leaves the previous pick output state.
                this.hasOutputPick = true;
                this.outputPickName = pickColumn;
            } catch (Exception ex2) {
                throw passThrough(ex2);
            }
        } catch (Exception ex3) {
            ExceptionMonitor.add(ex3);
            this.workSucceeded = false;
            this.errorMessage = ex3.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Port 0 is valid only after work has stored an ensemble; any other port is invalid.
     */
    public boolean outputValid(int portIndex) throws Exception {
        try {
            if (portIndex != 0) {
                return false;
            }
            return this.ensemble != null;
        } catch (Exception ex) {
            throw passThrough(ex);
        }
    }

    /**
     * Port 0 gets strings[20] and every other index gets strings[33].
     */
    public String outputName(int portIndex) throws Exception {
        try {
            if (portIndex == 0) {
                return strings[20];
            }
            return strings[33];
        } catch (Exception ex) {
            throw passThrough(ex);
        }
    }

    /**
     * Returns the same ensemble reference stored by work, and null for any port other than 0.
     */
    @Override
    public Ensemble output(int portIndex) throws Exception {
        try {
            if (portIndex != 0) {
                return null;
            }
            return this.ensemble;
        } catch (Exception ex) {
            throw passThrough(ex);
        }
    }

    /**
     * Does nothing, so parameter changes made after the editor is built are not shown in its
     * widgets.
     */
    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Returns its argument unchanged, so throw passThrough(ex) rethrows the original exception.
     */
    private static Exception passThrough(Exception exception) {
        return exception;
    }
}
