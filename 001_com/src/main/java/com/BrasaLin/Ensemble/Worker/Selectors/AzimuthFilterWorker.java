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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

/**
 * Worker that filters traces by azimuth angle (and zenith).
 */
public class AzimuthFilterWorker extends EnsembleWorker_Base 
implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener 
{
	// worker objects
	protected Ensemble ensemble = null;
	
	// parameter editor objects
	protected LinearLayoutWidget editorLayout ; 
    protected SliderWidget azimuthSlider;
    protected SliderWidget zenithSlider;
	
	// implementation variables
	protected AzimuthSelector azimuthSelector = new AzimuthSelector();

	// string table, decoded at class load
	private static final String[] strings;

	static {
		String[] decoded = new String[13];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = 23;
		int position = -1;
		int key = 23;
		boolean lastSource = false;
		while (true) {
			position++;
			char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:  mask = 111; break;
					case 1:  mask = 97;  break;
					case 2:  mask = 52;  break;
					case 3:  mask = 116; break;
					case 4:  mask = 99;  break;
					case 5:  mask = 26;  break;
					default: mask = 15;  break;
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
				chunkLength = 30;
				position = -1;
				key = 113;
				lastSource = true;
			}
		}
		strings = decoded;
	}


	public AzimuthFilterWorker() {
		try {
			workerTitle       = strings[5];
			workerGroup       = strings[3];
			workerDescription = strings[10];
			available         = true;
		} catch (Exception e) { ExceptionMonitor.add (e); }
	}


	@Override
	public String uniqueID() {
		return strings[11];	
	}
	
	
    public void handleParameterWidgetChanged (Object sender) {
        try {
            storeParameters (true);
        } catch (Exception e) { ExceptionMonitor.add (e); }
    }
    

    
    /**
     * Retrieves the parameters from the azimuth and zenith sliders in the editor layout, 
     * and stores them in the parameter tree.
     *
     * @param broadcast A boolean flag indicating whether or not to broadcast a change message to any listeners.
     */
    protected void storeParameters (boolean broadcast) {
        try {
            // retrieve the parameter values from the sliders and update the parameter tree
            double minAzimuth = azimuthSlider.getDoubleValue();
            this.parameters.double_put (strings[2], minAzimuth);
            double maxAzimuth = zenithSlider .getDoubleValue();
            this.parameters.double_put (strings[8],  maxAzimuth);

            //broadcast change message if requested
            if (broadcast)	this.broadcast (this, this.strings[1]);
        } catch (Exception e) { ExceptionMonitor.add (e); };
    }

    
    public void handleGenericObjectListener (Object sender, Object descriptor) {   
        // nothing to do
    }
    
    //handle item state changes
    @Override
    public void itemStateChanged (ItemEvent e) {
        try {
            this.storeParameters (true);
        } catch (Exception e2) { ExceptionMonitor.add (e2); }
    }
    
    
    @Override
    public void actionPerformed (ActionEvent e) {
        try {
            this.storeParameters (true);
        } catch (Exception ex) { ExceptionMonitor.add (ex); }
    }

    
    
    
    
    
    // ================================== Worker  - Implementation  ========================================

    //store parameters from the editor widget
    @Override
    public void getParametersFromWidget() {
        try {
            if (this.editorLayout == null)
                return;
            
            // get parameters from widgets
            this.storeParameters(false);
            
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }


    //returns true to indicate that worker has editor widget
    @Override
    public boolean hasEditorWidget() {
        return true;
    }


    //returns editor widget
    @Override
    public JComponent editorWidget() throws Exception {
        
        try {
            if ( this.editorLayout == null ) {
                this.editorLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, null);

                // Retrieve the azimuth and zenith values from the parameter tree
                double minAzimuth = this.parameters.double_get (strings[12], 0.0);
                double maxAzimuth = this.parameters.double_get (strings[6], 45.0);
                
                // Create the azimuth slider and set the range to unlocked
                azimuthSlider = new SliderWidget(this, null, strings[0], 0, minAzimuth, 0.0, 360.0);
                azimuthSlider.setRangeLocked(false);

                // Create the zenith slider and set the range to locked
                zenithSlider = new SliderWidget(this, null, strings[4], 0, maxAzimuth, 0.0, 180.0);
                zenithSlider.setRangeLocked(true);

                // Add the sliders to the editor layout
                this.editorLayout.addComponent(azimuthSlider, 0);
                this.editorLayout.addComponent(zenithSlider, 0);

                // Add a stretch to the editor layout
                this.editorLayout.addStretch(10);

                // Change the font size of the editor layout
                Tools_FontChanger.changeSizeOfFont(this.editorLayout, -2, null, true);
            }
            return this.editorLayout;
        } catch (Exception e) { ExceptionMonitor.add (e); throw e; }
    }


    
    public void reloadEditorWidgetFromParams() {
        // nothing to reload
    }

    
    /**
     * Performs the azimuth and zenith filtering work for the worker.
     *
     * @param trc    The ensemble to be filtered.
     */
    protected void work (Ensemble trc) throws Exception {
        try {
            this.ensemble = trc;
            // get the range parameters from the parameter tree, convert them from degrees to radians
            double minAzimuthInDegrees = parameters.double_get(strings[12], 0.0);
            double minAzimuthInRadians = Math.PI * minAzimuthInDegrees / 180.0;

            double maxAzimuthInDegrees = parameters.double_get(strings[6], 45.0);
            double maxAzimuthInRadians = Math.PI * maxAzimuthInDegrees / 180.0;

            // set the range limits on the azimuth selector
            azimuthSelector.setLimits(minAzimuthInRadians, maxAzimuthInRadians, true);

            // Filter the ensemble with the azimuth selector
            this.ensemble.filterAzimuth(azimuthSelector);

        } catch (Exception e) { ExceptionMonitor.add (e); workSucceeded = false; errorMessage = e.getMessage();};
    }


    // ===================================== Worker - Output  ==========================================

    //return number of output products (ensemble)
    public int outputCount() {
        return 1;
    }

    
    //test validity of the output ensemble
    public boolean outputValid (int outputIndex) throws Exception {
        try {
            if (outputIndex != 0)  return false;
            return (this.ensemble != null);
        } catch (Exception result) { throw wrapException(result); }
        
    }

    
    //get the output ensemble name
    public String outputName(int outputIndex) throws Exception {
        try {
            if ( outputIndex == 0 )
                return strings[9];    
        } catch (Exception result_1) { throw wrapException(result_1); }

        return  strings[7];  
    }

    
    //get the output ensemble
    @Override
    public Ensemble output(int outputIndex) throws Exception {
        try {
            if ( outputIndex == 0 )
                return this.ensemble;
            return null;
        } catch (Exception result) { throw wrapException(result); }

    }


    // returns the exception unchanged
    private static Exception wrapException(Exception e) {
        return e;
    }

    
}
