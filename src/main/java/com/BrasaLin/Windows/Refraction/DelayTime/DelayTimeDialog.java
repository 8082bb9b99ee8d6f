/*
 * Builds a modal, two-tab Swing dialog whose widgets hold settings for the shared
 * RefractionSession, and writes the chosen delay mode and level count back to that session when OK
 * is pressed. Widget captions and starting texts come from a string table that a static
 * initializer fills before any instance field is created. A caller builds the dialog, then calls
 * open(). open() loads the session's current values and blocks while the modal dialog is shown.
 * Afterwards the caller checks confirmed and reads the remaining choices through the public
 * getters, which parse the text fields on demand.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayModeChoice;
import com.BrasaLin.Refraction.DelayTime.DelayModeChoice.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.OptionGroupWidget;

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

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

    /**
     * Shared caption table indexed by every widget field below; the static block runs before
     * instance initializers, so those lookups always see a filled array.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[50];
        // The count returned by the first block is where the second block starts writing, so its
        // entries follow the first block's in the 50-slot array.
        int count = decodeBlock(decoded, 0, "", '%', 62);
        decodeBlock(decoded, count, "", '\u0016', 34);
        strings = decoded;
    }

    // Decodes the length-prefixed, XOR-masked entries of one string block into target
    private static int decodeBlock(String[] target, int count, String blob, int firstLength, int seed)
    {
        // Walks the blob record by record: the first record's length is passed in, and each later
        // record is preceded by one char holding its own length.
        int length = blob.length();
        int recordLength = firstLength;
        int pos = 0;
        while (true) {
            // Math.min keeps a final record shorter than its declared length from running past the
            // end of the blob.
            char[] chars = blob.substring(pos, Math.min(pos + recordLength, blob.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                // Each char is XORed with the seed combined with one of seven masks chosen by its
                // position in the record, so the mask sequence restarts for every record.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            // Writes at the shared count and advances it, so the caller learns how many slots are
            // now used.
            target[count++] = new String(chars).intern();
            pos += recordLength;
            // The end check comes after a record is stored, so at least one record is produced
            // even when the blob holds no more data.
            if (pos >= length) {
                return count;
            }
            // Reads the next record's length prefix and steps past it before the loop slices the
            // record.
            recordLength = blob.charAt(pos);
            pos++;
        }
    }

    /**
     * Taken from RefractionSession.getInstance() in the constructor; open() and the OK handler
     * read and write the delay mode and level count here.
     */
    protected RefractionSession session;
    protected DelayTimeCalculator calculator;
    protected DelayModel delayModel;

    protected JTextField firstField = new JTextField(strings[34]);
    protected JTextField secondField = new JTextField(strings[39]);

    /**
     * Number of level rows built in the first tab; getVelocity, getTime and isChecked clamp their
     * index against it.
     */
    protected int levelCount = 6;
    /**
     * These three lists are parallel: the constructor appends one entry to each per level, so
     * index i in every list belongs to level i+1.
     */
    protected ArrayList<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
    protected ArrayList<JTextField> valueFields = new ArrayList<JTextField>();
    protected ArrayList<JTextField> radiusFields = new ArrayList<JTextField>();

    protected JCheckBox optionCheck = new JCheckBox(strings[36]);
    protected JTextField kField = new JTextField(strings[9]);
    protected JTextField maxField = new JTextField(strings[47]);
    protected JTextField spacingField = new JTextField(strings[33]);
    protected JCheckBox interpolateCheck = new JCheckBox(strings[43]);
    protected JCheckBox defaultCheck = new JCheckBox(strings[45]);
    protected JCheckBox correctionCheck = new JCheckBox(strings[22]);
    protected JTextField delayField = new JTextField("");
    protected JCheckBox replaceCheck = new JCheckBox(strings[0]);
    protected JTextField weatheringField = new JTextField(strings[17]);

    protected OptionGroupWidget modeOptions;
    protected OptionGroupWidget sourceOptions;

    protected JRadioButton fixedRadio = new JRadioButton(strings[7]);
    protected JRadioButton autoRadio = new JRadioButton(strings[18]);
    protected ButtonGroup radioGroup = new ButtonGroup();

    protected JTextField fixedValueField = new JTextField(strings[37]);

    protected JCheckBox firstCheck = new JCheckBox(strings[12]);
    protected JCheckBox thirdCheck = new JCheckBox(strings[35]);
    protected JCheckBox secondCheck = new JCheckBox(strings[27]);

    protected JButton okButton = new JButton(strings[44]);
    protected JButton cancelButton = new JButton(strings[31]);

    /**
     * Reset to false by open() and set true only by the OK button, so Cancel or closing the window
     * leaves it false.
     */
    public boolean confirmed = false;

    public boolean isInterpolating()
    {
        return interpolateCheck.isSelected();
    }
    public double getSpacing() { return Tools_Widget.extractDouble(spacingField, 2.0, 1.0, 100.0); }
    /**
     * Takes a 1-based level and clamps it into 0..levelCount-1, so 0 maps to row 0 and 9 maps to
     * row 5 with six levels, rather than throwing.
     */
    public boolean isChecked(int iLevel1) {
        int iLevel0 = iLevel1 - 1;
        iLevel0 = Math.max(0, iLevel0);
        iLevel0 = Math.min(levelCount-1, iLevel0);
        JCheckBox check = checkBoxes.get(iLevel0);
        return check.isSelected();
    }
    public double getVelocity(int iLevel1) {
        int iLevel0 = iLevel1 - 1;
        iLevel0 = Math.max(0, iLevel0);
        iLevel0 = Math.min(levelCount-1, iLevel0);
        JTextField field = valueFields.get(iLevel0);
        // Velocity comes from the level's text field at the moment of the call, so the value
        // tracks whatever the user last typed.
        return Tools_Widget.extractDouble(field, 1000.0, 10.0, 30000.0);
    }
    public double getTime(int iLevel1) {
        int iLevel0 = iLevel1 - 1;
        iLevel0 = Math.max(0, iLevel0);
        iLevel0 = Math.min(levelCount-1, iLevel0);
        // Reads the same row as getVelocity, but from the third column's field list.
        JTextField field = radiusFields.get(iLevel0);
        return Tools_Widget.extractDouble(field, 1000.0, 10.0, 30000.0);
    }
    /**
     * Keys are 1-based level numbers. The table stays empty when RefractionSessions.getSessions()
     * returns null, because the loop exits before storing anything.
     */
    public Hashtable<Integer, Boolean> getCheckedLevels()
    {
        Hashtable<Integer, Boolean> hash = new Hashtable<Integer, Boolean>();
        RefractionSession[] sessions = RefractionSessions.getSessions();
        int iLevel = 0;
        while (iLevel < levelCount) {
            if (sessions == null) {
                break;
            }
            hash.put(iLevel+1, this.checkBoxes.get(iLevel).isSelected());
            ++iLevel;
            if (sessions != null) {
                continue;
            }
        }
        return hash;
    }
    /**
     * Builds a table keyed by 1-based level with each value from getVelocity, which includes its
     * clamping and parsing; it is empty under the same null-sessions condition as
     * getCheckedLevels.
     */
    public Hashtable<Integer, Double> getVelocities()
    {
        RefractionSession[] sessions = RefractionSessions.getSessions();
        Hashtable<Integer, Double> hash = new Hashtable<Integer, Double>();
        int iLevel = 0;
        while (iLevel < levelCount) {
            if (sessions == null) {
                break;
            }
            hash.put(iLevel+1, this.getVelocity(iLevel+1));
            ++iLevel;
            if (sessions != null) {
                continue;
            }
        }
        return hash;
    }
    /**
     * Same walk as getVelocities but collects getTime for each level.
     */
    public Hashtable<Integer, Double> getTimes()
    {
        RefractionSession[] sessions = RefractionSessions.getSessions();
        Hashtable<Integer, Double> hash = new Hashtable<Integer, Double>();
        int iLevel = 0;
        while (iLevel < levelCount) {
            if (sessions == null) {
                break;
            }
            hash.put(iLevel+1, this.getTime(iLevel+1));
            ++iLevel;
            if (sessions != null) {
                continue;
            }
        }
        return hash;
    }

    public boolean isDefault() { return defaultCheck.isSelected(); }
    public boolean isFirstChecked() { return firstCheck.isSelected(); }
    public boolean isThirdChecked() { return thirdCheck.isSelected(); }
    public boolean isSecondChecked() { return secondCheck.isSelected(); }
    public boolean isFixedSelected() { return fixedRadio.isSelected(); }
    public double getFixedValue() { return Tools_Widget.extractDouble(fixedValueField, 20.0, 1.0, 1000.0); }
    public boolean isReplaceChecked() { return replaceCheck.isSelected(); }
    public double getWeatheringValue() { return Tools_Widget.extractDouble(weatheringField, 30.0, 5.0, 1000.0); }
    public boolean isCorrectionChecked() { return correctionCheck.isSelected(); }
    public double getFirstValue() { return Tools_Widget.extractDouble(firstField, 1000.0, 1.0, 20000.0); }
    public double getSecondValue() { return Tools_Widget.extractDouble(secondField, 30.0, 1.0, 100.0); }
    public double getMaxValue() { return Tools_Widget.extractDouble(maxField, 1000.0, 100.0, 8000.0); }
    public double getKValue() { return Tools_Widget.extractDouble(kField, 0.0, 0.0, 500.0); }

    public boolean isAdvanced() { return optionCheck.isSelected(); }
    /**
     * Option 1 maps to JustUseUpholeTime and option 2 to None; every other index, including 0,
     * falls back to SoftwareDeterminesBest.
     */
    public DelayMode getMode() {
        if (modeOptions.getSelectedIndex() == 1) {
            return DelayMode.JustUseUpholeTime;
        }
        if (modeOptions.getSelectedIndex() == 2) {
            return DelayMode.None;
        }
        return DelayMode.SoftwareDeterminesBest;
    }
    /**
     * Any exception from the option group is reported to ExceptionMonitor, and the method then
     * answers false.
     */
    public boolean isSourceOptionOne()
    {
        try {
            return this.sourceOptions.getSelectedIndex() == 1;
        }
        catch (Exception localException) {
            ExceptionMonitor.add(localException);
        }
        return false;
    }

    /**
     * Everything is built inside one try block, so a failure part way is reported to
     * ExceptionMonitor and leaves a partly filled dialog rather than propagating.
     */
    public DelayTimeDialog(boolean velocity, boolean time, boolean elevation)
    {
        RefractionSession[] sessions = RefractionSessions.getSessions();
        confirmed = false;
        try {
            JTabbedPane tabs = new JTabbedPane();

            session = RefractionSession.getInstance();
            calculator = session.getDelayTimeCalculator();
            delayModel = calculator.getModel();

            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget generalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            GridLayoutWidget generalGrid = generalLayout.createGridLayoutWidget(0, strings[46], 0);
            int row = 0;
            {
                generalGrid.addSimple(row++, new JLabel(strings[38]), firstField);
                generalGrid.addSimple(row++, new JLabel(strings[5]), secondField);
                generalGrid.addSimple(row++, new JLabel(""), interpolateCheck);
                generalGrid.addSimple(row++, new JLabel(strings[41]), spacingField);
            }

            generalGrid = generalLayout.createGridLayoutWidget(0, strings[4], 0);
            {
                generalGrid.createLabel(strings[14], 0, 1);
                generalGrid.createLabel(strings[42], 0, 2);
                // Row 0 holds the two column headers created at columns 1 and 2, so level rows
                // start at row 1 with the checkbox in column 0.
                row = 1;
                int iLevel = 0;
                while (iLevel < levelCount)
                {
                    String level = String.valueOf(iLevel+1);

                    String levelsText = strings[15];
                    levelsText += level;

                    JCheckBox    levelCheck     = new JCheckBox(levelsText);
                    JTextField   velocityField  = new JTextField(strings[47]);
                    JTextField   timeField      = new JTextField(strings[25]);

                    checkBoxes.add (levelCheck);
                    valueFields.add(velocityField);
                    radiusFields.add(timeField);

                    generalGrid.addComponent(levelCheck    , row, 0);
                    generalGrid.addComponent(velocityField , row, 1);
                    generalGrid.addComponent(timeField     , row, 2);

                    ++row;
                    ++iLevel;

                    // With no sessions the loop stops after the first level, so the lists then
                    // hold a single row.
                    if (sessions == null) { break; }
                }
            }
            // The first tab, with its default checkbox group, is added only when sessions exist.
            if (sessions != null)
            {
                generalGrid = generalLayout.createGridLayoutWidget(0, strings[20], 0);
                {
                    row = 0;
                    generalGrid.addComponent(defaultCheck, row++, 0);
                    defaultCheck.setSelected(true);
                }

                generalLayout.addStretch(10);

                // APPLY
                tabs.addTab(strings[2], generalLayout);
            }

            //////////////////////////////////////////////////////////////////////
            //
            // TAB TWO
            //
            //////////////////////////////////////////////////////////////////////

            LinearLayoutWidget settingsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            {
                LinearLayoutWidget layout = settingsLayout.createVertical(0, strings[10], 0);
                layout.addComponent(this.firstCheck, 0);
                layout.addComponent(this.thirdCheck, 0);
                layout.addComponent(this.secondCheck, 0);

                // All three checkboxes start selected, so an untouched dialog reports every one as
                // checked.
                firstCheck.setSelected(true);
                thirdCheck.setSelected(true);
                secondCheck.setSelected(true);
            }
            {
                GridLayoutWidget grid = settingsLayout.createGridLayoutWidget(0, strings[23], 0);
                grid.addSimple(0, new JLabel(""), optionCheck);
                grid.addSimple(1, new JLabel(strings[28]), kField);
                grid.addSimple(2, new JLabel(strings[16]), maxField);
            }

            settingsLayout.addComponent(correctionCheck, 0);
            // Starts checked, so isCorrectionChecked() is true unless the user clears it.
            correctionCheck.setSelected(true);

            // Option order follows DelayMode.values(), which is the order DelayModeChoice.indexOf
            // and fromIndex translate between in open() and on OK.
            modeOptions = new OptionGroupWidget(LinearLayoutWidget.Direction.Vertical, strings[40],
                    DelayMode.values()[0].Description,
                    DelayMode.values()[1].Description,
                    DelayMode.values()[2].Description
                    );
            settingsLayout.addComponent(modeOptions, 0);
            {
                sourceOptions = new OptionGroupWidget(LinearLayoutWidget.Direction.Vertical, strings[32],
                        strings[21],
                        strings[11]
                );
                settingsLayout.addComponent(sourceOptions, 0);
            }

            {
                JLabel replaceInfo = new JLabel(strings[13]);
                LinearLayoutWidget layout = settingsLayout.createVertical(0, strings[6], 0);
                layout.addComponent(replaceInfo, 0);
                // delayField is filled from the session's level count by open() and parsed back
                // into it on OK.
                layout.addHorzPair(new JLabel(strings[29]), 0, delayField, 8);
            }



            {
                JLabel weatheringInfo = new JLabel(strings[1]);
                LinearLayoutWidget layout = settingsLayout.createVertical(0, strings[8], 0);
                layout.addComponent(replaceCheck, 0);
                layout.addComponent(weatheringInfo, 0);
                layout.addHorzPair(new JLabel(strings[49]), 0, weatheringField, 8);
            }

            {
                LinearLayoutWidget layout = settingsLayout.createVertical(0, strings[48], 0);
                layout.addComponent(autoRadio, 0);
                layout.addComponent(fixedRadio, 0);
                layout.addHorzPair(new JLabel(strings[3]), 0, fixedValueField, 5);
                // Grouping the two radios makes selection exclusive; autoRadio starts selected, so
                // the fixed value field begins disabled.
                radioGroup.add (fixedRadio);
                radioGroup.add (autoRadio);
                autoRadio.setSelected(true);

                // The fixed value field is only editable while the fixed option is chosen
                autoRadio.addActionListener(this);
                fixedRadio.addActionListener(this);
                fixedValueField.setEnabled(fixedRadio.isSelected());
            }

            settingsLayout.addStretch(10);

            // APPLY
            tabs.addTab(strings[26], settingsLayout);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            {
                buttonLayout.addComponent(okButton, 0);
                buttonLayout.addComponent(cancelButton, 0);
                buttonLayout.addStretch(10);
            }

            // LISTENERS
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            this.getContentPane().add(tabs, strings[30]);
            this.getContentPane().add(buttonLayout, strings[19]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            // Packing before setLocationRelativeTo(null) lets the centering use the dialog's final
            // size.
            pack();

            setTitle(strings[24]);
            setLocationRelativeTo(null);
        }
        catch (Exception localException) {
            ExceptionMonitor.add(localException);
        }

    }

    public void open()
    {
        try
        {
            // Clears any earlier confirmation so a reused dialog does not report a stale OK.
            confirmed = false;
            DelayMode mode = session.getDelayMode();
            // Converts the session's current mode into the option index the group shows, matching
            // the fromIndex conversion used on OK.
            int index = DelayModeChoice.indexOf(mode);
            modeOptions.setSelectedIndex(index);
            delayField.setText(Integer.toString(session.getLevelCount()));
            // The dialog is application-modal, so this call blocks until OK or Cancel disposes it;
            // confirmed can be read once open() returns.
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception localException) {
            ExceptionMonitor.add(localException);
        }

    }

    public void handleGenericObjectListener(Object theSender, Object theEvent)
    {
    }


    @Override
    public void actionPerformed(ActionEvent anActionEvent)
    {
        try
        {
            // Runs for every action, including radio clicks, so the fixed value field is enabled
            // exactly while the fixed option is selected.
            this.fixedValueField.setEnabled(this.fixedRadio.isSelected());

            //////////////////////////////////////////////////////////////////////
            //
            // OK BUTTON
            //
            //////////////////////////////////////////////////////////////////////
            if (anActionEvent.getSource() == this.okButton)
            {
                int iOption = this.modeOptions.getSelectedIndex();

                // Converts from the selected option to the delay code
                DelayMode mode = DelayModeChoice.fromIndex(iOption);

                session.setDelayMode(mode);

                // This local shadows the levelCount field, so the number of level rows in the
                // first tab is unchanged; only the session's count is updated. The field text is
                // parsed with 4, 1 and 11 passed to Tools_Widget.extractInteger.
                int levelCount = Tools_Widget.extractInteger(delayField, 4, 1, 11);

                session.setLevelCount(levelCount);

                // Set only after both session writes succeed; if either throws, the catch below
                // reports it and the dialog stays open with confirmed false.
                confirmed = true;

                this.dispose();
            }

            //////////////////////////////////////////////////////////////////////
            //
            // CANCEL BUTTON
            //
            //////////////////////////////////////////////////////////////////////
            if (anActionEvent.getSource() == this.cancelButton)
            {
                // Disposes without touching the session, leaving confirmed false from open().
                this.dispose();
            }
        }
        catch (Exception localException) {
            ExceptionMonitor.add(localException);
        }
    }
}
