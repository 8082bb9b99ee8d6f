/*
 * Filters an ensemble by azimuth. An editor panel with two sliders and a checkbox writes its
 * values into the worker's parameters and broadcasts each change. work() clones the incoming
 * ensemble, converts two stored degree limits to radians for an AzimuthSelector, and applies it to
 * the clone, which becomes the single output. Names, keys and labels come from a static string
 * table built at class load. The widget fields stay null until editorWidget() builds the panel, so
 * storing parameters depends on that call coming first.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AzimuthFilter extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    /**
     * Sets the worker's name, category and description from the string table; any exception is
     * logged to ExceptionMonitor rather than thrown, so construction always completes.
     */
    public AzimuthFilter() { try {
        workerName = TEXT[13];
        category = TEXT[6];
        description = TEXT[10];
        split = true;
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }
    
    /**
     * Result of the last work() call; it stays null until work() reaches the clone, and
     * outputValid(0) reports null as no output.
     */
    protected Ensemble filtered = null;
    
    protected LinearLayoutWidget panel;
    protected SliderWidget azimuthSlider;
    protected SliderWidget elevationSlider;
    protected JCheckBox enabledBox;
    /**
     * One selector is reused across runs; each work() call resets its limits before filtering.
     */
    protected AzimuthSelector selector = new AzimuthSelector();

    private static final String[] TEXT;

    // Decodes the class's string table.
    static {
        // Both unpack calls write into one table: the second starts at the count the first
        // returns, so its entries follow the first's without overwriting them.
        int[] mask = {12, 15, 17, 12, 19, 61, 18};
        String[] table = new String[16];
        int count = unpack(table, 0, "", 5, 72, mask);
        unpack(table, count, "", 5, 9, mask);
        TEXT = table;
    }

    // Splits the encoded text into length-prefixed chunks and decodes each one into the table.
    private static int unpack(String[] table, int count, String data, int chunkLength, int key, int[] mask) {
        int pos = 0;
        while (true) {
            // Math.min clamps the last chunk, so a length that runs past the end of data takes
            // only what remains.
            char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }


    @Override public String uniqueID() {
        return TEXT[12];
    }


    public void handleParameterWidgetChanged(Object param) { try {
        storeParameters(true);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    /**
     * Copies both slider values and the checkbox state into parameters. broad is true for UI
     * events, so other listeners are notified, and false when the host only pulls values. Any
     * failure, such as widgets not yet built, is logged rather than thrown.
     */
    protected void storeParameters(boolean broad) { try {
        parameters.double_put(TEXT[14], azimuthSlider.getDoubleValue());
        parameters.double_put(TEXT[8], elevationSlider.getDoubleValue());
        parameters.bool_put(TEXT[1], enabledBox.isSelected());
        if (broad) { broadcast(this, TEXT[3]);    }
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }




    public void handleGenericObjectListener(Object sender, Object param) {}

    @Override public void itemStateChanged(ItemEvent ev) { try {
        storeParameters(true);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    @Override public void actionPerformed(ActionEvent ev) { try {
        storeParameters(true);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }




    @Override public void getParametersFromWidget() { try {
        // The widgets exist only after editorWidget() has run; this guard keeps storeParameters
        // from touching null fields.
        if (panel == null) return  ;
        storeParameters(false);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    
    @Override public boolean hasEditorWidget() {
        return true; 
    }

    @Override public JComponent editorWidget() throws Exception { try {
        // Builds the panel once and caches it; later calls return the same component without
        // rereading parameters.
        if (panel == null) { 
            panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            // Defaults when nothing is stored: azimuth 0, elevation 45, enabled true.
            double  myAzimuth = parameters.double_get(TEXT[14], 0.);
            double  myElevationAngle = parameters.double_get(TEXT[8], 45.);
            boolean myEnabled = parameters.bool_get(TEXT[1], true);
            
            azimuthSlider = new SliderWidget(this, null, TEXT[4], 0, myAzimuth, 0., 360.);
            azimuthSlider.setRangeLocked(false);
                
            enabledBox = new JCheckBox(TEXT[15]);
            enabledBox.addActionListener(this);
            enabledBox.setSelected(myEnabled);
            
            elevationSlider = new SliderWidget(this, null, TEXT[11], 0, myElevationAngle, 0., 180.);
            elevationSlider.setRangeLocked(true);
            
            panel.addComponent(azimuthSlider, 0);
            panel.addComponent(enabledBox, 0);
            panel.addComponent(elevationSlider, 0);
            panel.addStretch(10);
            
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
        }
        return panel;
    } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }
    
    
    protected void work(Ensemble ens) throws Exception {
        // The cancel reason is read before filtering and checked only after the try block; its
        // value does not change how the ensemble is filtered.
        String cancelReason = TraceRangeSelector.getCancelReason();
        try {
            // Works on a clone, so the incoming ensemble is left unchanged. filtered is assigned
            // before filtering, so it is non-null even if a later step throws.
            filtered = ens.clone();
            
            // Converts degrees to radians: the default 45 becomes PI/4 ≈ 0.785, and 180 would
            // become PI.
            double angle_min = Math.PI * parameters.double_get(TEXT[9], 0.) / 180.;
            double angle_max = Math.PI * parameters.double_get(TEXT[5], 45.) / 180.;
            
            boolean inclusive = parameters.bool_get(TEXT[7], true);
            
            selector.setLimits(angle_min, angle_max, inclusive);
            
            filtered.filterAzimuth(selector);
        } catch (Exception ex) { ExceptionMonitor.add(ex); workSucceeded = false;    errorMessage = ex.getMessage(); }
        
        // Runs whether or not the try block failed, whenever a cancel reason was present at the
        // start.
        if (cancelReason != null) RefractionSession.setFlags(new int[3]);
    }





    /**
     * Exposes one output at index 0; any other index reports invalid, a fallback name from the
     * table, and a null ensemble.
     */
    public int outputCount() { return 1; }
    public boolean outputValid(int index) throws Exception {
         if (index == 0) { return (filtered != null);    }
        return false;
    }
    public String outputName(int index) throws Exception {
         if (index == 0)  { return TEXT[2];}
        return TEXT[0];
    }
    @Override public Ensemble output(int index) throws Exception {
         if (index == 0) { return filtered;    }
        return null;
    }

    
    
    public void reloadEditorWidgetFromParams() {}
    
}
