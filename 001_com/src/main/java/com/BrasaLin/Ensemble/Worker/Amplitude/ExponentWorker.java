package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/**
 * Exponential gain. Raise each sample to a power
 */
public class ExponentWorker 
    extends EnsembleWorker_Base
    implements IParameterWidgetListener {
	
    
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
    protected SliderWidget exponentSlider;

    /**
     * Encoded string table, decoded once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        outer:
        while (true) {
            int key = 72;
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
                            mask = 105;
                            break;
                        case 2:
                            mask = 114;
                            break;
                        case 3:
                            mask = 84;
                            break;
                        case 4:
                            mask = 87;
                            break;
                        case 5:
                            mask = 76;
                            break;
                        default:
                            mask = 8;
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
                    chunkLength = '\u0005';
                    position = -1;
                }
                key = 18;
                position++;
                chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                stage = 0;
            }
        }
    }
	
    /**
     * Constructor.
     */
    public ExponentWorker()
    {
        try {
            displayName = STRINGS[8];
            category = STRINGS[3];
            description = STRINGS[2];
            configurable = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // End of constructor.
    
    /**
     * Returns the unique ID for this worker.
     */
    @Override
    public String uniqueID() {
        return STRINGS[5];
    }
    
    /**
     * Sets the exponent of this worker, and sets it to the parameter tree.
     * @param arg
     */
    public void setExponent(double arg)
    {
        try {
            	
            // - Limit the range.
            arg = Math.max(0.1, arg);
            parameters.double_put(STRINGS[0], arg);
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // End of setExponent().

    
    /**
     * Reacts to the editor widget changing.
     */
    public void handleParameterWidgetChanged(Object source)
    {
        try {
            
            // - Put parameters from the WIDGET to the param tree.
            getParametersFromWidget();
            
            // - Notify listeners of the change.
            broadcast(this, STRINGS[1]);
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // End of handleParameterWidgetChanged().

    
    /**
     * Reports that this worker has an editor widget.
     */
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    } // End of hasEditorWidget().
    
    /**
     * Creates the editor widget from the param tree if necessary, then returns it.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
            if (editorPanel == null) {
                
                // - Create the main panel.
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
                // - Create the widgets.
                double exponentValue = parameters.double_get(STRINGS[6], 1.0);
                
                exponentSlider = new SliderWidget(this, null, STRINGS[0], 0, exponentValue, 0.1, 10.0);
                exponentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(exponentSlider, -1, null, true);
                
                // - Add the widgets to the main panel.
                editorPanel.addComponent(exponentSlider, 0);
                editorPanel.addStretch(10);
                
            }
            return editorPanel;
        } catch (Exception e) {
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
     * Pulls in the UI slider value and puts it into the param tree.
     */
    @Override
    public void getParametersFromWidget()
    {
        try {
            
            // - If the editor is null, return.
            if (editorPanel == null) {
                return;
            }
            
            // - Get the double from the slider and send it to the param tree.
            parameters.double_put(STRINGS[0], exponentSlider.getDoubleValue());
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    } // End of getParametersFromWidget().

    /**
     * Raises each sample's magnitude to a power and preserves its sign,
     * so the trace keeps its polarity.
     */
    protected void work(Ensemble inputEnsemble) throws Exception {
        try 
        {
            input = inputEnsemble;
            
            // --------------------------------------------------
            // - Retrieve params relevant to this function.
            // --------------------------------------------------
            double exp = parameters.double_get(STRINGS[0], 1.0);
            
            // ------------------------------------------------------------
            // - Loop over traces to extract sample arrays, rescale, and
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
                    for (int k = 0; k < buffer.length; k ++) {
                    	float din = buffer[k];
                    	int dins = din > 0 ? 1 : (din == 0 ? 0 : -1);
                    	if (dins > 0) {
                    		din = (float)Math.exp((Math.log(din)) * exp);
                    	}
                    	if (din < 0) {
                    		din = 0.0f - ((float)Math.exp((Math.log(-din)) * exp));
                    	}
                    	buffer[k] = din;
                    }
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
            return STRINGS[7];
        }
        return STRINGS[4];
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
