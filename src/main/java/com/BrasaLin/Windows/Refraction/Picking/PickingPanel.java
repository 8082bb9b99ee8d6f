/*
 * A panel of four exclusive trace selection modes (every trace, header groups from the delay-time
 * model, hybrid groups from the hybrid GLI delay model, and a header value range) whose widgets
 * are bound to parameter keys through labelHelper. Every button, combo, text field or header
 * picker change is rebroadcast through one broadcaster; a listener such as BatchComponent then
 * calls countSelectedTraces or applyTraceSelection on a gather to count or mark its traces. The
 * set methods change the mode from code and use the updating flag so the combos' own events do not
 * broadcast while they run.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.HybridGLI.HybridGLI;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderPicker;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickingPanel
        extends LinearLayoutWidget
        implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener {

    protected JRadioButton traceCountButton;
    protected JRadioButton rangeButton;
    protected JRadioButton headerButton;
    protected JRadioButton hybridButton;
    /**
     * Makes the four mode buttons exclusive, so at most one branch of the selection methods
     * applies at a time.
     */
    protected ButtonGroup buttonGroup;
    protected PickPlaneEnum pickPlane;
    protected LinearLayoutWidget shotRow;
    /**
     * Its selected index is the group number compared with each trace's header value in header
     * mode; index 0 accepts any value of 1 or more.
     */
    protected JComboBox<String> shotCombo;
    protected LinearLayoutWidget receiverRow;
    /**
     * Same index rule as shotCombo, applied to the hybrid group header.
     */
    protected JComboBox<String> receiverCombo;
    protected LinearLayoutWidget rangePanel;
    protected EnsembleHeaderPicker ensembleWidget;
    protected JTextField minField;
    protected JTextField maxField;
    /**
     * Ties widgets to parameter keys so readParameters, reset and the subclass's store calls move
     * values between the widgets and the parameter tree.
     */
    protected ParameterBinder labelHelper;
    /**
     * The one channel through which every change in the panel is announced; getListener hands it
     * to subscribers.
     */
    protected GenericObjectListener broadcaster;
    /**
     * True while a set method changes widgets, so itemStateChanged does not broadcast the combo
     * events those changes cause.
     */
    protected boolean updating;
    /**
     * Labels, formats and parameter keys are all looked up here by index, filled once by the
     * static block below.
     */
    private static final String[] STRINGS;

    // Decodes the string table used by the panel.
    static {
        String[] table = new String[30];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        // Data is read as chunks, each followed by a char giving the next chunk's length; the
        // first pass uses key 79 and initial length 9, the second key 119 and initial length 21.
        outer:
        while (true) {
            int key = 79;
            position++;
            // position was advanced past the length char, so the chunk starts right after it.
            String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    // Once every char of the chunk is transformed, the result is interned and
                    // stored in the next table slot.
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (phase) {
                            // Phase 0 is the second pass; when its data runs out the table is
                            // published and the whole block ends.
                            case 0:
                                table[count++] = decoded;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                STRINGS = table;
                                break outer;
                            // First pass: while data remains, the next length is read and the
                            // outer loop takes the next chunk.
                            default:
                                table[count++] = decoded;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                // The first pass is done, so the state is reset for the second
                                // pass with its own starting length.
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0015';
                                position = -1;
                                break;
                        }
                        key = 119;
                        position++;
                        chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                        phase = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles through seven values by position in the chunk, and is
                    // combined with the pass key.
                    switch (index % 7) {
                        case 0:
                            mask = 18;
                            break;
                        case 1:
                            mask = 124;
                            break;
                        case 2:
                            mask = 42;
                            break;
                        case 3:
                            mask = 110;
                            break;
                        case 4:
                            mask = 13;
                            break;
                        case 5:
                            mask = 113;
                            break;
                        default:
                            mask = 79;
                            break;
                    }
                    // XOR with key ^ mask; applying the same XOR again would give back the stored
                    // char.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Lays out, top to bottom, the trace-count button, the header button with the shot group row,
     * the hybrid button with the receiver group row, and the range button with the header picker
     * and its min and max fields.
     */
    public PickingPanel(String title) {
        super(LinearLayoutWidget.Direction.Vertical, 3, title);
        this.traceCountButton = new JRadioButton(STRINGS[6]);
        this.rangeButton = new JRadioButton(STRINGS[8]);
        this.headerButton = new JRadioButton(STRINGS[29]);
        this.hybridButton = new JRadioButton(STRINGS[9]);
        this.buttonGroup = new ButtonGroup();
        this.pickPlane = PickPlaneEnum.Shot;
        this.shotCombo = new JComboBox<>();
        this.receiverCombo = new JComboBox<>();
        this.minField = new JTextField("");
        this.maxField = new JTextField(STRINGS[22]);
        this.labelHelper = new ParameterBinder();
        this.broadcaster = new GenericObjectListener();
        this.updating = false;

        try {
            this.ensembleWidget = new EnsembleHeaderPicker(3, STRINGS[20]);
            // Header picker changes arrive in handleGenericObjectListener and are rebroadcast as
            // changes of this panel.
            this.ensembleWidget.getBroadcaster().addListener(this);
            this.buttonGroup.add(this.traceCountButton);
            this.buttonGroup.add(this.rangeButton);
            this.buttonGroup.add(this.headerButton);
            this.buttonGroup.add(this.hybridButton);
            this.minField.addActionListener(this);
            this.maxField.addActionListener(this);
            this.traceCountButton.addActionListener(this);
            this.rangeButton.addActionListener(this);
            this.headerButton.addActionListener(this);
            this.hybridButton.addActionListener(this);
            this.addComponent(this.traceCountButton, 0);
            // Trace-count mode is the starting mode, so the range panel is created disabled.
            this.traceCountButton.setSelected(true);
            this.createGapLabel(20);
            this.addComponent(this.headerButton, 0);
            this.shotRow = this.createHorizontal(0, null, 0);
            this.shotRow.addComponent(new JLabel(STRINGS[28]), 0);
            this.shotRow.addComponent(this.shotCombo, 10);
            // Item 0 comes first and items 1 to 9 follow, so each combo index equals the group
            // number it selects.
            this.shotCombo.addItem(STRINGS[11]);

            for (int itemIndex = 1; itemIndex < 10; itemIndex++) {
                this.shotCombo.addItem(String.format(STRINGS[17], Integer.valueOf(itemIndex)));
            }

            this.shotCombo.setSelectedIndex(0);
            // The listener is added after the first selection, so building the combo broadcasts
            // nothing.
            this.shotCombo.addItemListener(this);
            this.createGapLabel(20);
            this.addComponent(this.hybridButton, 0);
            this.receiverRow = this.createHorizontal(0, null, 0);
            this.receiverRow.addComponent(new JLabel(STRINGS[15]), 0);
            this.receiverRow.addComponent(this.receiverCombo, 10);
            this.receiverCombo.addItem(STRINGS[24]);

            for (int itemIndex = 1; itemIndex < 10; itemIndex++) {
                this.receiverCombo.addItem(String.format(STRINGS[5], Integer.valueOf(itemIndex)));
            }

            this.receiverCombo.setSelectedIndex(0);
            this.receiverCombo.addItemListener(this);
            this.createGapLabel(20);
            this.addComponent(this.rangeButton, 0);
            this.rangePanel = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
            this.rangePanel.addComponent(this.ensembleWidget, 0);
            LinearLayoutWidget limitsRow = this.rangePanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            limitsRow.addComponent(new JLabel(STRINGS[23]), 0);
            limitsRow.addComponent(this.minField, 10);
            limitsRow.addComponent(new JLabel(STRINGS[12]), 0);
            limitsRow.addComponent(this.maxField, 10);
            // rangePanel's enabled state follows rangeButton only here and in actionPerformed.
            this.rangePanel.setEnabled(this.rangeButton.isSelected());
            this.addStretch(10);
            // Shrinks the font of every component in the panel by two.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            this.labelHelper.bindComboBox(STRINGS[25], this.shotCombo, 0);
            this.labelHelper.bindComboBox(STRINGS[1], this.receiverCombo, 0);
            this.labelHelper.bindInteger(STRINGS[27], 0);
            // The four mode buttons share one parameter key, so the stored value records which of
            // them is selected.
            this.labelHelper.bindButton(STRINGS[3], this.traceCountButton);
            this.labelHelper.bindButton(STRINGS[3], this.headerButton);
            this.labelHelper.bindButton(STRINGS[3], this.hybridButton);
            this.labelHelper.bindButton(STRINGS[3], this.rangeButton);
            this.labelHelper.bindHeaderPicker(STRINGS[7], this.ensembleWidget, STRINGS[16], STRINGS[2]);
            this.labelHelper.bindTextField(STRINGS[13], this.minField, "");
            this.labelHelper.bindTextField(STRINGS[0], this.maxField, STRINGS[18]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public boolean isHeaderSelected() {
        return this.headerButton.isSelected();
    }

    /**
     * Loads the bound widgets from the sub-tree of the panel's key in the given parameters.
     */
    public void readParameters(ParameterTree parameters) {
        try {
            this.labelHelper.load(parameters.ParameterTree_get(STRINGS[14]));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void reset() {
        try {
            this.labelHelper.restoreDefaults();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Counts the gather's traces the current mode selects, returning 0 for a null gather, an empty
     * model, a missing header entry or any exception. In hybrid and header modes it also clears
     * pickEnabled on every trace (header mode also sets highlighted to the match), so it changes
     * the marks applyTraceSelection left.
     */
    public int countSelectedTraces(Ensemble ensemble) {
        try {
            if (ensemble == null) {
                return 0;
            }
            if (this.traceCountButton.isSelected()) {
                return ensemble.traceCount();
            }
            if (this.hybridButton.isSelected()) {
                HybridGLI hybrid = RefractionSession.getInstance().getHybridGli();
                if (hybrid.getDelayModel().getCount() < 1) {
                    return 0;
                }
                DelayModel delayModel = hybrid.getDelayModel();
                // The hybrid delay model writes its group values into the gather's headers before
                // they are looked up.
                delayModel.writeToEnsemble(ensemble, STRINGS[4]);
                if (!ensemble.dictionary().containsEntry(STRINGS[16], STRINGS[4])) {
                    return 0;
                }
                int selectedIndex = this.receiverCombo.getSelectedIndex();
                int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[4]);
                int count = 0;
                for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                    EnsembleTrace trace = ensemble.trace(traceIndex);
                    int value = trace.header().getInt(headerIndex);
                    trace.paintInfo.pickEnabled = false;
                    // Example: receiver index 2 with header values 0, 2, 3, 2 counts 2; index 0
                    // with the same values counts 3, since every value of 1 or more passes.
                    if (value >= 1 && (value == selectedIndex || selectedIndex == 0)) {
                        count++;
                    }
                }
                return count;
            }
            if (this.headerButton.isSelected()) {
                DelayTimeCalculator calculator = RefractionSession.getInstance().getDelayTimeCalculator();
                if (calculator.getModel().getCount() < 1) {
                    return 0;
                }
                if (!ensemble.dictionary().containsEntry(STRINGS[16], STRINGS[21])) {
                    return 0;
                }
                int selectedIndex = this.shotCombo.getSelectedIndex();
                int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[21]);
                int count = 0;
                for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                    EnsembleTrace trace = ensemble.trace(traceIndex);
                    int value = trace.header().getInt(headerIndex);
                    trace.paintInfo.pickEnabled = false;
                    trace.paintInfo.highlighted = false;
                    // Same group rule as the hybrid branch, read from the shot combo; matching
                    // traces are also highlighted.
                    if (value >= 1 && (value == selectedIndex || selectedIndex == 0)) {
                        count++;
                        trace.paintInfo.highlighted = true;
                    }
                }
                return count;
            }
            if (this.rangeButton.isSelected()) {
                String group = this.ensembleWidget.getSelectedGroup();
                String entry = this.ensembleWidget.getSelectedKey();
                if (!ensemble.dictionary().containsEntry(group, entry)) {
                    return 0;
                }
                int headerIndex = ensemble.dictionary().getEntryIndex(group, entry);
                // Both bounds are read through Tools_Widget.extractDouble, passing 0.0 and limits
                // of ±1E30.
                double minimum = Tools_Widget.extractDouble(this.minField, 0.0, -1E30, 1E30);
                double maximum = Tools_Widget.extractDouble(this.maxField, 0.0, -1E30, 1E30);
                int count = 0;
                for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                    EnsembleTrace trace = ensemble.trace(traceIndex);
                    double value = trace.header().getDouble(headerIndex);
                    // The range is inclusive: with 100 and 200, a value of 200 counts and 200.5
                    // does not.
                    if (value >= minimum && value <= maximum) {
                        count++;
                    }
                }
                return count;
            }
            return 0;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    /**
     * Marks the gather's traces for picking by the current mode: every trace is first enabled and
     * highlighted, so trace-count mode, or an early return for a missing header entry, leaves all
     * of them pickable.
     */
    public void applyTraceSelection(Ensemble ensemble) {
        try {
            if (ensemble == null) {
                return;
            }
            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                trace.paintInfo.pickEnabled = true;
                trace.paintInfo.highlighted = true;
            }
            if (this.hybridButton.isSelected()) {
                HybridGLI hybrid = RefractionSession.getInstance().getHybridGli();
                if (hybrid.getDelayModel().getCount() < 1) {
                    // An empty delay model falls back to trace-count mode; setSelected from code
                    // fires no ActionEvent, so nothing is broadcast and all traces stay enabled.
                    this.traceCountButton.setSelected(true);
                    return;
                }
                DelayModel delayModel = hybrid.getDelayModel();
                // The model writes its group values into the gather's headers before they are
                // read.
                delayModel.writeToEnsemble(ensemble, STRINGS[19]);
                if (!ensemble.dictionary().containsEntry(STRINGS[26], STRINGS[4])) {
                    return;
                }
                int selectedIndex = this.receiverCombo.getSelectedIndex();
                int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[4]);
                for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                    EnsembleTrace trace = ensemble.trace(traceIndex);
                    int value = trace.header().getInt(headerIndex);
                    trace.paintInfo.pickEnabled = false;
                    // && binds tighter than ||, so a trace is skipped when its value is below 1,
                    // or when it differs from the chosen index and the index is not 0; this is the
                    // exact complement of the counting rule.
                    if (value < 1 || value != selectedIndex && selectedIndex != 0) {
                        continue;
                    }
                    trace.paintInfo.pickEnabled = true;
                }
                return;
            }
            if (this.headerButton.isSelected()) {
                DelayTimeCalculator calculator = RefractionSession.getInstance().getDelayTimeCalculator();
                // As in the hybrid branch, an empty model falls back to trace-count mode with
                // every trace left enabled.
                if (calculator.getModel().getCount() < 1) {
                    this.traceCountButton.setSelected(true);
                    return;
                }
                if (!ensemble.dictionary().containsEntry(STRINGS[16], STRINGS[10])) {
                    return;
                }
                int selectedIndex = this.shotCombo.getSelectedIndex();
                int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[21]);
                for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                    EnsembleTrace trace = ensemble.trace(traceIndex);
                    int value = trace.header().getInt(headerIndex);
                    // Both flags are cleared first and set again only for a trace in the chosen
                    // group, so only that group is pickable and drawn highlighted.
                    trace.paintInfo.pickEnabled = false;
                    trace.paintInfo.highlighted = false;
                    if (value < 1 || value != selectedIndex && selectedIndex != 0) {
                        continue;
                    }
                    trace.paintInfo.pickEnabled = true;
                    trace.paintInfo.highlighted = true;
                }
                return;
            }
            if (this.rangeButton.isSelected()) {
                String group = this.ensembleWidget.getSelectedGroup();
                String entry = this.ensembleWidget.getSelectedKey();
                if (!ensemble.dictionary().containsEntry(group, entry)) {
                    return;
                }
                int headerIndex = ensemble.dictionary().getEntryIndex(group, entry);
                double minimum = Tools_Widget.extractDouble(this.minField, 0.0, -1E30, 1E30);
                double maximum = Tools_Widget.extractDouble(this.maxField, 0.0, -1E30, 1E30);
                for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                    EnsembleTrace trace = ensemble.trace(traceIndex);
                    double value = trace.header().getDouble(headerIndex);
                    EnsembleTrace.PaintInfo paintInfo = trace.paintInfo;
                    // Only pickEnabled follows the inclusive range; every trace keeps the
                    // highlight set at the start.
                    paintInfo.pickEnabled = value >= minimum && value <= maximum;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * The mouse handlers do nothing; the panel reacts only to action, item and header-picker
     * events.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    /**
     * Gives the header picker the gather's header entries to offer for range selection.
     */
    public void setDictionary(EnsembleHeaderDictionary dictionary) {
        try {
            this.ensembleWidget.setDictionary(dictionary);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Subscribers register here to hear every change of mode, group, range or header choice.
     */
    public GenericObjectListener getListener() {
        return this.broadcaster;
    }

    /**
     * Out-of-range indices are ignored; both combos have ten items and take the same index. This
     * is not wrapped in updating, so each combo that changes selection broadcasts once for its
     * deselected and once for its selected item.
     */
    public void setShotIndex(int index) {
        try {
            if (index < 0 || index >= this.shotCombo.getItemCount()) {
                return;
            }
            this.shotCombo.setSelectedIndex(index);
            this.receiverCombo.setSelectedIndex(index);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Stores the plane and passes it on to the header picker.
     */
    public void setPickPlane(PickPlaneEnum plane) {
        try {
            this.pickPlane = plane;
            this.ensembleWidget.setPickPlane(plane);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Sets the header, bounds and range mode from code; updating keeps the combos' events quiet,
     * and only notify decides whether listeners hear of it.
     */
    public void setRangeSelection(String group, String entry, double minimum, double maximum, boolean notify) {
        try {
            this.updating = true;
            this.ensembleWidget.setSelection(group, entry);
            this.minField.setText(Double.toString(minimum));
            this.maxField.setText(Double.toString(maximum));
            // setSelected from code fires no ActionEvent, so rangePanel is not re-enabled here.
            this.rangeButton.setSelected(true);
            if (notify) {
                this.broadcaster.broadcast(this, null);
            }
            this.updating = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.updating = false;
        }

    }

    public void setTraceCountMode(boolean notify) {
        try {
            this.updating = true;
            this.traceCountButton.setSelected(true);
            if (notify) {
                this.broadcaster.broadcast(this, null);
            }

            this.updating = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // updating is cleared again after the try, so it is false even when the body throws.
        this.updating = false;

    }

    public void setHeaderMode(boolean notify) {
        try {
            this.updating = true;
            this.headerButton.setSelected(true);
            // Index 0 makes header mode accept every positive group, with the combo's events
            // suppressed by updating.
            this.shotCombo.setSelectedIndex(0);
            if (notify) {
                this.broadcaster.broadcast(this, null);
            }

            this.updating = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        this.updating = false;

    }

    /**
     * Runs for the mode buttons and for Enter in the min and max fields; enables the range widgets
     * only in range mode, then broadcasts.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            this.rangePanel.setEnabled(this.rangeButton.isSelected());
            this.broadcaster.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Runs for the two group combos only; changes made while updating is set are not broadcast.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        try {
            if (this.updating) {
                return;
            }

            this.broadcaster.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Rebroadcasts header picker changes with this panel as the source, ignoring the incoming
     * data.
     */
    public void handleGenericObjectListener(Object source, Object data) {
        try {
            this.broadcaster.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }
}
