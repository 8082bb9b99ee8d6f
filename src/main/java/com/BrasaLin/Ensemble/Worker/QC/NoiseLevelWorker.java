/*
 * Measures per-trace noise in an ensemble, flags the noisy traces, and then folds DC-bias flags
 * into one boolean header entry. The work method reads a cutoff, threshold and gate switch from
 * the parameter store. It copies each trace into a reusable float buffer and asks
 * ArrayRenormalization for a noise fraction, then writes that value to a new header entry and sets
 * the trace's noise flag. Tools_Ensemble then computes DC bias, and a last pass ORs the enabled
 * flags into a header entry. The Swing editor and the setters write the same parameter store, and
 * the processed ensemble is exposed as the single output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseLevelWorker
        extends EnsembleWorker_Base
        implements IParameterWidgetListener, ActionListener
{

    /**
     * Supplies computeNoiseLevel and is shared by every trace of every run.
     */
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Holds the last ensemble passed to work, which output and outputValid report; it is null
     * until work first runs.
     */
    protected Ensemble ensemble = null;
    /**
     * Scratch buffer reused across traces and runs, reallocated only when a trace's length differs
     * from its own.
     */
    protected float[] traceData = null;

    //
    protected LinearLayoutWidget layoutWidget;
    /**
     * These widgets are created only inside editorWidget, so they stay null until the editor is
     * built, and storeParameters reads them directly.
     */
    protected SliderWidget sliderWidget;
    protected JCheckBox gateCheckBox;
    protected JTextField thresholdField;
    protected JCheckBox dcBiasCheckBox;
    protected JTextField dcBiasField;

    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

    /**
     * Filled once by the static initializer; every parameter key, label and name in the class is
     * an index into it.
     */
    private static final String[] STRINGS;

    // Decodes the packed, XOR-masked string table.
    static {
        String[] strings = new String[30];
        int count = decodeStrings("", '\u0019', 64, strings, 0);
        decodeStrings("", '\n', 93, strings, count);
        STRINGS = strings;
    }

    /**
     * Splits blob into consecutive chunks: the first has length firstLength, and each later
     * chunk's length is the char that follows the previous chunk. Each char is XORed with seed
     * combined with a seven-step mask cycle, then interned and stored at out[count]. The returned
     * count lets a second call append after the first.
     */
    private static int decodeStrings(String blob, char firstLength, int seed, String[] out, int count) {
        int length = blob.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            // pos starts at -1 so this increment lands on 0 for the first chunk, and on later
            // passes it steps past the length char.
            pos++;
            // Math.min clips the last chunk if its declared length runs past the end of blob.
            char[] chars = blob.substring(pos, Math.min(pos + chunkLength, blob.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (seed ^ maskAt(k % 7)));
            }
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = blob.charAt(pos);
        }
    }

    /**
     * Mask values cycle by k % 7, so index 6 falls to the default branch.
     */
    private static int maskAt(int index) {
        switch (index) {
            case 0:
                return 105;
            case 1:
                return 50;
            case 2:
                return 44;
            case 3:
                return 69;
            case 4:
                return 70;
            case 5:
                return 70;
            default:
                return 108;
        }
    }



    /**
     * Worker identity comes from the string table; a failure is recorded rather than thrown, which
     * leaves the fields unset.
     */
    public NoiseLevelWorker() {
        try {
            String[] strings = STRINGS;
            workerName = strings[4];
            category = strings[0];
            description = strings[27];
            CoreJobEngine = true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    @Override
    public String uniqueID() {
        return STRINGS[12];
    }



    /**
     * Copies widget state into parameters and needs the widgets built by editorWidget; without
     * them the null access is caught and logged by the outer handler. Only a true flag broadcasts
     * the change, so getParametersFromWidget can sync silently while UI events notify listeners.
     */
    protected void storeParameters(boolean  for_real_and_not_just_initializing)
    {
        try {

            parameters.double_put(STRINGS[22], sliderWidget.getDoubleValue());

            double d = Tools_Widget.extractDouble(thresholdField, 10.0, 0.01, 100.0);
            parameters.double_put(STRINGS[11], d);

            parameters.bool_put(STRINGS[1], gateCheckBox.isSelected());

            parameters.bool_put(STRINGS[7], dcBiasCheckBox.isSelected());

            double dc_bias = Tools_Widget.extractDouble(dcBiasField, 100.0, 10.0, 3000.0);
            try {
                parameters.double_put(STRINGS[20], dc_bias);

                if (for_real_and_not_just_initializing) {
                    broadcast(this, STRINGS[21]);
                }

            } catch (Exception ex) {
                // Rethrown unchanged so the outer catch logs it; nothing escapes this method.
                throw passException(ex);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Fired by both check boxes and the DC-bias field; any such action stores and broadcasts all
     * parameters at once.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            storeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    public void handleParameterWidgetChanged(Object o)
    {
        try {
            storeParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }




    @Override
    public void getParametersFromWidget()
    {
        try {
            // Before the editor exists there are no widgets to read, so the stored parameters are
            // left as they are.
            if (layoutWidget == null) return;
            storeParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    @Override
    public boolean hasEditorWidget() {
        return true;
    }



    @Override
    public JComponent editorWidget()
            throws Exception
    {
        // Builds the editor once and caches it in layoutWidget, so later calls return the same
        // instance. Errors are logged and then rethrown to the caller, unlike the other methods
        // here.
        try {
            // if we have one then use it ...
            if (layoutWidget == null) {

                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // cutoff
                {
                    double initial = parameters.double_get(STRINGS[15], 100.0);

                    // The slider starts from the stored value, or 100 if absent, within 12 to
                    // 2000, and reports changes through this worker's
                    // handleParameterWidgetChanged.
                    sliderWidget = new SliderWidget(this, null, STRINGS[5], 0, initial, 12.0, 2000.0);
                    sliderWidget.setRangeLocked(false);
                    Tools_FontChanger.changeSizeOfFont(sliderWidget, -1, null, true);

                    layoutWidget.addComponent(sliderWidget, 0);
                }


                // gate
                {
                    LinearLayoutWidget gate_widget = layoutWidget.createVertical(0, STRINGS[10], 0);

                    {
                        boolean initially_selected = parameters.bool_get(STRINGS[19], true);

                        gateCheckBox = new JCheckBox(STRINGS[17]);
                        gateCheckBox.setSelected(initially_selected);
                        gateCheckBox.addActionListener(this);

                        gate_widget.addComponent(gateCheckBox, 0);
                    }

                    double d = parameters.double_get(STRINGS[14], 20.0);
                    // The field is seeded with the stored value as formatted by Double.toString,
                    // for example 20.0 when nothing is stored.
                    thresholdField = gate_widget.createSubTextField(STRINGS[6], Double.toString(d), this);
                }


                // DC bias.
                {

                    LinearLayoutWidget dc_bias_vert = layoutWidget.createVertical(0, STRINGS[18], 0);

                    {
                        boolean initially_selected = parameters.bool_get(STRINGS[3], true);

                        dcBiasCheckBox = new JCheckBox(STRINGS[23]);
                        dcBiasCheckBox.setSelected(initially_selected);
                        dcBiasCheckBox.addActionListener(this);

                        dc_bias_vert.addComponent(dcBiasCheckBox, 0);
                    }

                    double d = parameters.double_get(STRINGS[16], 150.0);
                    dcBiasField = dc_bias_vert.createSubTextField(STRINGS[29], Double.toString(d), this);
                    dcBiasField.addActionListener(this);
                }


                layoutWidget.addStretch(10);
            }

            // return the widget ...
            return layoutWidget;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }



    /**
     * These setters write straight to the parameter store; they neither update the widgets nor
     * broadcast.
     */
    public void setCutoff(double d) {
        try {
            parameters.double_put(STRINGS[15], d);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    public void setThreshold(double d) {
        try {
            parameters.double_put(STRINGS[14], d);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setGateEnabled(boolean b) {
        try {
            parameters.bool_put(STRINGS[19], b);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    public void setDcBiasEnabled(boolean b) {
        try {
            parameters.bool_put(STRINGS[3], b);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    @Override
    protected void work(Ensemble ensemble)
            throws Exception
    {
        // The token is read once per run, so a change made elsewhere during the run is not seen;
        // while it is non-null, each trace loop stops at its first trace.
        String workToken = FrequencySpikeWorker.getWorkToken();

        //
        try {
            this.ensemble = ensemble;

            // fetch the cutoff ...
            double cutoff = parameters.double_get(STRINGS[15], 100.0);
            double threshold = parameters.double_get(STRINGS[14], 10.0);
            boolean gate_enabled = parameters.bool_get(STRINGS[19], true);


            //
            // A cutoff this small is not processed.
            //
            if (Math.abs(cutoff) < 4.0) {
                // Both signs are tested: a cutoff of 3 or -3 fails the run with a stored message,
                // while 4 or -5 proceeds.
                workSucceeded = false;
                errorMessage = STRINGS[13];
                return;
            }



            //
            // Capture the diagnostics ...
            //
            int noise_level_key = ensemble.dictionary().addEntry(STRINGS[24], STRINGS[28], DataType.Double);


            // Do it
            for (int k = 0 ; k < ensemble.traceCount() ; k++) {
                EnsembleTrace trace = ensemble.trace(k);
                if (workToken != null) break;

                // A trace without data gets no header value and keeps whatever noise flag it
                // already had.
                if (!trace.hasData()) continue;

                //
                FloatArrayWrapper input_array = trace.data();


                // Setup work array
                if (traceData == null) traceData = new float[input_array.length()];
                if (traceData.length != input_array.length()) traceData = new float[input_array.length()];

                // make a copy with just primitive floats
                input_array.copyToArray(traceData);

                // compute the noise level ..
                int min_frequency = (int)(cutoff / input_array.getSampleInterval());
                // The cutoff is divided by the sample interval and truncated, so 100 / 4.0 gives
                // 25 and 100 / 3.0 gives 33, and that value is passed as min_frequency. The
                // returned fraction is scaled to percent, so 0.12 becomes 12.
                float noise_level = 100.0F * renormalizer.computeNoiseLevel(traceData, min_frequency);  // in %

                trace.header().putDouble(noise_level_key, noise_level);

                // gate if necessary
                trace.noiseFlag = false;
                // The flag is cleared just above, so a flag from an earlier run is reset; with
                // threshold 10, a level of 12 sets the flag and exactly 10 does not.
                if (gate_enabled && noise_level > threshold) trace.noiseFlag = true;

            }


            //
            // DC BIAS
            //
            // fetch from tree ...
            double window = parameters.double_get(STRINGS[16], 150.0);
            boolean enabled = parameters.bool_get(STRINGS[3], true);

            // Runs after the noise loop and before the combining pass, which reads each trace's
            // dcBiasFlag.
            ensembleTools.computeDCBias(ensemble, enabled, window);


            //
            // final pass to combine noise results with DC bias
            //
            if (ensemble.dictionary().containsEntry(STRINGS[8], STRINGS[9]) ) {
                // The combining pass runs only when containsEntry succeeds; otherwise the noise
                // flags are written to no boolean header.
                int dc_bias_key = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[25]);


                for (int k = 0; k < ensemble.traceCount(); k++) {
                    EnsembleTrace trace = ensemble.trace(k);

                    boolean s = trace.header().getBool(dc_bias_key);
                    if (workToken != null) break;

                    try {
                        if (gate_enabled) {
                            // Flags only accumulate: with gating on, a header value of false and a
                            // noise flag of true give true, and a header value of true stays true
                            // whatever the flags are.
                            s = s || trace.noiseFlag;
                        }

                        if (enabled) {
                            s = s || trace.dcBiasFlag;
                        }

                    } catch (Exception ex) {
                        throw passException(ex);
                    }
                    trace.header().putBool(dc_bias_key, s);
                }
            }



        } catch (Exception e) {
            // Any failure marks the run unsuccessful with the exception message, but control still
            // falls through to the token reset below.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }

        //
        try {
            // When RefractionSession reports flags, the shared token in FrequencySpikeWorker is
            // replaced after each run, whether or not the run succeeded.
            if( RefractionSession.getFlags() != null)  {
                FrequencySpikeWorker.setWorkToken("");
            }
        } catch (Exception e) {
            throw passException(e);
        }

    }



    public int outputCount()
    {
        return 1;  // Output One
    }


    /**
     * Output 0 counts as valid once work has stored an ensemble, even if that run then failed,
     * because the ensemble is assigned before the cutoff check.
     */
    public boolean outputValid(int ii0)
            throws Exception
    {
        try {
            switch (ii0) {
                case 0:
                    return ensemble != null;

                default:
                    return false;

            }

        } catch (Exception e) {
            throw passException(e);
        }
    }


    public String outputName(int ii0)
            throws Exception
    {
        try {
            // Outputs
            switch (ii0) {
                case 0:
                    return STRINGS[26];
                default:
                    // Any other index gets a fixed table entry rather than an error.
                    return STRINGS[2];
            }

        } catch (Exception e) {
            throw passException(e);
        }
    }




    @Override
    public Ensemble output(int ii0)
            throws Exception
    {
        try {
            switch (ii0) {
                case 0:
                    return ensemble;
                default:
                    return null;

            }

        } catch (Exception e) {
            throw passException(e);
        }
    }



    public void reloadEditorWidgetFromParams()
    {
    }


    /**
     * Returns its argument so call sites can write throw passException(ex) and keep the original
     * exception and its stack trace.
     */
    private static Exception passException(Exception e) {
        return e;
    }

}
