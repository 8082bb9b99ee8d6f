package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.CheckField;

import javax.swing.JComponent;

/**
 * Applies automatic gain control to the amplitudes of each trace.
 */
public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener {
    
    protected ArrayRenormalization normalizer = new ArrayRenormalization();

    /**
     * Reference to the input ensemble, which is also this worker's output.
     */
    protected Ensemble input = null;
    
    /**
     * Reuse a single internal float[] buffer whenever possible.
     */
    protected float[] buffer = null;
    
    
    // --------------------------
    // - EDITOR WIDGET ----------
    // --------------------------
    protected LinearLayoutWidget editorPanel;
    protected SliderWidget windowSlider;
    protected SliderWidget offsetSlider;
    protected CheckField modeWidget;
    
    /**
     * Encoded string table, decoded once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        outer:
        while (true) {
            int key = 120;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 41;
                            break;
                        case 1:
                            mask = 68;
                            break;
                        case 2:
                            mask = 17;
                            break;
                        case 3:
                            mask = 15;
                            break;
                        case 4:
                            mask = 126;
                            break;
                        case 5:
                            mask = 62;
                            break;
                        default:
                            mask = 27;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                position += chunkLength;
                if (stage == 0) {
                    if (position >= packedLength) {
                        STRINGS = decoded;
                        break outer;
                    }
                    chunkLength = packed.charAt(position);
                } else {
                    if (position < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\b';
                    position = -1;
                }
                key = 15;
                position++;
                chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                stage = 0;
            }
        }
    }
    
    /**
     * Constructor.
     */
    public AgcWorker()
    {
        try {
            displayName = STRINGS[0];
            category = STRINGS[17];
            description = STRINGS[10];
            configurable = true;
            
            // Parameter defaults and READBACKS.
            parameters.double_put(STRINGS[13], 400.0);
            parameters.double_put(STRINGS[12], 0.0);
            parameters.double_get(STRINGS[13], 200.0);
            parameters.double_get(STRINGS[12], 0.0);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // End of constructor.
    
    /**
     * Returns the unique ID for this worker.
     */
    @Override
    public String uniqueID()
    {
        
        return STRINGS[11];
    }
    
    /**
     * Sets the window of this worker, and sets it to the parameter tree.
     * @param window
     */
    public void setWindow(double window)
    {
        try {
                
                // - Limit the range.
                window = Math.max(20.0, window);
                parameters.double_put(STRINGS[13], window);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // End of setWindow().
    
    /**
     * Reacts to this worker's parameter widget changing.
     * @param source
     */
    public void handleParameterWidgetChanged(Object source)
    {
        try {
                
                // --------------------------------------------------
                // - Put parameters from the WIDGET to the param tree,
                // - and notify listeners.
                // --------------------------------------------------
                getParametersFromWidget();
                broadcast(this, STRINGS[18]);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    } // End of hasEditorWidget().
    
    /**
     * Reacts to the mode widget changing.
     * @param source
     * @param message
     */
    public void handleGenericObjectListener(Object source, Object message)
    {
        try {
                
                // --------------------------------------------------
                // - Put parameters from the WIDGET to the param tree,
                // - and notify listeners.
                // --------------------------------------------------
                getParametersFromWidget();
                broadcast(this, STRINGS[15]);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
    } // End of handleGenericObjectListener().

    /**
     * Creates the editor widget from the param tree if necessary, then returns it.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorPanel == null) {
                
                // - Create the main panel.
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
                // - Create the widgets.
                double windowValue = parameters.double_get(STRINGS[13], 200.0);

                windowSlider = new SliderWidget(this, null, STRINGS[16], 0, windowValue, 12.0, 2E3);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
                
                double offsetValue = parameters.double_get(STRINGS[12], 0.0);

                offsetSlider = new SliderWidget(this, null, STRINGS[19], 0, offsetValue, 0.0, 100.0);
                offsetSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);
                
                modeWidget = new CheckField(LinearLayoutWidget.Direction.Vertical, STRINGS[1], STRINGS[7], STRINGS[3]);
                int modeIndex = parameters.int_get(STRINGS[9], 0);
                if (modeIndex == 0) {
                    modeWidget.setSelectedIndex(0);
                }
                else {
                    modeWidget.setSelectedIndex(1);
                }
                modeWidget.selectionNotifier().addListener(this);
                
                // - Add the widgets to the main panel.
                editorPanel.addComponent(windowSlider, 0);
                editorPanel.addComponent(offsetSlider, 0);
                editorPanel.addComponent(modeWidget, 0);
                editorPanel.addStretch(10);
            }
            
            return editorPanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    } // End of editorWidget().
    
    /**
     * Reloads the parameters from the parameter tree into the editor widget.
     */
    public void reloadEditorWidgetFromParams()
    {
        
    } // End of reloadEditorWidgetFromParams().

    /**
     * Copies the editor widget's values into the parameter tree.
     */
    @Override
    public void getParametersFromWidget()
    {
        try {
                // --------------------------------------------------
                // - If the editor is null, return.
                // --------------------------------------------------
                if (editorPanel == null) {
                    return;
                }
                
                
                // --------------------------------------------------
                // - Put widget values to the param tree.
                // --------------------------------------------------
                parameters.double_put(STRINGS[2], offsetSlider.getDoubleValue());
                parameters.double_put(STRINGS[14], windowSlider.getDoubleValue());
                parameters.int_put(STRINGS[4], modeWidget.getSelectedIndex());
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // End of getParametersFromWidget().

    /**
     * Applies AGC to every trace of the input ensemble in place. The same
     * ensemble object is this worker's output.
     */
    protected void work(Ensemble inputEnsemble) throws Exception {
        try 
        {
            input = inputEnsemble;
            
            // --------------------------------------------------
            // - Retrieve params relevant to this function.
            // - Fail if the window is too small.
            // --------------------------------------------------
            double window = parameters.double_get(STRINGS[13], 200.0);
            float offset = (float)parameters.double_get(STRINGS[12], 0.0);
            if (Math.abs(window) < 4) {
                isValid = false;
                errorString = STRINGS[5];
                return;
            }
            
            // - Check default mode.
	        int modeIndex = parameters.int_get(STRINGS[9], 0);
            ArrayRenormalization.AgcMethod mode = ArrayRenormalization.AgcMethod.Center;
            if (modeIndex == 1) {
                mode = ArrayRenormalization.AgcMethod.Bottom;
            }
            
            // ------------------------------------------------------------
            // - Loop over traces to extract sample arrays, renormalize, and
            // - reinsert. Use my internal buffer. Check for allocation.
            // ------------------------------------------------------------
            for (int i = 0; i < inputEnsemble.traceCount(); i ++) 
            {
                EnsembleTrace trace = inputEnsemble.trace(i);
                if (trace.hasData()) 
                {
                    FloatArrayWrapper rcvr = trace.data();
                    if (buffer == null) {
                        buffer = new float[rcvr.length()];
                    }
                    if (buffer.length != rcvr.length()) {
                        buffer = new float[rcvr.length()];
                    }
                    rcvr.copyToArray(buffer);
                    int windowSamples =(int)(window / rcvr.getSampleInterval());
                    normalizer.applyAGC(buffer, offset, windowSamples, mode);        
                    rcvr.insertArray(buffer, buffer.length);
                }
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            isValid = false;
            errorString = e.getMessage();
        }
    }
    
    
    /**
     * Returns the number of outputs this processor will generate.
     */
    public int outputCount()
    {
        return 1;
    } // End of outputCount().
    
    
    /**
     * If output is null, the input ensemble is not yet set, 
     * so output not valid.
     */
    public boolean outputValid(int index) throws Exception
    {
        
        if (index != 0) {
            return false;
        } else {
            return (input != null) ? true : false;
        }
    } // End of outputValid().
    
    /**
     * Returns the name of the given output.
     */
    public String outputName(int index) throws Exception
    {
        
        if (index != 0) {
            return STRINGS[6];
        }
        return STRINGS[8];
    } // End of outputName().
    
    /**
     * Gets an output from the worker.
     */
    @Override
    public Ensemble output(int index) throws Exception
    {
        
        if (index != 0) {
            return null;
        }
        return input;
    } // End of output().
    
} // End of class.
