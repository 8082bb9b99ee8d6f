package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

    protected Ensemble inputEnsemble = null;
    protected float[] floatBuffer = null;

    protected LinearLayoutWidget layoutWidget;
    protected SliderWidget sliderWidget;

    private static String cachedLabel;

    private static final String[] STRINGS;

    // Decodes the packed string table used by this worker
    static {
        String[] decoded = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        setCachedLabel("");
        int position = -1;
        decodeLoop:
        while (true) {
            int key = 103;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 113;
                            break;
                        case 1:
                            mask = 13;
                            break;
                        case 2:
                            mask = 52;
                            break;
                        case 3:
                            mask = 67;
                            break;
                        case 4:
                            mask = 17;
                            break;
                        case 5:
                            mask = 20;
                            break;
                        default:
                            mask = 113;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        STRINGS = decoded;
                        break decodeLoop;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue decodeLoop;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0007';
                        position = -1;
                        break;
                }
                key = 80;
                position++;
                chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                stage = 0;
            }
        }
    }

    public LinearMoveoutWorker() {

        try {

            supportsMultithreading = true;
            workerKey = STRINGS[0];
            workerName = STRINGS[10];
            workerDescription = STRINGS[18];

        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public String uniqueID() { return STRINGS[7];    }

    public void handleParameterWidgetChanged(Object sender) {
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[16]);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {

        try {

            if(layoutWidget == null) {
                return;
            }

            parameters.double_put(STRINGS[12], sliderWidget.getDoubleValue());

        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {

        getCachedLabel();

        LinearLayoutWidget widget;

        try {

            String errorMessage = null;

            if (layoutWidget == null) {

                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // Velocity slider

                double reductionVelocity = parameters.double_get(STRINGS[15], 2000.0);
                sliderWidget = new SliderWidget(this, null, STRINGS[3], 0, reductionVelocity, 200.0, 12000.0);
                sliderWidget.setRangeLocked(false);

                errorMessage = STRINGS[19];
                errorMessage += STRINGS[11];
                errorMessage += STRINGS[6];
                errorMessage += STRINGS[9];
                errorMessage += STRINGS[4];
                errorMessage += STRINGS[17];
                errorMessage += STRINGS[14];
                errorMessage += STRINGS[8];

                layoutWidget.addComponent(sliderWidget, 0);
                layoutWidget.createGapLabel(20);
                layoutWidget.addComponent(new JLabel(errorMessage), 10);

                Tools_FontChanger.changeSizeOfFont(layoutWidget, -1, null, true);

            }

            widget = layoutWidget;

        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

        if (RefractionContext.currentInstance() != null) {
            setCachedLabel("");
        }

        return widget;

    }

    public void reloadEditorWidgetFromParams() {
    }

    protected void work(Ensemble inputEnsemble) throws Exception {

        String label = getCachedLabel();

        try {

            this.inputEnsemble = inputEnsemble;

            double reductionVelocity = parameters.double_get(STRINGS[15], 0.0);

            if (Math.abs(reductionVelocity) < 0.001) {
                workSucceeded = false;
                workErrorMessage = STRINGS[1];
                return;
            }

            boolean success = Tools_Ensemble.applyLinearMoveout(inputEnsemble, reductionVelocity);

            if (!success) {
                workSucceeded = false;
                workErrorMessage = STRINGS[13];
            }

        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            workErrorMessage = e.getMessage();
        }

        if (label == null) {
            RefractionContext.register(new int[4]);
        }

    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0) {
                return this.inputEnsemble != null;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    public String outputName(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0) {
                return STRINGS[5];
            }
            else {
                return STRINGS[2];
            }
        }
        catch(Exception e) {
            throw e;
        }
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0) {
                return this.inputEnsemble;
            }
            else {
                return null;
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    public static  void setCachedLabel(  String s) {
        cachedLabel = s;
    }

    public static  String getCachedLabel() {
        return cachedLabel;
    }

    private static Exception passException(Exception e) {
        return e;
    }
}
