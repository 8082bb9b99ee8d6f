/*
 * A sequence worker that reads a velocity parameter, calls Tools_Ensemble.applyLinearMoveout on
 * the input ensemble and hands that same ensemble out as its single output. Its texts and
 * parameter keys come from the STRINGS table built in the static initializer. The editor is a
 * slider panel built on first request, and slider changes are copied into the parameters and
 * broadcast. A static pendingStrings array is set when the class loads and may be replaced by
 * editorWidget; its value decides whether work sets RefractionSession flags.
 */
package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker
extends EnsembleWorker_Base
implements IParameterWidgetListener {

    /**
     * Set by work; output(0) returns this same object, not a copy.
     */
    protected Ensemble inputEnsemble = null;
    protected float[] moveoutValues = null;
    protected LinearLayoutWidget editorPanel;
    protected SliderWidget velocitySlider;

    private static String[] pendingStrings;

    private static final String[] STRINGS;
    // Decodes the string table from two packed blocks.
    static {
        String[] decoded = new String[20];
        int count = 0;
        setPendingStrings(new String[5]);
        String packed = "";
        int packedLength = "".length();
        int width = 2;
        int pos = -1;
        int key = 127;
        boolean secondBlock = false;
        // Each block is read in chunks. A chunk is width characters long, and the character after
        // it gives the next chunk's width. Each character is XORed with key XOR a value chosen by
        // its position mod 7. When the first block ends, the loop restarts on the second with
        // width 8 and key 32, and stops when that one ends.
        while (true) {
            ++pos;
            char[] chars = packed.substring(pos, Math.min(pos + width, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mix;
                switch (j % 7) {
                    case 0: mix = 17; break;
                    case 1: mix = 112; break;
                    case 2: mix = 125; break;
                    case 3: mix = 14; break;
                    case 4: mix = 110; break;
                    case 5: mix = 48; break;
                    default: mix = 26; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mix));
            }
            decoded[count++] = new String(chars).intern();
            // pos now points just past the chunk; if it is still inside the block, the character
            // there is the next width and ++pos steps over it.
            if ((pos += width) < packedLength) {
                width = packed.charAt(pos);
                continue;
            }
            if (secondBlock) break;
            packed = "";
            packedLength = "".length();
            width = 8;
            pos = -1;
            key = 32;
            secondBlock = true;
        }
        STRINGS = decoded;
    }

    public LinearMoveoutWorker() {
        try {
            workerName = STRINGS[0];
            category = STRINGS[6];
            description = STRINGS[14];
            enabled = true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Unique name for this EnsembleWorker.
     *
     * @return String Unique name for this worker.
     */
    @Override
    public String uniqueID() { return(STRINGS[15]); }

    /**
     * Listener callback for the slider, which is given this worker as listener: it copies the
     * slider value into parameters, then broadcasts the change.
     */
    public void handleParameterWidgetChanged(Object obj) {
        try {
            this.getParametersFromWidget();
            this.broadcast(this, STRINGS[18]);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Until editorWidget has built the panel there is no slider to read, so parameters
            // stay as they are.
            if (this.editorPanel == null) {
                return;
            }
            this.parameters.double_put(STRINGS[1], this.velocitySlider.getDoubleValue());
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return(true);
    }

    @Override
    public JComponent editorWidget()
    throws Exception {

        getPendingStrings();
        LinearLayoutWidget widget;

        try {
            // The panel is built once and reused; later calls return it without re-reading
            // parameters.
            if (this.editorPanel == null) {
                this.editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                // The slider starts at the stored velocity, or 2000.0 if none is stored, with the
                // bounds 200.0 and 12000.0.
                double velocity = parameters.double_get(STRINGS[1], 2000.0);
                this.velocitySlider = new SliderWidget(this, null, STRINGS[16], 0, velocity, 200.0, 12000.0);
                this.velocitySlider.setRangeLocked(false);

                String helpText = STRINGS[10];
                helpText = helpText + STRINGS[4];
                helpText = helpText + STRINGS[13];
                helpText = helpText + STRINGS[3];
                helpText = helpText + STRINGS[12];
                helpText = helpText + STRINGS[11];
                helpText = helpText + STRINGS[8];
                helpText = helpText + STRINGS[17];

                this.editorPanel.addComponent(this.velocitySlider, 0);
                this.editorPanel.createGapLabel(20);
                this.editorPanel.addComponent(new JLabel(helpText), 10);
                Tools_FontChanger.changeSizeOfFont(this.editorPanel, -1, null, true);
            }

            widget = this.editorPanel;
        }
        catch (Exception e) {
            // Construction errors are both reported and rethrown here, while the other editor
            // methods only report them.
            ExceptionMonitor.add(e);
            throw e;
        }
        // When RefractionSession flags are set, pendingStrings becomes a one-entry array, so it is
        // non-null for later calls to work.
        if (RefractionSession.getFlags() != null) {
            setPendingStrings(new String[1]);
        }
        return(widget);
    }

    protected void work(Ensemble input)
    throws Exception {
        String[] arrstring = getPendingStrings();
        try {
            this.inputEnsemble = input;
            double velocity = this.parameters.double_get(STRINGS[9], 0.0);
        // A velocity within 0.001 of zero fails the worker with an error message. This includes
        // the 0.0 default used when the key is absent. The early return also skips the flag step
        // at the end.
        if (Math.abs(velocity) < 0.001) {
            this.workSucceeded = false;
            this.errorMessage = STRINGS[2];
            return;
        }


        boolean status = Tools_Ensemble.applyLinearMoveout(input, velocity);
            try {
                if (!status) {
                    this.workSucceeded = false;
                    this.errorMessage = STRINGS[5];
                }
            }
            catch (Exception e) {
                // wrapException returns its argument, so this rethrows the same exception, which
                // the outer catch then records.
                throw LinearMoveoutWorker.wrapException(e);
            }
        }
        catch (Exception e) {
            // Failures are recorded on the worker rather than thrown, so work returns normally
            // with workSucceeded false and the exception's message.
            ExceptionMonitor.add(e);
            this.workSucceeded = false;
            this.errorMessage = e.getMessage();
        }
        try {
            // work sets the RefractionSession flags to a two-entry array only when pendingStrings
            // was null at entry.
            if (arrstring == null) {
                RefractionSession.setFlags(new int[2]);
            }
            return;
        }
        catch (Exception e) {
            throw LinearMoveoutWorker.wrapException(e);
        }
    }

    public int outputCount() {
        return(1);
    }

    public boolean outputValid(int ix)
    throws Exception {
        try {
            // Only index 0 exists, and it is valid once work has stored an ensemble.
            if (ix != 0) return(false);
            return(this.inputEnsemble != null);
        }
        catch (Exception e) {
            try {
                throw LinearMoveoutWorker.wrapException(e);
            }
            catch (Exception exception2) {
                throw LinearMoveoutWorker.wrapException(exception2);
            }
        }
    }

    public String outputName(int ix)
    throws Exception {
        try {
            if (ix == 0) {
                return(STRINGS[19]);
            }
        }
        catch (Exception e) {
            throw LinearMoveoutWorker.wrapException(e);
        }
        return(STRINGS[7]);
    }

    @Override
    public Ensemble output(int ix)
    throws Exception {
        try {
            if (ix != 0) return(null);
            return(this.inputEnsemble);
        }
        catch (Exception e) {
            throw LinearMoveoutWorker.wrapException(e);
        }
    }

    public void reloadEditorWidgetFromParams() {}

    public static void setPendingStrings(String[] arrstring) {
        LinearMoveoutWorker.pendingStrings = arrstring;
    }

    public static String[] getPendingStrings() {
        return(pendingStrings);
    }

    private static Exception wrapException(Exception exception) {
        return(exception);
    }
}
