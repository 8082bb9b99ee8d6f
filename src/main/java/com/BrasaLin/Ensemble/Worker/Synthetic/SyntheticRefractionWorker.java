package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This work object creates synthetic refraction survey first-break data.
 */
public class SyntheticRefractionWorker extends EnsembleWorker_Base implements ActionListener
{

    // members

    protected Ensemble outputEnsemble = null;   // output ensemble

    protected Ensemble scratchEnsemble = new Ensemble(); // scratch ensemble (not exported)

    protected LinearLayoutWidget editorLayout = null;   // editor widget

    protected JTextField startSpacingField;         // starting spread spacing
    protected JTextField endSpacingField;           // ending spread spacing
    protected JTextField velocity1Field;            // 1st layer velocity
    protected JTextField thickness1Field;           // 1st layer thickness
    protected JTextField velocity2Field;            // 2nd layer velocity
    protected JTextField thickness2Field;           // 2nd layer thickness
    protected JTextField velocity3Field;            // 3rd layer velocity
    protected JTextField velocity4Field;           // 4th layer velocity
    protected JTextField maxDepthField;
    protected JTextField depthStepField;

    protected double startSpacing;
    protected double endSpacing;
    protected double velocity1;
    protected double thickness1;
    protected double velocity2;
    protected double thickness2;
    protected double velocity3;
    protected double velocity4;
    protected double maxDepth;
    protected double depthStep;

    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[54];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int pos = -1;
        int key;
        String chunk;
        int stage;
        decode:
        while (true) {
            key = 32;
            pos++;
            chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
            stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (index < chars.length) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 60;
                            break;
                        case 1:
                            mask = 111;
                            break;
                        case 2:
                            mask = 7;
                            break;
                        case 3:
                            mask = 26;
                            break;
                        case 4:
                            mask = 2;
                            break;
                        case 5:
                            mask = 54;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                pos += chunkLength;
                if (stage == 0) {
                    if (pos >= packedLength) {
                        break decode;
                    }
                    chunkLength = packed.charAt(pos);
                } else {
                    if (pos < packedLength) {
                        chunkLength = packed.charAt(pos);
                        continue decode;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0002';
                    pos = -1;
                }
                key = 14;
                pos++;
                chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
                stage = 0;
            }
        }
        strings = decoded;
    }

    public SyntheticRefractionWorker()
    {
        try {
            workerName = strings[24];
            category = strings[5];
            description = strings[14];
            isSource = false;
            isSink = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

/**
 * Get descriptive information
 */

    @Override
    public String uniqueID()
    {
        return strings[8];
    }

// integer/boolean properties

    @Override
    public boolean hasMoreEnsembles()
    {
        return false;
    }

    @Override
    public double percentDone()
    {
        return 0.0;
    }

// get the next ensemble

    @Override
    public Ensemble nextEnsemble()
    {
        return null;
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null) return;

            startSpacing = Tools_Widget.extractDouble(startSpacingField, 100.0, 10.0, 500.0);
            endSpacing = Tools_Widget.extractDouble(endSpacingField, startSpacing + 100.0, startSpacing + 10.0, startSpacing + 1000.0);
            parameters.double_put(strings[4], startSpacing);
            parameters.double_put(strings[21], endSpacing);

            velocity1 = Tools_Widget.extractDouble(velocity1Field, 3000.0, 1000.0, 5000.0);
            parameters.double_put(strings[16], velocity1);

            velocity2 = Tools_Widget.extractDouble(velocity2Field, velocity1 + 2000.0, velocity1 + 500.0, velocity1 + 5000.0);
            thickness1 = Tools_Widget.extractDouble(thickness1Field, 200.0, 100.0, 3000.0);
            parameters.double_put(strings[48], velocity2);
            parameters.double_put(strings[53], thickness1);

            velocity3 = Tools_Widget.extractDouble(velocity3Field, velocity2 + 2000.0, velocity2 + 500.0, velocity2 + 5000.0);
            thickness2 = Tools_Widget.extractDouble(thickness2Field, 200.0, 100.0, 3000.0);
            parameters.double_put(strings[7], velocity3);
            parameters.double_put(strings[30], thickness2);

            velocity4 = Tools_Widget.extractDouble(velocity4Field, velocity3 + 2000.0, velocity3 + 500.0, velocity3 + 5000.0);
            parameters.double_put(strings[51], velocity4);

            depthStep = Tools_Widget.extractDouble(depthStepField, 1000.0, 300.0, 2000.0);
            maxDepth = Tools_Widget.extractDouble(maxDepthField, 3000.0, 2000.0, 5000.0);
            parameters.double_put(strings[6], depthStep);
            parameters.double_put(strings[46], maxDepth);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

// get editor widget

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
        if (editorLayout == null) {

            editorLayout = LinearLayoutWidget.vert(3, null);

            startSpacingField = new JTextField(strings[22]);
            endSpacingField = new JTextField(strings[11]);

            velocity1Field = new JTextField(strings[25]);
            thickness1Field = new JTextField(strings[20]);
            velocity2Field = new JTextField(strings[18]);
            thickness2Field = new JTextField(strings[15]);
            velocity3Field = new JTextField(strings[29]);
            velocity4Field = new JTextField(strings[29]);

            maxDepthField = new JTextField(strings[29]);
            depthStepField = new JTextField(strings[29]);

            startSpacingField.addActionListener(this);
            endSpacingField.addActionListener(this);

            velocity1Field.addActionListener(this);
            thickness1Field.addActionListener(this);
            velocity2Field.addActionListener(this);
            thickness2Field.addActionListener(this);
            velocity3Field.addActionListener(this);
            velocity4Field.addActionListener(this);

            maxDepthField.addActionListener(this);
            depthStepField.addActionListener(this);

            parameters.double_get(startSpacingField, strings[2], 100.0);
            parameters.double_get(endSpacingField, strings[28], 400.0);

            parameters.double_get(maxDepthField, strings[41], 3000.0);
            parameters.double_get(depthStepField, strings[42], 1500.0);

            parameters.double_get(velocity1Field, strings[44], 3000.0);
            parameters.double_get(velocity2Field, strings[52], 5000.0);
            parameters.double_get(thickness1Field, strings[9], 500.0);
            parameters.double_get(velocity3Field, strings[26], 7000.0);
            parameters.double_get(thickness2Field, strings[35], 500.0);
            parameters.double_get(velocity4Field, strings[23], 10000.0);

            GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
            int row = 0;
            grid.addSimple(row++, new JLabel(strings[19]), startSpacingField);
            grid.addSimple(row++, new JLabel(strings[38]), endSpacingField);

            grid.addSimple(row++, new JLabel(strings[50]), velocity1Field);
            grid.addSimple(row++, new JLabel(strings[10]), thickness1Field);
            grid.addSimple(row++, new JLabel(strings[31]), velocity2Field);
            grid.addSimple(row++, new JLabel(strings[47]), thickness2Field);
            grid.addSimple(row++, new JLabel(strings[13]), velocity3Field);
            grid.addSimple(row++, new JLabel(strings[12]), velocity4Field);

            grid.addSimple(row++, new JLabel(strings[34]), maxDepthField);
            grid.addSimple(row++, new JLabel(strings[40]), depthStepField);

            editorLayout.addStretch(10);

            getParametersFromWidget();
        }
        return editorLayout;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

/**
 * Do the actual work of the object, setting the output ensemble.
 * This method is overridden by the individual work objects for ensembleWorker_Base
 */
    @Override
    protected void work(Ensemble ensemble) throws Exception
    {
        RefractionSession[] sessions = RefractionCache.getSessions();

        try {
            outputEnsemble = ensemble;

            getParametersFromWidget(); // use current parameter tree

            startSpacing = parameters.double_get(strings[2], 100.0);
            endSpacing = parameters.double_get(strings[28], 400.0);

            maxDepth = parameters.double_get(strings[41], 3000.0);
            depthStep = parameters.double_get(strings[42], 1500.0);

            velocity1 = parameters.double_get(strings[44], 3000.0);
            velocity2 = parameters.double_get(strings[52], 5000.0);
            thickness1 = parameters.double_get(strings[9], 500.0);
            velocity3 = parameters.double_get(strings[26], 7000.0);
            thickness2 = parameters.double_get(strings[35], 500.0);
            velocity4 = parameters.double_get(strings[23], 10000.0);

            double sourceX, sourceY, receiverX, receiverY, deltaX, deltaY, offsetAll;

            double sampleInterval = 4.0; // milliseconds
            int samplesOut = (int) (0.5 + maxDepth / sampleInterval);

            float[] amplitudes = new float[samplesOut];

            // find column numbers of useful items
            int hdSourceXNum = ensemble.dictionary().getEntryIndex(strings[36], strings[32]);
            int hdSourceYNum = ensemble.dictionary().getEntryIndex(strings[43], strings[37]);
            int hdOffset1Num = ensemble.dictionary().getEntryIndex(strings[43], strings[45]);

            int hdReceiverXNum = ensemble.dictionary().getEntryIndex(strings[17], strings[0]);
            int hdReceiverYNum = ensemble.dictionary().getEntryIndex(strings[1], strings[33]);
            int hdOffset2Num = ensemble.dictionary().getEntryIndex(strings[1], strings[3]);

            // loop over all the traces and make the header values
            for (int iTrace = 0; iTrace < ensemble.traceCount(); iTrace++) {

                EnsembleTrace trace = ensemble.trace(iTrace);
                if (sessions != null) return;

                for (int i = 0; i < amplitudes.length; i++) {

                    amplitudes[i] = 0.0f;

                    if (sessions != null) break;
                }
                if (sessions != null) continue;

                sourceX = trace.header().getDouble(hdSourceXNum);
                sourceY = trace.header().getDouble(hdSourceYNum);

                receiverX = trace.header().getDouble(hdReceiverXNum);
                receiverY = trace.header().getDouble(hdReceiverYNum);

                deltaX = receiverX - sourceX;
                deltaY = receiverY - sourceY;

                offsetAll = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)); // total offset

                double sourceDistance = computeOffset(sourceX, sourceY);
                double receiverDistance = computeOffset(receiverX, receiverY);

                trace.header().putDouble(hdOffset1Num, 5000.0 + sourceDistance);
                trace.header().putDouble(hdOffset2Num, 5000.0 + receiverDistance);

                // make the four arrival-time events

                addWavelet(amplitudes, (float) sampleInterval, // direct arrivals
                        (float) (1000.0 * offsetAll / velocity1),
                        100.0f);

                double time1 = refractedTimeLayer2(sourceDistance);
                double time2 = refractedTimeLayer2(receiverDistance);

                addWavelet(amplitudes, (float) sampleInterval, // asymmetric refracted first-events from layer 2
                        (float) (time1 + time2 + 1000.0 * offsetAll / velocity2),
                        100.0f);

                time1 = refractedTimeLayer3(sourceDistance);
                time2 = refractedTimeLayer3(receiverDistance);

                addWavelet(amplitudes, (float) sampleInterval, // asymmetric refracted first-events from layer 3
                        (float) (time1 + time2 + 1000.0 * offsetAll / velocity3),
                        100.0f);

                time1 = refractedTimeLayer4(sourceDistance);
                time2 = refractedTimeLayer4(receiverDistance);

                addWavelet(amplitudes, (float) sampleInterval, // asymmetric refracted first-events from layer 4
                        (float) (time1 + time2 + 1000.0 * offsetAll / velocity4),
                        100.0f);

                trace.data().insertArray(amplitudes, amplitudes.length);
                trace.data().setFirstSampleCoord(0.0f); // this creates a generic timebase
                trace.data().setSampleInterval((float) sampleInterval);

                if (sessions != null) return;
            }                                            // end of loop over traces

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }

    protected void addWavelet(float[] amplitudes, float sampleInterval, float eventTime, float amplitude)
    {
        RefractionSession[] sessions = RefractionCache.getSessions();

        try {
            for (int i = 0; i < amplitudes.length; i++) {

                float time = (float) (Math.abs(0.001 * (eventTime - (i * sampleInterval))));
                float value = (float) (Math.cos(time / 0.007f) * (Math.exp(0.0 - time / 0.012f)));

                amplitudes[i] += amplitude * value;
                if (sessions != null) break;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected double computeOffset(double x, double y)
    {
        try {
            // the offset is currently the starting spread spacing for every position
            return startSpacing;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 400.0;
        }
    }

    protected double travelTime(double offset)
    {
        try {
            return 1000.0 * (offset / velocity1 + thickness1 / velocity2 + thickness2 / velocity3);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 0.0;
        }
    }

    protected double refractedTimeLayer2(double offset)
    {
        try {
            return 1000.0 * offset * Math.sqrt((velocity2 * velocity2) - (velocity1 * velocity1)) / (velocity2 * velocity1);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 20.0;
        }
    }

    protected double refractedTimeLayer3(double offset)
    {
        try {
            double layer1Time = 1000.0 * offset * Math.sqrt((velocity3 * velocity3) - (velocity1 * velocity1)) / (velocity3 * velocity1);

            double layer2Time = 1000.0 * thickness1 * Math.sqrt((velocity3 * velocity3) - (velocity2 * velocity2)) / (velocity3 * velocity2);

            return (layer1Time + layer2Time);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 20.0;
        }
    }

    protected double refractedTimeLayer4(double offset)
    {
        try {
            double layer1Time = 1000.0 * offset * Math.sqrt((velocity4 * velocity4) - (velocity1 * velocity1)) / (velocity4 * velocity1);

            double layer2Time = 1000.0 * thickness1 * Math.sqrt((velocity4 * velocity4) - (velocity2 * velocity2)) / (velocity4 * velocity2);

            double layer3Time = 1000.0 * thickness2 * Math.sqrt((velocity4 * velocity4) - (velocity3 * velocity3)) / (velocity4 * velocity3);

            return layer1Time + layer2Time + layer3Time;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 20.0;
        }
    }

    // listeners

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            getParametersFromWidget(); // when any field is changed
            broadcast(this, strings[27]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

// get output ensemble

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int i) throws Exception
    {
        try {
            switch (i) { // outputs are numbered starting at zero
                case 0:
                    return outputEnsemble != null;
                default:
                    return false;
            }
        } catch (Exception ex) {
            throw passException(ex);
        }
    }

    public String outputName(int i) throws Exception
    {
        try {
            switch (i) { // outputs are numbered starting at zero
                case 0:
                    return strings[49];
            }
        } catch (Exception ex) {
            throw passException(ex);
        }
        return strings[39];
    }

    @Override
    public Ensemble output(int i) throws Exception
    {
        try {
            switch (i) { // outputs are numbered starting at ZERO
                case 0:
                    return outputEnsemble;
                default:
                    return null;
            }
        } catch (Exception ex) {
            throw passException(ex);
        }
    }

    public void reloadEditorWidgetFromParams()
    {

    }

    private static Exception passException(Exception ex)
    {
        return ex;
    }
}
