/*
 * Computes one frequency-spike value per trace of an ensemble and writes it into a new double
 * header entry on that trace, then passes the same ensemble on as its single output. work
 * registers the header key and walks the traces. For each one it copies the samples into a
 * reusable float buffer and hands that buffer to the FFT wrapper. The static workToken is cleared
 * while the string table is built and read at the start of work; a non-null value stops the loop
 * before any header value is written. Editor and listener callbacks all end in refresh, which does
 * nothing.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

//---------------------------------------------------------------------------------------------//

public class FrequencySpikeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{	
	//---------------------------------------------------------------------------------------------//
	//
	// external
	//
		
		protected FFT_1D_Wrapper fftWrapper = new FFT_1D_Wrapper(10);
		
		/**
		 * Holds the ensemble from the last work call; outputValid and output report it, and it
		 * stays null until work has run once.
		 */
		protected Ensemble ensemble = null;
		/**
		 * Scratch buffer shared across traces and across calls, replaced only when a trace's
		 * length differs from its current length.
		 */
		protected float[] traceData = null;
	
	//---------------------------------------------------------------------------------------------//
	//
	// uniqueID
	//
		
		@Override
		public String uniqueID() {		
			// The identifier and every text label are looked up by index in the decoded string
			// table.
			return str(6);		
		}	

	//---------------------------------------------------------------------------------------------//
	//
	// refresh
	//
		
		protected void refresh() {
			
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// actionPerformed					(ActionListener)
	//
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Both listener callbacks only forward to refresh, and exceptions go to
			// ExceptionMonitor rather than back to the event caller.
			try {
				refresh();
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// handleParameterWidgetChanged
	//
		
		public void handleParameterWidgetChanged(Object source) {
			try {
				refresh();
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
	
	//---------------------------------------------------------------------------------------------//
	//
	// getParametersFromWidget
	//
		
		@Override
		public void getParametersFromWidget() { 
			try {
				// Without a built editor panel there is nothing to read, so the call ends here.
				if (editorPanel == null) return;
				refresh();
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
		}

	//---------------------------------------------------------------------------------------------//
	//
	// reloadEditorWidgetFromParams
	//	
	
		public void reloadEditorWidgetFromParams() { 
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// hasEditorWidget
	//	
		
		@Override
		public boolean hasEditorWidget() { return true; }
		
	//---------------------------------------------------------------------------------------------//
	//
	// editorWidget
	//	
		
		protected LinearLayoutWidget editorPanel;

		@Override
		public JComponent editorWidget() throws Exception { 
			try {
				// Built on the first call and reused afterwards; the panel holds no controls.
				if (editorPanel == null) {
					editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
					
					
				}
			} catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
			return editorPanel;
		}

	//---------------------------------------------------------------------------------------------//
	//
	// work
	//
		
		protected void work(Ensemble ens) throws Exception
		{
			// Read once per call; a non-null token makes the loop return on its first trace,
			// leaving every header value unwritten and workSucceeded unchanged.
			String token = FrequencySpikeWorker.getWorkToken();
			
			try {
				
				ensemble = ens;
				
				EnsembleHeaderDictionary dict = ens.dictionary();
				
				// KF is the handle for the double entry that putDouble fills below, one value per
				// trace with data.
				int KF = dict.addEntry(str(4),str(5),DataType.Double);
				
				for (int t=0; t<ens.traceCount(); t++)
				{
					EnsembleTrace trace = ens.trace(t);
					
					if (token != null) return;
					
					// Traces without data get no value written for this entry.
					if (trace.hasData()) {
						
						FloatArrayWrapper V = trace.data();
						
						// The two checks allocate on first use and whenever the length changes:
						// traces of 1000 then 1200 samples allocate twice, while a run of
						// equal-length traces reuses one array.
						if (traceData == null) traceData = new float[V.length()];
						if (traceData.length != V.length()) traceData = new float[V.length()];
						
						V.copyToArray(traceData);
						
						float spike = fftWrapper.computeFrequencySpike(traceData);
						
						trace.header().putDouble(KF,spike);
					}
				}
				
			} catch (Exception ex) { ExceptionMonitor.add(ex); workSucceeded=false; errorMessage = ex.getMessage(); }
		}

	//---------------------------------------------------------------------------------------------//
	//
	// outputCount
	//		
	
		public int outputCount() {
			return 1;
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// outputValid
	//
		
		public boolean outputValid(int index) throws Exception { 
			// Only index 0 exists, and it counts as valid once work has stored an ensemble.
			if (index != 0) return false; 
			if (ensemble == null) return false;
			return true;
		}

	//---------------------------------------------------------------------------------------------//
	//
	// outputName
	//
			
			public String outputName(int index) throws Exception {
				// Any index other than 0 gets a different table entry instead of an exception.
				if (index == 0) { return str(3); } else { return str(2); }
			}		
	
	//---------------------------------------------------------------------------------------------//
	//
	// output
	//
	
		@Override
		public Ensemble output(int index) throws Exception { 
			// Hands back the ensemble given to work, now carrying the added header entry; other
			// indices give null.
			if (index == 0) return ensemble;
			return null;
		}
		
	//---------------------------------------------------------------------------------------------//
	//
	// lifeCycle
	//
	
		public FrequencySpikeWorker() {
			try {
				// These values come from the string table, which the static block fills before any
				// constructor runs.
				workerName = str(1);
				category = str(0);
				description = str(7);
				enabled = true;
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
		
		private static String str(int i){ return strings[i]; }
		private static final String[] strings;
		
		// decodes the string table
		static{
			// Fills an eight-entry table from packed text read in chunks, where the character just
			// before each chunk gives that chunk's length. Every character is XORed with key ^
			// mask, and the mask cycles with index % 7. Stage -1 reads with key 31; a second pass
			// with key 115 then reads a fresh packed string, and strings is assigned when that
			// pass runs out.
			String[] decoded = new String[8];
			int count = 0;
			String packed = "";
			int packedLength = ""
					.length();
			char chunkLength = '\u0019';
			// Clears the shared token before the table is built, so work runs its loop unless
			// setWorkToken is later given a non-null value.
			setWorkToken(null);
			int position = -1;
			outer: while (true) {
				int key = 31;
				position++;
				String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				int stage = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					for (int index = 0; index < chars.length; index++) {
						int mask;
						switch (index % 7) {
							case 0: mask = 95; break;
							case 1: mask = 61; break;
							case 2: mask = 5; break;
							case 3: mask = 77; break;
							case 4: mask = 29; break;
							case 5: mask = 95; break;
							default: mask = 51; break;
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
							strings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = ""
									.length();
							chunkLength = '"';
							position = -1;
							break;
					}
					key = 115;
					position++;
					chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
					stage = 0;
				}
			}
		}
		
		/**
		 * The token is static, so a value set here affects every instance and is also read by
		 * DcBiasWorker.
		 */
		public static void setWorkToken(String workToken) {
			FrequencySpikeWorker.workToken = workToken;
		}
		
		public static String getWorkToken() {
			return workToken;
		}
		
		private static String workToken;
		
	//---------------------------------------------------------------------------------------------//

}

//---------------------------------------------------------------------------------------------//
