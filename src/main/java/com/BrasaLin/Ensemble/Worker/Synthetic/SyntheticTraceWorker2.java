package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.ArithmeticHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Windows.Shared.OptionGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker2 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {

    // UI widgets
    protected LinearLayoutWidget    editorPanel = null;

    protected OptionGroupWidget     modeSelector;
    protected JTextField            mode1FieldA;
    protected JTextField            mode1FieldB;
    protected JTextField            mode2FieldA;
    protected JTextField            mode2FieldB;
    protected JTextField            angleField;
    protected JTextField            durationField;
    protected JTextField            mode0Field;

    protected ComboStringListWrapper primaryCombo;
    protected ComboStringListWrapper secondaryCombo;
    protected JTextField             frequencyField;
    protected JTextField             offsetField;

    protected Ensemble              ensemble = null;
    protected Range_Double          rangeA = null;
    protected Range_Double          rangeB = null;
    protected ArithmeticHelper      mathHelper = new ArithmeticHelper();

 // Synthesizes traces from header values, with random noise added
    public SyntheticTraceWorker2() {
        try {
            workerName = id[36];
            category = id[8];
            description = id[41];
            enabled = true;
            hidden = false;
            locked = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {return id[9];}

    public void handleMessenger(Messenger.Message message, Object objSender, Object objInfo) {
        try {
            if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged) {
                refreshComboLists();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object objUniqueID, Object objHint) {
        try {
            applyParameters(true);
            String primName = primaryCombo.getSelectedString();
            String secName = secondaryCombo.getSelectedString();
            int mode = modeSelector.getSelectedIndex();

            mode1FieldA.setEnabled(mode == 1);
            mode1FieldB.setEnabled(mode == 1);
            mode2FieldB.setEnabled(mode == 2);
            mode2FieldA.setEnabled(mode == 2);
            angleField.setEnabled(mode == 1 || mode == 2);
            mode0Field.setEnabled(mode == 0);

            // store the selected primary and secondary names
            parameters.string_put(id[1], primName);
            parameters.string_put(id[53], secName);

            broadcast(this, id[24]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshComboLists() {
        try {
            RefractionSession.getInstance().refresh();
            if (editorPanel == null) return;

            ArrayList<String> stringList = null;

            if (AppType.isRefraction()) {
                stringList = ColumnValidator.validNames(id[35]);
            }

            Collections.sort(stringList);
            primaryCombo.setStringArray(stringList);

            stringList = ColumnValidator.allNames();
            secondaryCombo.setStringArray(stringList);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            applyParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void applyParameters(boolean bBroadcastChangedEvent) {
        try {
            if (editorPanel == null) return;

            String primName = primaryCombo.getSelectedString();
            String secName = secondaryCombo.getSelectedString();

            // read parameters from the widgets and save them
            parameters.int_put(id[52], modeSelector.getSelectedIndex());                                        // mode
            parameters.string_put(id[47], primName);         // primary column name
            parameters.string_put(id[48], secName);         // secondary column name

            parameters.double_put(id[28], Tools_Widget.extractDouble(mode2FieldA, 500., 200., 1000.));
            parameters.double_put(id[59], Tools_Widget.extractDouble(mode2FieldB, 500., 200., 3000.));
            parameters.double_put(id[17], Tools_Widget.extractDouble(mode1FieldA, 500., 200., 1000.));
            parameters.double_put(id[44], Tools_Widget.extractDouble(mode1FieldB, 500., 200., 3000.));
            parameters.double_put(id[22], Tools_Widget.extractDouble(angleField, 50., 5., 90.));  // span taper percentage
            parameters.double_put(id[54], Tools_Widget.extractDouble(mode0Field, 500., 200., 1000.));
            parameters.double_put(id[43], Tools_Widget.extractDouble(durationField, 1000., 1000., 3000.));        // duration
            parameters.double_put(id[57], Tools_Widget.extractDouble(frequencyField, 5000., 1000., 30000.));
            parameters.double_put(id[18], Tools_Widget.extractDouble(offsetField, 10., 0., 100.));

            if (bBroadcastChangedEvent) broadcast(this, id[31]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {return true;}

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorPanel == null) {

                editorPanel = LinearLayoutWidget.vert(3, null);

                // duration

                double duration = parameters.double_get(id[15], 1000.);
                durationField = new JTextField(Double.toString(duration));
                durationField.addActionListener(this);
                editorPanel.addHorzPair(new JLabel(id[25]), 0, durationField, 10);

                // mode

                int mode = parameters.int_get(id[55], 0);

                modeSelector = new OptionGroupWidget(LinearLayoutWidget.Direction.Horizontal, id[37], id[2], id[45], id[21]);
                modeSelector.setSelectedIndex(mode);
                editorPanel.addComponent(modeSelector, 0);
                modeSelector.getListener().addListener(this);
                mode = modeSelector.getSelectedIndex();

                GridLayoutWidget velocityPanel = editorPanel.createGridLayoutWidget(0, 0);
                int gridRow = 0;

                double vel1A = parameters.double_get(id[11], 500.);
                mode1FieldA = new JTextField(Double.toString(vel1A));
                mode1FieldA.addActionListener(this);
                mode1FieldA.setEnabled(mode == 1);

                double vel1B = parameters.double_get(id[32], 500.);
                mode1FieldB = new JTextField(Double.toString(vel1B));
                mode1FieldB.addActionListener(this);
                mode1FieldB.setEnabled(mode == 1);

                double vel2B = parameters.double_get(id[34], 500.);
                mode2FieldB = new JTextField(Double.toString(vel2B));
                mode2FieldB.addActionListener(this);
                mode2FieldB.setEnabled(mode == 2);

                double vel2A = parameters.double_get(id[46], 500.);
                mode2FieldA = new JTextField(Double.toString(vel2A));
                mode2FieldA.addActionListener(this);
                mode2FieldA.setEnabled(mode == 2);

                double angle = parameters.double_get(id[4], 50.);
                angleField = new JTextField(Double.toString(angle));
                angleField.addActionListener(this);
                angleField.setEnabled(mode == 1 || mode == 2);

                velocityPanel.addSimple(gridRow++, new JLabel(id[12]), mode1FieldA);
                velocityPanel.addSimple(gridRow++, new JLabel(id[19]), mode1FieldB);

                velocityPanel.addSimple(gridRow++, new JLabel(id[40]), mode2FieldB);
                velocityPanel.addSimple(gridRow++, new JLabel(id[62]), mode2FieldA);

                velocityPanel.addSimple(gridRow++, new JLabel(id[16]), angleField);

                double mode0Velocity = parameters.double_get(id[61], 500.);
                mode0Field = new JTextField(Double.toString(mode0Velocity));
                mode0Field.addActionListener(this);
                mode0Field.setEnabled(mode == 0);
                velocityPanel.addSimple(gridRow++, new JLabel(id[20]), mode0Field);

                // combo boxes

                String primaryName = parameters.string_get(id[1], id[38]);
                String secondaryName = parameters.string_get(id[53], id[5]);

                primaryCombo = new ComboStringListWrapper();
                primaryCombo.listener().addListener(this);
                primaryCombo.setPreferredSelected(primaryName);

                secondaryCombo = new ComboStringListWrapper();
                secondaryCombo.listener().addListener(this);
                secondaryCombo.setPreferredSelected(secondaryName);

                velocityPanel.addSimple(gridRow++, new JLabel(id[6]), primaryCombo);
                velocityPanel.addSimple(gridRow++, new JLabel(id[13]), secondaryCombo);

                double frequency = parameters.double_get(id[39], 5000.);
                double frequencyOffset = parameters.double_get(id[60], 0.);

                frequencyField = new JTextField(Double.toString(frequency));
                offsetField = new JTextField(Double.toString(frequencyOffset));
                frequencyField.addActionListener(this);
                offsetField.addActionListener(this);

                velocityPanel.addSimple(gridRow++, new JLabel(id[10]), frequencyField);
                velocityPanel.addSimple(gridRow++, new JLabel(id[56]), offsetField);

                refreshComboLists();

                // common finish
                editorPanel.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
                Messenger.singleton().addListener(this);
                getParametersFromWidget();
            }

            return editorPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble input) throws Exception {
        try {
            ensemble = input;
            if (ensemble.traceCount() < 1) return;

            double primaryValue, secondaryValue;

            applyParameters(false);

            if (rangeA == null) {
                rangeA = ColumnValidator.getColumnRange(id[42], true, true);
            }
            if (rangeB == null) {
                rangeB = ColumnValidator.getColumnRange(id[33], true, true);
            }

            int mode = parameters.int_get(id[55], 0);

            double cdp0 = parameters.double_get(id[46], 500.);
            double vel0 = parameters.double_get(id[34], 500.);
            double cdp1 = parameters.double_get(id[11], 500.);
            double vel1 = parameters.double_get(id[32], 500.);
            double angle = parameters.double_get(id[4], 50.);               // span taper percentage

            angle *= .01;
            angle = Math.max(.1, angle);
            angle = Math.min(angle, .9);

            double span = rangeA.range();
            double span2 = angle * span;
            double gap = (span - span2) / 2.;
            double cdp0adj = rangeA.rangeMin() + gap;
            double cdp1adj = rangeA.rangeMax() - gap;
            double m1 = (vel1 - cdp1) / (cdp1adj - cdp0adj);
            double b1 = cdp1 - m1 * cdp0adj;

            double m0 = 0, b0 = 0;
            double cdp0adj2 = 0, cdp1adj2 = 0;

            if (mode == 2) {
                span = rangeB.range();
                span2 = angle * span;
                gap = (span - span2) / 2.;

                cdp0adj2 = rangeB.rangeMin() + gap;
                cdp1adj2 = rangeB.rangeMax() - gap;
                m0 = (cdp0 - vel0) / (cdp1adj2 - cdp0adj2);
                b0 = vel0 - m0 * cdp0adj2;
            }

            // fill in the averaged header columns
            int centerIndex = ensemble.dictionary().getEntryIndex(id[26], id[49]);
            int offsetIndex = ensemble.dictionary().getEntryIndex(id[29], id[14]);
            int primaryIndex1 = ensemble.dictionary().getEntryIndex(id[3], id[7]);
            int primaryIndex2 = ensemble.dictionary().getEntryIndex(id[30], id[58]);
            int secondaryIndex1 = ensemble.dictionary().getEntryIndex(id[50], id[7]);
            int secondaryIndex2 = ensemble.dictionary().getEntryIndex(id[23], id[58]);

            for (int trace = 0; trace < input.traceCount(); trace++) {
                EnsembleTrace theTrace = input.trace(trace);
                primaryValue = theTrace.header().getDouble(primaryIndex2);
                secondaryValue = theTrace.header().getDouble(secondaryIndex2);
                double centerValue = .5 * (primaryValue + secondaryValue);
                theTrace.header().putDouble(offsetIndex, centerValue);

                primaryValue = theTrace.header().getDouble(primaryIndex1);
                secondaryValue = theTrace.header().getDouble(secondaryIndex1);

                double averageValue = .5 * (primaryValue + secondaryValue);
                theTrace.header().putDouble(centerIndex, averageValue);
            }

            // synthesize
            double duration = parameters.double_get(id[15], 1000.);
            double globalVelocity = parameters.double_get(id[61], 500.);
            double deltaSample = 4.0;
            int numberSamples = (int) (.5 + duration / deltaSample);

            // offset scaling
            double traceStartFrequency = parameters.double_get(id[39], 5000.);
            double frequencyOffset = parameters.double_get(id[60], 0.);
            double traceFrequency = frequencyOffset / (traceStartFrequency * traceStartFrequency);

            String primaryName = parameters.string_get(id[1], "");
            String secondaryName = parameters.string_get(id[53], id[5]);

            float[] samples = new float[numberSamples];

            int cdpIndex = ensemble.dictionary().getEntryIndex(id[23], primaryName);
            int primaryOffsetIndex = ensemble.dictionary().getEntryIndex(id[30], primaryName);
            int noiseIndex1 = ensemble.dictionary().getEntryIndex(id[23], secondaryName);
            int noiseIndex2 = ensemble.dictionary().getEntryIndex(id[30], secondaryName);
            int distanceIndex = ensemble.dictionary().getEntryIndex(id[29], id[51]);

            // the velocity carries over from one trace to the next
            double velocity = globalVelocity;

            for (int trace = 0; trace < input.traceCount(); trace++) {
                EnsembleTrace theTrace = input.trace(trace);

                primaryValue = theTrace.header().getDouble(cdpIndex);
                double offset1 = theTrace.header().getDouble(primaryOffsetIndex);
                double noise1 = theTrace.header().getDouble(noiseIndex1);
                double noise2 = theTrace.header().getDouble(noiseIndex2);
                double distance = theTrace.header().getDouble(distanceIndex);

                double delay = traceFrequency * distance * distance;

                if (mode == 2) {
                    double offsetValue = theTrace.header().getDouble(centerIndex);

                    if (offsetValue <= cdp0adj2) velocity = vel0;
                    if (offsetValue >= cdp1adj2) velocity = cdp0;
                    if (offsetValue >= cdp0adj2 && offsetValue <= cdp1adj2) velocity = m0 * offsetValue + b0;
                }

                if (mode == 1) {
                    double cdpValue = theTrace.header().getDouble(offsetIndex);

                    if (cdpValue <= cdp0adj) velocity = cdp1;
                    if (cdpValue >= cdp1adj) velocity = vel1;
                    if (cdpValue >= cdp0adj && cdpValue <= cdp1adj) velocity = m1 * cdpValue + b1;
                }

                for (int sample = 0; sample < numberSamples; sample++) {

                    samples[sample] = 0;

                    double time = .001 * (velocity + primaryValue + offset1 + delay);
                    time = Math.abs(time - sample * .001 * deltaSample);
                    float timeF = (float) time;

                    float value = (float) (Math.cos(timeF / .007f) * Math.exp(-timeF / .012f));

                    // noise
                    float randNoise = (float) (noise2 + noise1) * 2 * (.5f - (float) Math.random());

                    samples[sample] += 100 * (value + randNoise);
                }

                theTrace.data().insertArray(samples, numberSamples);
                theTrace.data().setFirstSampleCoord(0);
                theTrace.data().setSampleInterval((float) deltaSample);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {return 1;}

    public boolean outputValid(int outputIndex) throws Exception {
        switch (outputIndex) {
            case 0:
                return ensemble != null;
            default:
                return false;
        }
    }

    public String outputName(int outputIndex) throws Exception {
        switch (outputIndex) {
            case 0 : return id[0];
        }
        return id[27];
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception {
        switch (outputIndex) {
            case 0: return ensemble;
            default: return null;
        }
    }

    public void reloadEditorWidgetFromParams() {}

    private static final String[] id;

    // decodes the string table
    static {
        String[] strings = new String[63];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 77;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 19;
            secondPart = true;
        }
        id = strings;
    }
}
