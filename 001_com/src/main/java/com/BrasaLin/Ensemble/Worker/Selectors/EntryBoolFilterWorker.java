package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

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

/**
 * Worker that removes ensemble traces whose boolean header entry matches the selected mode.
 */

public class EntryBoolFilterWorker extends EnsembleWorker_Base
implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {
	
	// worker objects
	protected Ensemble ensemble = null;

    // parameter editor objects
    protected LinearLayoutWidget editorLayout;
    protected JTextField keyField;
    protected JTextField valueField;
    protected JComboBox<String> matchModeCombo;

    // string table, decoded at class load
    private static final String[] strings;

    static {
        String[] decoded = new String[20];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 45;
        int position = -1;
        int key = 119;
        boolean lastSource = false;
        while (true) {
            position++;
            char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:  mask = 54;  break;
                    case 1:  mask = 108; break;
                    case 2:  mask = 105; break;
                    case 3:  mask = 126; break;
                    case 4:  mask = 46;  break;
                    case 5:  mask = 9;   break;
                    default: mask = 41;  break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
            } else if (lastSource) {
                break;
            } else {
                source = "";
                sourceLength = source.length();
                chunkLength = 5;
                position = -1;
                key = 101;
                lastSource = true;
            }
        }
        strings = decoded;
    }



    // ---------------------------------------------------------------------------------------
    // ---------------------------- Worker - Editor Handling  --------------------------------
    public EntryBoolFilterWorker()
    {        
    	super();
    	try {
    	    workerTitle       = this.strings[16];
    	    workerGroup       = strings[3];
    	    workerDescription = strings[15];
    	    available         = false;
    	} catch (Exception e) { ExceptionMonitor.add (e); }
    }

    @Override
    public String uniqueID()
    {
        return strings[6];
    }
    
	//handle changes in parameter widgets
    public void handleParameterWidgetChanged (Object sender) {
        try {
            this.storeParameters (true);
        } catch (Exception e) { ExceptionMonitor.add (e); }
    }
    
	/**
	 * Stores the parameters from the editor widget into the parameter tree.
	 *
	 * @param broadcast Whether to broadcast the changes to other listeners.
	 */
    protected void storeParameters (boolean broadcast) {
        try {
            try {
                this.parameters.string_put(strings[7], keyField.getText());
                this.parameters.string_put(strings[1], valueField.getText());
                this.parameters.bool_put(strings[18], (this.matchModeCombo.getSelectedIndex()==0));
                
                if (broadcast)
                    this.broadcast(this, strings[12]);
            } catch (Exception e) {throw wrapException(e); }
        } catch (Exception e) { ExceptionMonitor.add (e); }
    }
    
    
    public void handleGenericObjectListener (Object sender, Object descriptor) {   
        // nothing to do
    }
    
    
    @Override // item listener
    public void itemStateChanged (ItemEvent e) {
        try {
            this.storeParameters (true);
        } catch (Exception e2) { ExceptionMonitor.add (e2); }
    }
    

    @Override // action listener
    public void actionPerformed (ActionEvent e) {
        try {
            this.storeParameters (true);
        } catch (Exception e2) { ExceptionMonitor.add (e2); }
    }

    
    //-------------------------------------------------------------------------------------------------------
    //Worker - Editor Parameters
    
    //store parameters from the editor widget
    @Override
    public void getParametersFromWidget() {
        try {

            // Check if the editor layout is null
            if (editorLayout == null) return;

            // Call the storeParameters method to get parameters from widget
            storeParameters(false);

        } catch (Exception e) {
            // Add the exception to the exception monitor for logging
            ExceptionMonitor.add(e);
        }
    }


    //returns true to indicate that worker has editor widget
    @Override
    public boolean hasEditorWidget() { return true; }


    //returns editor widget
    @Override
    public JComponent editorWidget() throws Exception {
        // get the shared state of the range selector
        RefractionContext[] currentStack = TraceRangeSelector.getSharedState();

        try {
            // create the editorLayout if it does not exist yet
            if ( this.editorLayout == null ) {
                this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // add a highlighted notice label to the editorLayout
                JLabel label1 = new JLabel(this.strings[11]);
                label1.setForeground(Color.red);
                label1.setBorder(BorderFactory.createRaisedBevelBorder());
                this.editorLayout.addComponent(label1, 0);

                // get the parameter text and mode from the parameter tree
                String entryKeyText = this.parameters.string_get(strings[7], "");
                String entryValText = this.parameters.string_get(strings[1], "");
                boolean inclusiveMode = this.parameters.bool_get(strings[18], true);

                // create the key field and value field and set their text to the parameter text
                this.keyField = new JTextField(entryKeyText);
                this.valueField = new JTextField(entryValText);
                this.keyField.addActionListener(this);
                this.valueField.addActionListener(this);

                // create the grid layout widget
                GridLayoutWidget gridLayoutWidget = this.editorLayout.createGridLayoutWidget(3, 0);

                // add the key and value fields to the grid layout widget
                gridLayoutWidget.addSimple(0, new JLabel(this.strings[2]), this.keyField);
                gridLayoutWidget.addSimple(1, new JLabel(this.strings[17]), this.valueField);

                // create the mode combo box and add the mode options to it
                this.matchModeCombo = new JComboBox<>();
                this.matchModeCombo.addItem(this.strings[9]);
                this.matchModeCombo.addItem(this.strings[10]);

                // set the mode selection in the combo box based on the inclusive mode
                if (inclusiveMode) {
                    this.matchModeCombo.setSelectedIndex(0);
                    if (currentStack != null) {
                        this.matchModeCombo.setSelectedIndex(1);
                    }
                } else {
                    this.matchModeCombo.setSelectedIndex(1);
                }
                this.matchModeCombo.addItemListener(this);

                // add the mode combo box to the editor layout
                this.editorLayout.addHorzPair(new JLabel(strings[0]), 0, this.matchModeCombo, 10);

                // add a stretch to the editor layout
                this.editorLayout.addStretch(10);

                // change the font size of the editor layout
                Tools_FontChanger.changeSizeOfFont(this.editorLayout, -2, null, true);
            }
            return this.editorLayout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }




    //--------------------------------------------------------------------------------------------------------
    //Worker Implementation
    
    protected void work (Ensemble trc) throws Exception
    {
    	// get the shared state of the range selector
        RefractionContext[] currentStack = TraceRangeSelector.getSharedState();
        try {
            this.ensemble = trc;
            // retrieve the parameters from the parameter tree
            String entryKeyText = this.parameters.string_get(strings[19], "");
            String entryValText = this.parameters.string_get(strings[4], "");
            boolean inclusiveMode = parameters.bool_get(strings[14], true);
            if ( !this.ensemble.dictionary().containsEntry(entryKeyText, entryValText) )
            {
                workSucceeded = false;
                errorMessage = strings[5];
                return;
            }
            
            int entryIndex = this.ensemble.dictionary().getEntryIndex(entryKeyText, entryValText);
            
            // loop through the traces in the Ensemble
            for ( int traceIndex = this.ensemble.traceCount() - 1; traceIndex >= 0; --traceIndex ) {
                // get the boolean value of the entry with the given key for the trace
                boolean entryValue = this.ensemble.trace(traceIndex).header().getBool(entryIndex);
                if ( currentStack != null )
                    break;
                // check if the trace should be kept or removed
                if ( entryValue == inclusiveMode )
                    this.ensemble.removeTrace(traceIndex);
            }
        } catch (Exception e) { ExceptionMonitor.add (e); workSucceeded = false; errorMessage = e.getMessage();};
        
        if ( RefractionContext.getCurrent() != null )
            TraceRangeSelector.setSharedState(new RefractionContext[3]);
    }
    

    
    // ---------------------------------------------------------------------------------------
    // --------------------------------- Worker - Output  ------------------------------------

    //get the number of output products (ensembles)
    public int outputCount() {
        return 1;
    }


    //check validity of output ensemble
    public boolean outputValid(int outputIndex) throws Exception {
        try {
            if (outputIndex != 0) return false;
            return (this.ensemble != null);
        } catch (Exception e) {
            try {
                throw wrapException(e);
            } catch (Exception e2) {
                throw wrapException(e2);
            }
        }
    }


    //get the output ensemble name
    public String outputName(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0) return this.strings[8];
        } catch (Exception e) {
            throw wrapException(e);
        }

        return this.strings[13];
    }


    //get the output ensemble for the given index
    @Override
    public Ensemble output(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0) return this.ensemble;
            return null;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }


    //reload the editor widget from the parameter values
    public void reloadEditorWidgetFromParams() {
        // nothing to reload
    }


    // returns the exception unchanged
    private static Exception wrapException(Exception e) {
        return e;
    }

  
}
