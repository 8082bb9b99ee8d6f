/*
 * Builds a modal, two-tab Swing dialog for delay-time settings. The first tab holds a
 * velocity/depth model and six layer rows. The second holds correction, elevation, source, method,
 * uphole, filter and interpolation options. A caller runs showDialog, which loads the current
 * source mode and uphole value from the shared RefractionContext and blocks until the dialog
 * closes; accepted then tells whether OK was pressed. On OK, actionPerformed writes only the
 * source mode and uphole value back to the context, while every other choice stays in the widgets
 * for the caller to read through the getters. All visible text comes from a static string table
 * filled when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayModes;
import com.BrasaLin.Refraction.DelayTime.DelayModes.DelayTimeSourceType;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    /**
     * Set once in the constructor from the RefractionContext singleton; showDialog and
     * actionPerformed read and write the source mode and uphole value through refraction.
     */
    protected RefractionContext refraction;
    protected DelayTimeProcessor delayTimeSettings;
    protected DelayTimeCalculator delayTimeRecord;

    /**
     * These field initializers call getString before the constructor body runs, which works
     * because the static table is filled during class initialization, ahead of any instance.
     */
    protected JTextField topVelocityField = new JTextField(getString(7));
    protected JTextField depthField = new JTextField(getString(40));
    /**
     * Fixes how many layer rows the constructor builds and bounds the layer getters; each of the
     * three lists below gets one entry per layer, so list index 0 is layer 1.
     */
    protected int layerCount = 6;
    protected ArrayList<JCheckBox> layerCheckBoxes = new ArrayList<JCheckBox>();
    protected ArrayList<JTextField> layerVelocityFields = new ArrayList<JTextField>();
    protected ArrayList<JTextField> layerTimeFields = new ArrayList<JTextField>();
    protected JCheckBox correctionCheck = new JCheckBox(getString(38));
    protected JTextField elevationField = new JTextField(getString(44));
    protected JTextField velocityLimitField = new JTextField(getString(12));
    protected JTextField sampleSpacingField = new JTextField(getString(3));
    protected JCheckBox smoothingCheck = new JCheckBox(getString(5));
    protected JCheckBox defaultCheck = new JCheckBox(getString(31));

    protected JCheckBox lowPassCheck = new JCheckBox(getString(36));
    protected JTextField upholeField = new JTextField("");
    protected JCheckBox filterCheck = new JCheckBox(getString(33));
    protected JTextField windowField = new JTextField(getString(16));
    protected RadioChoiceWidget sourceChoice;
    protected RadioChoiceWidget methodChoice;
    protected JRadioButton upholeRadio = new JRadioButton(getString(26));
    protected JRadioButton uniformRadio = new JRadioButton(getString(1));
    protected ButtonGroup modeGroup = new ButtonGroup();
    protected JTextField velocityUpField = new JTextField(getString(41));
    protected JCheckBox firstBreakCheck = new JCheckBox(getString(4));
    protected JCheckBox staticCheck = new JCheckBox(getString(47));
    protected JCheckBox gainCheck = new JCheckBox(getString(18));

    protected JButton okButton = new JButton(getString(34));
    protected JButton cancelButton = new JButton(getString(11));

    /**
     * Reset to false by showDialog and set to true only on OK, so callers should read it after the
     * modal dialog has returned.
     */
    public boolean accepted = false;

    public boolean isSmoothingCheck() {
        return smoothingCheck.isSelected();
    }

    public double getSampleSpacing() {
        return Tools_Widget.extractDouble(
                sampleSpacingField, 2, 1, 100);
    }

    /**
     * Takes a 1-based layer number, shifts it to 0-based and clamps it into 0..layerCount-1, so
     * out-of-range numbers pick the nearest layer: 0 gives index 0 (layer 1) and 9 gives index 5
     * (layer 6).
     */
    public boolean isLayerSelected(int i) {
        i -= 1;
        i = Math.max(0, i);
        i = Math.min(layerCount - 1, i);
        return layerCheckBoxes.get(i).isSelected();
    }

    /**
     * Uses the same 1-based clamping as isLayerSelected, then hands the layer's velocity field to
     * Tools_Widget.extractDouble with 1000, 10 and 30000.
     */
    public double getLayerVelocity(int i) {
        i -= 1;
        i = Math.max(0, i);
        i = Math.min(layerCount - 1, i);
        return Tools_Widget.extractDouble(
                layerVelocityFields.get(i), 1000, 10, 30000);
    }

    /**
     * Same clamping and the same extra arguments as getLayerVelocity, but reads the layer's time
     * field.
     */
    public double getLayerTime(int i) {
        i -= 1;
        i = Math.max(0, i);
        i = Math.min(layerCount - 1, i);
        return Tools_Widget.extractDouble(
                layerTimeFields.get(i), 1000, 10, 30000);
    }

    /**
     * Keys run from 1 to layerCount to match the 1-based getters; a new table is built on each
     * call, so it reflects the check boxes at that moment.
     */
    public Hashtable<Integer, Boolean> getLayerSelections() {
        Hashtable<Integer, Boolean> result = new Hashtable<Integer, Boolean>();
        for (int i = 0; i < layerCount; i++) {
            result.put(i + 1, layerCheckBoxes.get(i).isSelected());
        }
        return result;
    }

    /**
     * Goes through getLayerVelocity with i + 1, so the key and the list index stay aligned and the
     * clamping never changes the index here.
     */
    public Hashtable<Integer, Double> getLayerVelocities() {
        Hashtable<Integer, Double> result = new Hashtable<Integer, Double>();
        for (int i = 0; i < layerCount; i++) {
            result.put(i + 1, getLayerVelocity(i + 1));
        }
        return result;
    }

    public Hashtable<Integer, Double> getLayerTimes() {
        Hashtable<Integer, Double> result = new Hashtable<Integer, Double>();
        for (int i = 0; i < layerCount; i++) {
            result.put(i + 1, getLayerTime(i + 1));
        }
        return result;
    }

    public boolean isDefaultCheck() {
        return defaultCheck.isSelected();
    }

    public boolean isFirstBreakCheck() {
        return firstBreakCheck.isSelected();
    }

    public boolean isGainCheck() {

        return gainCheck.isSelected();
    }

    public boolean isStaticCheck() {

        return staticCheck.isSelected();
    }

    public boolean isUpholeRadio() {
        return upholeRadio.isSelected();
    }

    /**
     * Reads the field even while it is disabled; the field is enabled only while the uphole radio
     * button is selected.
     */
    public double getVelocityUp() {
        return Tools_Widget.extractDouble(velocityUpField, 20, 1, 1000);
    }

    public boolean isFilterCheck() {
        return filterCheck.isSelected();
    }

    public double getWindow() {
        return Tools_Widget.extractDouble(windowField, 30, 5, 1000);
    }

    public boolean isLowPassCheck() {
        return lowPassCheck.isSelected();
    }

    public double getTopVelocity() {
        return Tools_Widget.extractDouble(topVelocityField, 1000, 1, 20000);
    }

    public double getDepth() {
        return Tools_Widget.extractDouble(depthField, 30, 1, 100);
    }

    public double getVelocityLimit() {
        return Tools_Widget.extractDouble(velocityLimitField, 1000, 100, 8000);
    }

    public double getElevation() {
        return Tools_Widget.extractDouble(elevationField, 0, 0, 500);
    }

    public boolean isCorrectionCheck() {
        return correctionCheck.isSelected();
    }

    /**
     * Maps choice index 1 to JustUseUpholeTime and 2 to None; index 0, or any other value, falls
     * through to SoftwareDeterminesBest.
     */
    public DelayTimeSourceType getSourceMode() {
        if (sourceChoice.getSelectedIndex() == 1) {
            return DelayTimeSourceType.JustUseUpholeTime;
        } else if ((sourceChoice.getSelectedIndex() == 2)) {
            return DelayTimeSourceType.None;
        } else {
            return DelayTimeSourceType.SoftwareDeterminesBest;
        }
    }

    /**
     * Reads the second entry of methodChoice, not the uniformRadio button; any exception is passed
     * to ExceptionMonitor and reported as false.
     */
    public boolean isUniformRadioSelected() {
        try {
            return methodChoice.getSelectedIndex() == 1;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Builds both tabs and the button bar, then wires the listeners and sets the window options.
     * An exception anywhere is handed to ExceptionMonitor and not rethrown, so the caller can get
     * back a partly built dialog.
     */
    public DelayTimeDialog(
            boolean allowStaticCheckbox,
            boolean allowGainCheckBox,
            boolean rndMode) {
        try {
            JTabbedPane tabPane = new JTabbedPane();

            // Fetched before any widget is built, because showDialog and actionPerformed rely on
            // refraction being set.
            refraction = RefractionContext.getInstance();
            delayTimeSettings = refraction.getDelayTimeProcessor();

            delayTimeRecord = delayTimeSettings.getCalculator();

            this.getContentPane().setLayout(new BorderLayout());

            // First tab
            {
                LinearLayoutWidget tabLayout = new LinearLayoutWidget(
                        LinearLayoutWidget.Direction.Vertical, 0, null);
                GridLayoutWidget modelGrid;
                {
                    modelGrid = tabLayout.createGridLayoutWidget(
                            0, getString(32), 0);
                    int currentRow = 0;
                    modelGrid.addSimple(currentRow++, new JLabel(getString(2)),
                            topVelocityField);
                    modelGrid.addSimple(currentRow++, new JLabel(getString(17)),
                            depthField);
                    modelGrid.addSimple(currentRow++, new JLabel(""),
                            smoothingCheck);
                    modelGrid.addSimple(currentRow++, new JLabel(getString(15)),
                            sampleSpacingField);
                }
                GridLayoutWidget layerGrid = tabLayout.createGridLayoutWidget(
                        0, getString(27), 0);
                {
                    layerGrid.createLabel(getString(20), 0, 1);
                    layerGrid.createLabel(getString(42), 0, 2);
                    int currentRow = 1;
                    // Rows start at 1 because row 0 holds the two column headers in columns 1 and
                    // 2. Widgets are appended in layer order, so list index i always belongs to
                    // layer i + 1.
                    for (int i = 0; i < layerCount; i++) {
                        String layerID = getString(21) + (i + 1);
                        JCheckBox layerCheck = new JCheckBox(layerID);
                        JTextField velocityField = new JTextField(
                                getString(12));
                        JTextField timeField = new JTextField(
                                getString(22));
                        layerCheckBoxes.add(layerCheck);
                        layerVelocityFields.add(velocityField);
                        layerTimeFields.add(timeField);
                        layerGrid.addComponent(layerCheck, currentRow, 0);
                        layerGrid.addComponent(velocityField, currentRow, 1);
                        layerGrid.addComponent(timeField, currentRow, 2);
                        currentRow++;
                    }
                }
                {
                    GridLayoutWidget options = tabLayout.createGridLayoutWidget(
                            0, getString(46), 0);
                    int currentRow = 0;
                    options.addComponent(defaultCheck, currentRow++, 0);
                    // The default option starts selected on every new dialog.
                    defaultCheck.setSelected(true);
                }
                tabLayout.addStretch(10);
                tabPane.addTab(getString(49), tabLayout);
            }

            // Second tab
            {
                LinearLayoutWidget tabLayout = new LinearLayoutWidget(
                        LinearLayoutWidget.Direction.Vertical, 0, null);
                {
                    LinearLayoutWidget correctionModes = tabLayout
                            .createVertical(0, getString(43), 0);
                    correctionModes.addComponent(firstBreakCheck, 0);
                    correctionModes.addComponent(staticCheck, 0);
                    correctionModes.addComponent(gainCheck, 0);
                    // All three correction modes start selected.
                    firstBreakCheck.setSelected(true);
                    staticCheck.setSelected(true);
                    gainCheck.setSelected(true);
                }
                {
                    GridLayoutWidget elevationOptions = tabLayout
                            .createGridLayoutWidget(0, getString(39), 0);
                    elevationOptions.addSimple(0, new JLabel(""),
                            correctionCheck);
                    elevationOptions.addSimple(1, new JLabel(getString(24)),
                            elevationField);
                    elevationOptions.addSimple(2, new JLabel(getString(48)),
                            velocityLimitField);
                    tabLayout.addComponent(lowPassCheck, 0);
                    lowPassCheck.setSelected(true);
                }
                {
                    // The three choices are labelled from the first three DelayTimeSourceType
                    // constants in declaration order. showDialog and actionPerformed convert
                    // between the chosen index and the mode with DelayModes.
                    sourceChoice = new RadioChoiceWidget(
                            LinearLayoutWidget.Direction.Vertical,
                            getString(8),
                            DelayTimeSourceType.values()[0].Description,
                            DelayTimeSourceType.values()[1].Description,
                            DelayTimeSourceType.values()[2].Description);
                    tabLayout.addComponent(sourceChoice, 0);
                    methodChoice = new RadioChoiceWidget(
                            LinearLayoutWidget.Direction.Vertical,
                            getString(35),
                            getString(0),
                            getString(6));
                    tabLayout.addComponent(methodChoice, 0);
                }
                {
                    JLabel textLabel = new JLabel(getString(14));
                    LinearLayoutWidget layerGroup = tabLayout
                            .createVertical(0, getString(25), 0);
                    {
                        layerGroup.addComponent(textLabel, 0);
                        layerGroup.addHorzPair(new JLabel(getString(30)), 0,
                                upholeField, 8);
                    }
                }
                {
                    JLabel textLabel = new JLabel(getString(23));
                    LinearLayoutWidget layerGroup = tabLayout
                            .createVertical(0, getString(28), 0);
                    layerGroup.addComponent(filterCheck, 0);
                    layerGroup.addComponent(textLabel, 0);
                    layerGroup.addHorzPair(new JLabel(getString(9)), 0,
                            windowField, 8);

                }
                {
                    LinearLayoutWidget interpolationGroup = tabLayout
                            .createVertical(0, getString(10), 0);
                    interpolationGroup.addComponent(uniformRadio, 0);
                    interpolationGroup.addComponent(upholeRadio, 0);
                    interpolationGroup.addHorzPair(new JLabel(getString(19)), 0,
                            velocityUpField, 5);
                    // Grouping both radio buttons makes them exclusive. Uniform starts selected,
                    // so velocityUpField starts disabled. Both buttons report to actionPerformed,
                    // which keeps the field's enabled state in step with the choice.
                    modeGroup.add(upholeRadio);
                    modeGroup.add(uniformRadio);
                    uniformRadio.setSelected(true);
                    uniformRadio.addActionListener(this);
                    upholeRadio.addActionListener(this);
                    velocityUpField.setEnabled(upholeRadio.isSelected());
                }
                tabLayout.addStretch(10);
                tabPane.addTab(getString(45), tabLayout);
            }

            LinearLayoutWidget bottomBar = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Horizontal, 3, null);
            bottomBar.addComponent(okButton, 0);
            bottomBar.addComponent(cancelButton, 0);
            bottomBar.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            // The placement strings come from the table; BorderLayout rejects any constraint that
            // is not one of its region names.
            this.getContentPane().add(tabPane, getString(29));
            this.getContentPane().add(bottomBar, getString(37));
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window only hides it, while OK and Cancel dispose it; either way the
            // modal setVisible call in showDialog returns.
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();

            this.setTitle(getString(13));

            this.setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Clears accepted and preloads the source choice and uphole text from the context, so each
     * showing starts from the stored values, not from the last edit. With application modality,
     * setVisible blocks until the dialog is hidden or disposed.
     */
    public void showDialog() {
        try {
            accepted = false;
            DelayTimeSourceType mode = refraction.getDelayTimeSourceType();
            int id = DelayModes.toIndex(mode);
            sourceChoice.setSelectedIndex(id);
            upholeField.setText(Integer.toString(refraction.getUpholeValue()));
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object o, Object t) {

    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            // Runs on every action event, including the two radio buttons, which is how
            // velocityUpField follows the interpolation choice.
            velocityUpField.setEnabled(upholeRadio.isSelected());
            if (evt.getSource() == okButton) {

                int id;
                id = sourceChoice.getSelectedIndex();
                // DelayModes.fromIndex reverses the toIndex mapping used in showDialog, so the
                // stored mode matches the radio choice.
                DelayTimeSourceType mode = DelayModes.fromIndex(id);
                refraction.setDelayTimeSourceType(mode);
                int uphole;
                // The entered text is read as an integer through Tools_Widget.extractInteger with
                // 4, 1 and 11, and the result is stored in the context.
                uphole = Tools_Widget.extractInteger(upholeField, 4, 1, 11);
                refraction.setUpholeValue(uphole);

                // Set before dispose, so the caller that was blocked in showDialog sees true as
                // soon as it resumes.
                accepted = true;
                this.dispose();
            }
            // Cancel leaves accepted false and writes nothing to the context.
            if (evt.getSource() == cancelButton) {
                this.dispose();
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Filled once by the static initializer below; getString indexes it directly, so an index
     * outside 0..49 throws and a slot the loop never reached returns null.
     */
    private static final String[] strings;
    static
    {
        // Each pass decodes one chunk into the next free slot. The first chunk starts at index 0
        // and its length is the starting value of ch. After it, strIndex jumps past the chunk, and
        // the character found there gives the next chunk's length. For example, with ch = 3 the
        // chunk covers characters 0 to 2, the next length sits at index 3, and the next chunk
        // starts at index 4.
        String[] decoded = new String[50];
        int decIndex = 0;
        String str = "";
        int length = str.length();
        char ch = ' ';
        int key = 80;
        int strIndex = -1;
        boolean lastPart = false;
        while (true)
        {
            ++strIndex;
            // The end is capped at the string length, so a length that runs past the end yields a
            // shorter final chunk rather than an exception.
            decoded[decIndex++] = decodeChunk(str.substring(strIndex, Math.min(strIndex + ch, str.length())), key).intern();
            if ((strIndex += ch) < length)
            {
                ch = str.charAt(strIndex);
                continue;
            }
            // Ends the loop once the second part is used up; the first time a part runs out, the
            // part below is loaded instead.
            if (lastPart)
            {
                break;
            }
            // the second part is read with its own first chunk length and key
            str = "";
            length = str.length();
            ch = '\u0019';
            key = 88;
            strIndex = -1;
            lastPart = true;
        }
        strings = decoded;
    }

    /**
     * Lookup into the static table with no range check.
     */
    private static String getString(int idx)
    {
        return strings[idx];
    }

    /**
     * XORs each character with key ^ masks[i % 7], so the masks repeat every seven characters and
     * position 7 reuses the first mask. Because XOR is its own inverse, running the same key over
     * the output gives back the input.
     */
    private static String decodeChunk(String chunk, int key)
    {
        int[] masks = {36, 52, 86, 108, 112, 117, 75};
        char[] chars = chunk.toCharArray();
        for (int charIndex = 0, length = chars.length; charIndex < length; charIndex++)
            chars[charIndex] = (char) (chars[charIndex] ^ (key ^ masks[charIndex % 7]));
        return new String(chars);
    }

}
