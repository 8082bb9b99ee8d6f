/*
 * Flags noisy traces in an ensemble and folds those flags, together with DC-bias flags, into a
 * per-trace boolean header value. The editor widget is built once; its slider, check boxes and
 * text fields write into the parameter tree through storeParameters, and the public setters write
 * the same keys directly. work reads those parameters and measures a percentage noise level for
 * traces with data, over a window converted from milliseconds to samples. It records that level in
 * a header entry and sets each measured trace's noise flag against the threshold. It then runs the
 * ensemble DC-bias tool and ORs the enabled flags into an existing header entry, keeping the
 * processed ensemble as the single output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Per-trace signal-noise level analysis with trace flagging and DC-bias computation.
 * Computes a noise-level metric for each trace within a configurable window
 * using {@link ArrayRenormalization#computeNoiseLevel}. Traces whose noise exceeds a configurable
 * threshold are flagged. After per-trace analysis, DC bias is computed via
 * {@link Tools_Ensemble#computeDCBias} and the flags are merged into a header entry.
 */
public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    /**
     * Reused across calls to work; its computeNoiseLevel result is multiplied by 100 in work
     * before being compared with the threshold.
     */
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Assigned at the start of each work call and returned by output(0); outputValid reports false
     * until work has run at least once.
     */
    protected Ensemble ensemble = null;
    /**
     * Scratch copy of the current trace's samples, kept between traces and between calls, and
     * reallocated only when a trace's length differs from the buffer's, so traces of equal length
     * share one array.
     */
    protected float[] sampleBuffer = null;

    /**
     * Created by editorWidget; while it is null getParametersFromWidget returns early, because the
     * widget fields below are not yet built.
     */
    protected LinearLayoutWidget panel;
    protected SliderWidget windowSlider;
    protected JCheckBox noiseRemovalCheckBox;
    protected JTextField thresholdField;
    protected JCheckBox dcBiasCheckBox;
    protected JTextField frequencyField;

    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

    /**
     * Sets the display metadata from the string table; an exception here is logged rather than
     * thrown.
     */
    public NoiseLevelWorker()
    {
        try
        {
            title = strings[16];
            category = strings[7];
            description = strings[17];
            configurable = true;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public String uniqueID()
    {
        return strings[4];
    }

    // -------------------------------------------------------------------------
    //  Parameter storage
    // -------------------------------------------------------------------------

    protected void storeParameters(boolean fireEvent)
    {
        // Copies every widget value into the parameter tree and dereferences all widget fields, so
        // it relies on editorWidget having built them; getParametersFromWidget guards this with
        // its panel check.
        try
        {
            // Analysis window from the slider
            parameters.double_put(strings[14], windowSlider.getDoubleValue());

            // Noise threshold
            double threshold = Tools_Widget.extractDouble(thresholdField, 10.0, 0.01, 100.0);
            // The threshold is stored in the same percent units that work compares against, where
            // the measured noise value is scaled by 100.
            parameters.double_put(strings[1], threshold);

            // Noise removal checkbox
            parameters.bool_put(strings[27], noiseRemovalCheckBox.isSelected());

            // DC bias checkbox
            parameters.bool_put(strings[3], dcBiasCheckBox.isSelected());

            // DC bias frequency
            double hz = Tools_Widget.extractDouble(frequencyField, 100.0, 10.0, 3000.0);
            // This frequency is what work later passes to computeDCBias.
            parameters.double_put(strings[29], hz);

            // Only widget-driven edits broadcast; getParametersFromWidget passes false so pulling
            // values back into the tree notifies no listeners.
            if (fireEvent)
            {
                broadcast(this, strings[21]);
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    // -------------------------------------------------------------------------
    //  IParameterWidgetListener
    // -------------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Both check boxes and the frequency field send action events here, so each such edit
            // stores all values at once.
            storeParameters(true);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            // The slider was built with this worker as its listener, so moving it stores and
            // broadcasts every parameter.
            storeParameters(true);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (panel == null)
            {
                return;
            }

            storeParameters(false);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    // -------------------------------------------------------------------------
    //  Editor widget
    // -------------------------------------------------------------------------

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (panel == null)
            {
                // Built only on the first call and reused afterwards, so stored values are read
                // into the widgets just once.
                panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // ---- Slider: analysis window duration ----
                double windowMs = parameters.double_get(strings[13], 100.0);
                // The slider starts at the stored window length, falling back to 100 when no value
                // is stored.
                windowSlider = new SliderWidget(this, null, strings[11], 0, windowMs, 12.0, 2000.0);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
                panel.addComponent(windowSlider, 0);

                // ---- Noise removal section ----
                LinearLayoutWidget noiseSubPanel = panel.createVertical(0, strings[26], 0);

                boolean noiseRemove = parameters.bool_get(strings[2], true);
                noiseRemovalCheckBox = new JCheckBox(strings[6]);
                noiseRemovalCheckBox.setSelected(noiseRemove);
                noiseRemovalCheckBox.addActionListener(this);
                noiseSubPanel.addComponent(noiseRemovalCheckBox, 0);

                double threshold = parameters.double_get(strings[9], 20.0);
                thresholdField = noiseSubPanel.createSubTextField(strings[24], Double.toString(threshold), this);

                // ---- DC bias section ----
                LinearLayoutWidget dcSubPanel = panel.createVertical(0, strings[0], 0);

                boolean dcShift = parameters.bool_get(strings[19], true);
                dcBiasCheckBox = new JCheckBox(strings[25]);
                dcBiasCheckBox.setSelected(dcShift);
                dcBiasCheckBox.addActionListener(this);
                dcSubPanel.addComponent(dcBiasCheckBox, 0);

                double hz = parameters.double_get(strings[15], 150.0);
                frequencyField = dcSubPanel.createSubTextField(strings[23], Double.toString(hz), this);

                // Pressing Enter in a Swing text field fires an action event, so this makes Enter
                // in the frequency field store parameters through actionPerformed.
                frequencyField.addActionListener(this);

                panel.addStretch(10);
            }

            return panel;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);

            // Logged and then rethrown, so the caller still sees the failure.
            throw exception;
        }
    }

    // -------------------------------------------------------------------------
    //  Parameter setters
    // -------------------------------------------------------------------------

    public void setWindowLength(double windowMs)
    {
        try
        {
            // Each setter writes the same key storeParameters uses, letting code configure the
            // worker without building the editor; unlike widget edits, setters do not broadcast.
            parameters.double_put(strings[14], windowMs);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void setNoiseThreshold(double thresholdPercent)
    {
        try
        {
            parameters.double_put(strings[1], thresholdPercent);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void setNoiseRemovalEnabled(boolean enabled)
    {
        try
        {
            parameters.bool_put(strings[27], enabled);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void setDcBiasEnabled(boolean enabled)
    {
        try
        {
            parameters.bool_put(strings[3], enabled);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    // -------------------------------------------------------------------------
    //  Work
    // -------------------------------------------------------------------------

    @Override
    protected void work(Ensemble inputEnsemble) throws Exception
    {
        // Read once before the loops, so every check below sees the same reference.
        RefractionContext[] refractionSnapshot = refraction.getRefractionCache();

        try
        {
            // Stored first, so output(0) returns this ensemble even when a later step fails or
            // returns early.
            ensemble = inputEnsemble;

            double durationMs = parameters.double_get(strings[14], 100.0);
            double percent    = parameters.double_get(strings[1], 10.0);
            boolean remove    = parameters.bool_get(strings[27], true);

            // Reject analysis windows that are too short
            if (Math.abs(durationMs) < 4.0)
            {
                // Failing here leaves headers and flags untouched, but ensemble is already set, so
                // outputValid still reports true.
                success = false;
                errorMessage = strings[5];
                return;
            }

            // Header entry that receives each trace's noise level
            int headerIndex = inputEnsemble.dictionary().addEntry(strings[8], strings[22], DataType.Double);

            int traceIndex = 0;

            while (traceIndex < inputEnsemble.traceCount())
            {
                EnsembleTrace trace = inputEnsemble.trace(traceIndex);

                if (refractionSnapshot != null)
                {
                    // With a non-null refraction cache the worker leaves before touching this
                    // trace, so no level or flag is written for it.
                    return;
                }

                if (trace.hasData())
                {
                    FloatArrayWrapper data = trace.data();

                    if (sampleBuffer == null)
                    {
                        // First allocation; the next check replaces the buffer whenever the sample
                        // count changes, e.g. a 1000-sample buffer meeting a 1500-sample trace
                        // becomes a new 1500-element array.
                        sampleBuffer = new float[data.length()];
                    }

                    if (sampleBuffer.length != data.length())
                    {
                        sampleBuffer = new float[data.length()];
                    }

                    data.copyToArray(sampleBuffer);

                    // Convert window duration to a sample count
                    int sampleCount = (int) (durationMs / data.getSampleInterval());

                    // The cast truncates the window length toward zero: 100 at a sample interval
                    // of 4 gives 25 samples, and at an interval of 3 gives 33.
                    float level = 100.0F * renormalizer.computeNoiseLevel(sampleBuffer, sampleCount);

                    // Written before the flag is decided, so the level is recorded whether or not
                    // the trace ends up flagged.
                    trace.header().putDouble(headerIndex, level);

                    // Always reset the noise flag and re-evaluate against the current threshold
                    trace.noiseFlagged = false;

                    // Flags only when removal is enabled and the level strictly exceeds the
                    // threshold; a level of exactly 20 against a threshold of 20 stays unflagged.
                    if ((remove) && (level > percent))
                    {
                        trace.noiseFlagged = true;
                    }
                }

                // Advanced before the bottom check, so a break there still counts this trace as
                // visited.
                traceIndex++;

                if (refractionSnapshot != null)
                {
                    RefractionContext.reset(new int[4]);

                    break;
                }
            }

            // DC bias
            double dcHz = parameters.double_get(strings[29], 150.0);
            boolean dcEnabled = parameters.bool_get(strings[3], true);

            // The merge below reads each trace's biasFlagged after this call, and honours it only
            // when DC bias is enabled.
            ensembleTools.computeDCBias(inputEnsemble, dcEnabled, dcHz);

            // Merge the per-trace flags into the header entry
            if (inputEnsemble.dictionary().containsEntry(strings[20], strings[18]))
            {
                // When the presence check above fails, the whole merge is skipped and no trace's
                // boolean header changes.
                int w_negHT_i = inputEnsemble.dictionary().getEntryIndex(strings[20], strings[12]);

                for (traceIndex = 0; traceIndex < inputEnsemble.traceCount(); traceIndex++)
                {
                    EnsembleTrace trace = inputEnsemble.trace(traceIndex);
                    // The existing header value is the starting point and is only ORed with new
                    // flags, so a value already true is never cleared here.
                    boolean s = trace.header().getBool(w_negHT_i);

                    if (refractionSnapshot != null)
                    {
                        return;
                    }

                    if (remove)
                    {
                        // Example: an existing false, noiseFlagged true and biasFlagged false give
                        // true with removal on, but stay false with removal off and DC bias on.
                        s = s || trace.noiseFlagged;
                    }

                    if (dcEnabled)
                    {
                        s = s || trace.biasFlagged;
                    }

                    // Written back for every visited trace, even when neither flag is enabled and
                    // the value is unchanged.
                    trace.header().putBool(w_negHT_i, s);

                    if (refractionSnapshot != null)
                    {
                        break;
                    }
                }
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);

            // Any exception marks the run as failed with its message, but ensemble stays assigned
            // from the start of work.
            success = false;
            errorMessage = exception.getMessage();
        }
    }

    // -------------------------------------------------------------------------
    //  Outputs
    // -------------------------------------------------------------------------

    @Override
    public int outputCount()
    {
        // A single output port, index 0, carrying the processed ensemble.
        return 1;
    }

    @Override
    public boolean outputValid(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex != 0)
            {
                return false;
            }

            // Valid only for index 0, and only after work has assigned ensemble.
            return (ensemble != null);
        }
        catch (Exception exception)
        {
            throw exception;
        }
    }

    @Override
    public String outputName(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex == 0)
            {
                return strings[10];
            }

            // Any index other than 0 gets a fallback name rather than an error.
            return strings[28];
        }
        catch (Exception exception)
        {
            throw exception;
        }
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex == 0)
            {
                return ensemble;
            }

            // Indexes other than 0 carry no ensemble.
            return null;
        }
        catch (Exception exception)
        {
            throw exception;
        }
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
        // The editor panel reads its values when it is built
    }

    // -------------------------------------------------------------------------
    //  Static string table
    // -------------------------------------------------------------------------

    private static final String[] strings;
    /**
     * Fills the 30-entry table of keys, labels and identifiers used throughout the class. Each
     * pass reads consecutive segments from a source string; the first segment's length comes from
     * the initial chunkSize, and each later length is the character value just after the previous
     * segment. Every character is XORed with maskSeed XORed with one of seven masks chosen by its
     * position modulo 7, and each decoded segment is interned into the next slot.
     */
    static
    {
        String[] table = new String[30];
        int poolIndex = 0;
        String binaryString = "";
        int segmentLength = binaryString.length();
        int chunkSize = 26;
        int maskSeed = 122;
        int cursor = -1;
        boolean secondPass = false;

        // Each entry is a length character followed by that many encoded characters
        for (;;)
        {
            // cursor starts at -1, so the first increment lands on position 0; on later rounds it
            // steps over the length character.
            cursor++;
            String segment = binaryString.substring(cursor, Math.min(cursor + chunkSize, binaryString.length()));
            char[] mutableChars = segment.toCharArray();

            for (int charIndex = 0; charIndex < mutableChars.length; charIndex++)
            {
                int mask;
                switch (charIndex % 7)
                {
                    case 0:  mask = 101; break;
                    case 1:  mask = 127; break;
                    case 2:  mask = 83; break;
                    case 3:  mask = 59; break;
                    case 4:  mask = 121; break;
                    case 5:  mask = 67; break;
                    default: mask = 16; break;
                }

                // Example: at position 2 in the first pass the mask is 83, so the character is
                // XORed with 122 ^ 83, which is 41.
                mutableChars[charIndex] = (char) (mutableChars[charIndex] ^ (maskSeed ^ mask));
            }

            table[poolIndex++] = new String(mutableChars).intern();

            // Advance to the next entry; continue while the source has more
            if ((cursor += chunkSize) < segmentLength)
            {
                // cursor has already moved past the segment, so the character here gives the next
                // segment's length, and the cursor++ at the loop top then steps over it.
                chunkSize = binaryString.charAt(cursor);
                continue;
            }

            // Ends once the second source is exhausted, so exactly two passes run.
            if (secondPass)
            {
                break;
            }

            // The remaining entries come from a second source decoded with another seed
            binaryString = "";
            segmentLength = binaryString.length();
            // The second pass restarts with its own initial length, 5, and seed, 65; cursor goes
            // back to -1 for the same reason as in the first pass.
            chunkSize = 5;
            maskSeed = 65;
            cursor = -1;
            secondPass = true;
        }

        // Assigned only after both passes finish, so the final field holds the completed table.
        strings = table;
    }
}
