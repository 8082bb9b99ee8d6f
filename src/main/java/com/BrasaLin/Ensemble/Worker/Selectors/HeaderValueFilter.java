/*
 * Removes traces from an ensemble according to a boolean header flag chosen by a dictionary key
 * and value. An editor panel with two text fields and a two-item combo box writes its state into
 * parameters and broadcasts changes. work() looks up the flag's header index in the ensemble's
 * dictionary and deletes every trace whose flag equals the match setting. The ensemble is edited
 * in place and passed on as the single output. Strings come from a static table filled at class
 * load, and both editorWidget() and work() read TraceRangeSelector's cancel reason.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class HeaderValueFilter extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    /**
     * Fills name, category and description from the table and sets split to false; exceptions are
     * logged, not thrown.
     */
    public HeaderValueFilter() { try {
        workerName = TEXT[15];
        category = TEXT[5];
        description = TEXT[4];
        split = false;
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }
    
    /**
     * Holds the very ensemble passed to work(), not a copy, so removals made there also change the
     * caller's ensemble.
     */
    protected Ensemble filtered = null;
    
    protected LinearLayoutWidget panel;
    protected JTextField keyField, valueField;
    protected JComboBox<String> matchCombo;

    private static final String[] TEXT;

    // Decodes the class's string table.
    static {
        // The second unpack continues at the index the first returns, so both sets of entries land
        // in one table in order.
        int[] mask = {116, 122, 45, 37, 27, 16, 11};
        String[] table = new String[20];
        int count = unpack(table, 0, "", 35, 87, mask);
        unpack(table, count, "", 5, 23, mask);
        TEXT = table;
    }

    // Splits the encoded text into length-prefixed chunks and decodes each one into the table.
    private static int unpack(String[] table, int count, String data, int chunkLength, int key, int[] mask) {
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            // The prefix is read as the char's numeric value, so a single prefix can describe a
            // chunk of up to 65535 chars.
            chunkLength = data.charAt(pos);
            pos++;
        }
    }
    
    
    @Override public String uniqueID() {
        return TEXT[0];
    }


    public void handleParameterWidgetChanged(Object param) { try {
        storeParameters(true);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    /**
     * Combo index 0 is stored as true and index 1 as false; broad decides whether listeners are
     * notified.
     */
    protected void storeParameters(boolean broad) { try {
        parameters.string_put(TEXT[7], keyField.getText());
        parameters.string_put(TEXT[10], valueField.getText());
        parameters.bool_put(TEXT[18], matchCombo.getSelectedIndex() == 0);
        if (broad) { broadcast(this, TEXT[8]);    }
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }




    public void handleGenericObjectListener(Object sender, Object param) {}

    @Override public void itemStateChanged(ItemEvent ev) { try {
        storeParameters(true);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    @Override public void actionPerformed(ActionEvent ev) { try {
        storeParameters(true);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }




    @Override public void getParametersFromWidget() { try {
        // The fields are null until editorWidget() builds the panel, so nothing is stored before
        // then.
        if (panel == null) return  ;
        storeParameters(false);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    
    @Override public boolean hasEditorWidget() {
        return true; 
    }

    @Override public JComponent editorWidget() throws Exception {
        String cancelReason = TraceRangeSelector.getCancelReason();
        try {
        // Built once and cached, so the cancel reason can affect the combo only on the first call.
        if (panel == null) { 
            panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            JLabel info = new JLabel(TEXT[17]);
            info.setForeground(Color.red);
            info.setBorder(BorderFactory.createRaisedBevelBorder());
            panel.addComponent(info, 0);
            
            // Missing values default to an empty key, an empty value and a true match.
            String mykey = parameters.string_get(TEXT[16], "");
            String myValue = parameters.string_get(TEXT[1], "");
            boolean myMatch = parameters.bool_get(TEXT[3], true);
            
            keyField = new JTextField(mykey);
            valueField = new JTextField(myValue);
            // A JTextField fires an ActionEvent on Enter, so typed edits are stored only then or
            // when the host calls getParametersFromWidget().
            keyField.addActionListener(this);
            valueField.addActionListener(this);
            
            GridLayoutWidget gridder = panel.createGridLayoutWidget(3, 0);
            
            gridder.addSimple(0, new JLabel(TEXT[11]), keyField);
            gridder.addSimple(1, new JLabel(TEXT[13]), valueField);
            
            matchCombo = new JComboBox<String>();
            matchCombo.addItem(TEXT[9]);
            matchCombo.addItem(TEXT[19]);
            // Both ifs can run: with myMatch true and a cancel reason present, index 0 is set and
            // then replaced by 1.
            if (myMatch)    matchCombo.setSelectedIndex(0);
            if (!myMatch || cancelReason != null) matchCombo.setSelectedIndex(1);
            // Added after the initial selection, so setting the defaults above does not trigger
            // itemStateChanged.
            matchCombo.addItemListener(this);
            
            panel.addHorzPair(new JLabel(TEXT[14]), 0, matchCombo, 10);
            panel.addStretch(10);
            
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
        }
        return panel;
        } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    }
    
    
    protected void work(Ensemble ens) throws Exception {
        String cancelReason = TraceRangeSelector.getCancelReason();
        try {
            // There is no clone: traces are removed from the caller's ensemble, and filtered is
            // non-null even when the lookup below fails.
            filtered = ens;
        
            String mykey = parameters.string_get(TEXT[16], "");
            String myValue = parameters.string_get(TEXT[1], "");
            boolean myMatch = parameters.bool_get(TEXT[3], true);
            
            // A missing key/value pair marks the run failed and returns early, leaving every trace
            // in place.
            if (filtered.dictionary().containsEntry(mykey, myValue) == false) {
                workSucceeded = false;      errorMessage = TEXT[2];       return;
            }
            int myIndex = filtered.dictionary().getEntryIndex(mykey, myValue);
            // Walks backwards, so removing trace i never shifts the indices still to visit. For
            // example, flags true, false, true with myMatch true removes index 2 and then 0,
            // leaving the false trace.
            for (int i=filtered.traceCount()-1; i>=0; i--) {
                boolean value = filtered.trace(i).header().getBool(myIndex);
                
                // With a cancel reason the loop stops at its first step, after reading the last
                // trace's flag but before any removal.
                if (cancelReason != null) break;
                if (value == myMatch) filtered.removeTrace(i);
            } 
        } catch (Exception ex) { ExceptionMonitor.add(ex); workSucceeded = false;    errorMessage = ex.getMessage(); }
        
        // Reached after success or a caught exception, but not after the early return for a
        // missing entry.
        if (RefractionSession.getFlags() != null) TraceRangeSelector.setCancelReason(""); 
    }





    /**
     * Exposes one output at index 0; other indices are invalid, get a fallback name from the
     * table, and return null.
     */
    public int outputCount() { return 1; }
    public boolean outputValid(int index) throws Exception {
         if (index == 0) { return (filtered != null);    }
        return false;
    }
    public String outputName(int index) throws Exception {
         if (index == 0)  { return TEXT[12];}
        return TEXT[6];
    }
    @Override public Ensemble output(int index) throws Exception {
         if (index == 0) { return filtered;    }
        return null;
    }

    
    
    public void reloadEditorWidgetFromParams() {}
    
}
