/*
 * Runs a bandpass filter over the samples of every trace in an ensemble, rewriting each trace in
 * place, and offers a Swing editor for its settings. The editor's two sliders and sample-count
 * field feed applyParameters, which stores the values in the inherited parameters map and can
 * broadcast the change. work reads parameters back, configures the shared filter, then copies each
 * trace into a reusable buffer, filters it and writes it back. The processed ensemble is kept and
 * served as the only output, at index 0. editorWidget must run before applyParameters, because it
 * creates the widgets that method reads.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterParams;
import com.BrasaLin.Math.Filter.BandpassFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    
    /**
     * One filter and one FilterParams live for the worker's lifetime; work updates them on every
     * call before any trace is filtered.
     */
    protected BandpassFilter filter = new BandpassFilter();
    protected FilterParams filterParams = new FilterParams();

    protected Ensemble ensemble = null;
    
    /**
     * Scratch array reused across traces and calls; it is replaced only when a trace's length
     * differs, so traces of 1000 then 1500 samples allocate twice.
     */
    protected float[] buffer = null;
    
    protected LinearLayoutWidget layout;
    
    protected SliderWidget frequencySlider;
    protected SliderWidget orderSlider;
    protected JTextField sampleCountField;

    /**
     * Filled once at class load by the static block; every name, label and parameter key below is
     * an index into it.
     */
    private static final String[] STRINGS;

    // Decodes the worker's string table from two encoded blocks.
    static {
        String[] strings = new String[16];
        int count = decodeBlock("", 7, 14, strings, 0);
        decodeBlock("", 6, 33, strings, count);
        STRINGS = strings;
    }

    /**
     * The first entry has firstLength chars. After each entry, the char at that position gives the
     * next entry's length, and the pos++ at loop start skips it. Each char is XORed with key ^
     * mask(j), where j restarts at 0 for every entry. The returned count lets the second block
     * append after the first.
     */
    private static int decodeBlock(String block, int firstLength, int key, String[] out, int count) {
        int length = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, Math.min(pos + length, block.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= block.length()) {
                return count;
            }
            length = block.charAt(pos);
        }
    }

    /**
     * Gives the per-char mask, repeating every 7 positions within an entry.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 56;
            case 1:
                return 7;
            case 2:
                return 59;
            case 3:
                return 58;
            case 4:
                return 27;
            case 5:
                return 45;
            default:
                return 24;
        }
    }

	/**
	 * Failures are only logged, so the worker is still constructed, possibly without names or a
	 * configured filter.
	 */
	public FilterWorker() { 

		try {
			
			// WORKER ==========================================================================================
		
			workerName = STRINGS[7];
			category = STRINGS[9];
			description = STRINGS[10];

		    filter.setParams(filterParams);
		    
		    enabled = true;
		    
    	} catch (Exception ex) {
            
    		ExceptionMonitor.add(ex);		
   		}
	}
    
    @Override
	public String uniqueID() {
		// MUST BE UNIQUE
		return STRINGS[15];
    }
	
    /**
     * Any slider change re-reads all three widget values and broadcasts, not just the widget that
     * moved.
     */
    public void handleParameterWidgetChanged(Object widget) {
    	
		try {

    		applyParameters(true);
    		
    	} catch (Exception ex) {
            
    		ExceptionMonitor.add(ex);
    	}
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
    		
   		try {

   			// Only Enter in the sample-count field applies the settings; actions from other
   			// sources are ignored.
   			if (e.getSource() == sampleCountField) {
   				applyParameters(true);
   			}
    		
    	} catch (Exception ex) {
            
    		ExceptionMonitor.add(ex);
    	}
    }
    
    /**
     * Reads all three widgets, so they must exist; if editorWidget has not built them, the call
     * fails and the exception is only logged. getParametersFromWidget passes false to store the
     * values without broadcasting.
     */
    protected void applyParameters(boolean broadcastChange) {
    	
		try {
    		
    		int sampleCount = Tools_Widget.extractInteger(sampleCountField, 41, 11, 121);
    		
    		parameters.int_put(STRINGS[14], sampleCount);
    		parameters.double_put(STRINGS[2], frequencySlider.getDoubleValue());
    		parameters.double_put(STRINGS[3], orderSlider.getDoubleValue());
    		if (broadcastChange) broadcast(this, STRINGS[12]);
   		
    	} catch (Exception ex) {
            
    		ExceptionMonitor.add(ex);
   		}
    }
    
    @Override
    public void getParametersFromWidget() {

    	try {

    		// Skips the update when no editor has been built, which keeps applyParameters from
    		// touching absent widgets.
    		if (layout == null) return;
    		
    		applyParameters(false);
    	
    	} catch (Exception ex) {
            
    		ExceptionMonitor.add(ex);
   		}
    }

	@Override
	public boolean hasEditorWidget() {
		// Implementer should return TRUE if worker implements a UI
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception {
		
		try {
			
			// Built lazily once; later calls return the same layout without reloading values from
			// parameters.
			if (layout == null) {
				
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// Starts at the stored value or 60.0, on a 1.0 to 120.0 scale; the order slider
				// below defaults to 2.0 on 1.0 to 20.0.
				frequencySlider = new SliderWidget(this, null, STRINGS[11], 0, parameters.double_get(STRINGS[2], 60.0), 1.0, 120.0);
				frequencySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(frequencySlider, -1, null, true);
			    layout.addComponent(frequencySlider, 0);
				
				orderSlider = new SliderWidget(this, null, STRINGS[6], 0, parameters.double_get(STRINGS[3], 2.0), 1.0, 20.0);
				orderSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(orderSlider, -1, null, true);
			    layout.addComponent(orderSlider, 0);
			    
			    GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				
			    // Falls back to 41 when no sample count is stored yet.
			    int sampleCount = parameters.int_get(STRINGS[14], 41);
				sampleCountField = new JTextField(Integer.toString(sampleCount)); 
				sampleCountField.addActionListener(this);
				grid.addSimple(0, new JLabel(STRINGS[8]), sampleCountField);
			    
				layout.addStretch(10);
			}
			
			return layout;
		
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);

			// re-throw
			throw ex; 
    	}
	}
    
	protected void work(Ensemble ensembleIn) throws Exception {
		
		// Read once before the loop, so a false value stops filtering at the first trace and
		// leaves the ensemble unchanged.
		boolean enabled = FilterState.isEnabled();

		try {

			// Stored before filtering, so outputValid and output still serve the ensemble if an
			// exception aborts the loop.
			ensemble = ensembleIn; 
			
			// PARAMETERS =======================================================================================
			
			int sampleCount = parameters.int_get(STRINGS[5], 41);
			double frequency = parameters.double_get(STRINGS[1], 60.0);
			double order = parameters.double_get(STRINGS[13], 2.0);
		
	        filterParams.setFrequency((float)frequency);
	        filterParams.setOrder((float)order);
	        filter.setSampleCount(sampleCount);

			// ALGORITHM ======================================================================================

			for (int i = 0; i < ensembleIn.traceCount(); ++i) {
				
				EnsembleTrace trace = ensembleIn.trace(i);

				if (!enabled) break;
			
				// Traces without data are left untouched.
				if (!trace.hasData()) continue;
				
				// Wrapper
				FloatArrayWrapper dataWrapper = trace.data();
					
				// Allocates on first use; the next line resizes when this trace's length differs
				// from the last one.
				if (buffer == null) buffer = new float[dataWrapper.length()];
				
				if (buffer.length != dataWrapper.length()) buffer = new float[dataWrapper.length()];
					
				// Amplitudes
				dataWrapper.copyToArray(buffer);
		        
		        // Configure
		        filter.setSampleInterval(dataWrapper.getSampleInterval());
		        
		        // Filter
		        filter.apply(buffer, buffer.length);

				// Insert
				dataWrapper.insertArray(buffer, buffer.length);
			}

		} catch (Exception ex) {

			// Errors do not propagate; the base class sees them through workSucceeded and
			// errorMessage.
			ExceptionMonitor.add(ex);

			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}
    
	public int outputCount() { 
		// Implementer must return count outputs.
		return 1; 
	}

	public boolean outputValid(int index) throws Exception { 
		// Implementer must return if output is finished and ready to be output (pulled).
		// If output is NOT finished but should be gathered so child workers can use it while 
		// parent worker continues accept and compute data, then return TRUE.
		try {
    		
			// Index 0 is the only output, and it is ready once work has stored an ensemble.
			if (index != 0) return false;
			
			return ensemble != null;
	
		} catch (Exception ex) {
	
			try {
				
				throw ex; 
				
			} catch (Exception ex2) {
			         
				throw ex2; 
			}
		}   
	}
	
	public String outputName(int index) throws Exception {
		// Implementer must return a NAME of the INDEXED output.
		try { 
			// Any non-zero index gets the second name, even though only one output exists.
			return (index == 0) ? STRINGS[0] : STRINGS[4];
			
		} catch (Exception ex) {
			throw ex;
		}
	}

	@Override
	public Ensemble output(int index) throws Exception {
		// Implementer must return the INDEXED output.
		try {
    		
			return (index == 0) ? ensemble : null;
    		
    	} catch (Exception ex) {
			throw ex;    		
    	}
	}

	/**
	 * Empty, so the widgets keep their values until they are edited.
	 */
	public void reloadEditorWidgetFromParams() {
	}
}
