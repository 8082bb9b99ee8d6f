package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

public class AzimuthOffsetWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
	
	protected Ensemble ensemble = null;

    private static final String[] STRINGS;

    // Decodes the worker's string table from two encoded blocks.
    static {
        String[] strings = new String[8];
        int count = decodeBlock("", 7, 73, strings, 0);
        decodeBlock("", 5, 62, strings, count);
        STRINGS = strings;
    }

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

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 22;
            case 1:
                return 125;
            case 2:
                return 2;
            case 3:
                return 60;
            case 4:
                return 3;
            case 5:
                return 6;
            default:
                return 63;
        }
    }

	public AzimuthOffsetWorker() { 

		try {
			
			// WORKER ==========================================================================================
		
			workerName = STRINGS[6];
			category = STRINGS[7];
			description = STRINGS[3];
		    
		    enabled = true;
		    
    	} catch (Exception ex) {
            
    		ExceptionMonitor.add(ex);		
   		}
	}
    
    @Override
	public String uniqueID() {
		// MUST BE UNIQUE
		return STRINGS[2];
    }
	
    public void handleParameterWidgetChanged(Object widget) {

    	// Not implemented.
    }
    
    @Override
    public void getParametersFromWidget() {
    	
    	// Not implemented.
    }

	@Override
	public boolean hasEditorWidget() {
		// Implementer should return TRUE if worker implements a UI
		return false;
	}
	
	@Override
	public JComponent editorWidget() throws Exception {
		
		try {
			
			throw new Exception(STRINGS[5]);
		
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);

			// re-throw
			throw ex; 
    	}
	}
    
	protected void work(Ensemble ensembleIn) throws Exception {

		RefractionSession[] sessions = GeometryOptimizer.getSessions();

		try {
			
			ensemble = ensembleIn; 
   			
			// Calculate azimuth and offset
			boolean ok = Tools_Ensemble.computeAzimuthAndOffset(ensembleIn);
			
			if (!ok) {
			
				workSucceeded = false;
				errorMessage = STRINGS[4];
			}
			
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);

			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
		
		if (sessions == null) RefractionSession.setFlags(new int[5]);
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
			return (index == 0) ? STRINGS[0] : STRINGS[1];
			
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

	public void reloadEditorWidgetFromParams() {
	
		// Not implemented.
	}
}
