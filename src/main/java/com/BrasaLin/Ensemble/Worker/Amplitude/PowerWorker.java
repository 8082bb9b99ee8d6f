/*
 * Raises the magnitude of each sample of each trace that has data to an exponent while keeping the
 * sample's sign, and writes the results back into the input ensemble. The exponent is read from
 * the parameter tree. A single slider, in an editor widget built once on demand, edits it, and
 * each slider change is copied into the parameters and broadcast. work keeps the input ensemble,
 * which the single output then returns. All labels and keys come from a string table built in the
 * static initializer.
 */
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

public class PowerWorker extends EnsembleWorker_Base implements IParameterWidgetListener  {
	
	/**
	 * Last ensemble passed to work; while it is null, outputValid returns false and output returns
	 * null.
	 */
	protected Ensemble ensemble = null; 
	/**
	 * Scratch copy of one trace's samples, reused across traces and reallocated only when a trace
	 * length differs from its own.
	 */
	protected float buffer[] = null;
	
	//Encoded string table
	private static final String[] STRINGS;
	
	static {
		String[] table = new String[9];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		// Starting chunk length and key for the first blob; each later chunk length is read from
		// the character after the preceding chunk.
		int chunkLength = 8;
		int key = 5;
		boolean lastBlob = false;
		int pos = -1;
		
		while (true) {
			pos++;
			// The end index is clamped to the blob length so a short final chunk is still read.
			table[count++] = decode(blob.substring(pos, Math.min(pos + chunkLength, blob.length())), key);
			pos += chunkLength;
			
			if (pos < blobLength) { chunkLength = blob.charAt(pos); continue; }
			if (lastBlob) { break; }
			
			// Second and last pass with a new blob, chunk length and key; the loop exits when this
			// blob is used up.
			lastBlob = true;
			blob = "";
			blobLength = blob.length();
			chunkLength = 37;
			key = 30;
			pos = -1;
		}
		
		STRINGS = table;
	}
	
	//Decodes one entry of the string table
	private static String decode(String chunk, int key) {
		
		// Uses the same XOR scheme as AgcWorker with its own seven masks; the position mask
		// repeats every 7 characters, and applying it twice restores the input.
		char[] chars = chunk.toCharArray();
		
		for (int i = 0 ; i < chars.length ; i++) {
			
			int mask;
			switch (i % 7) {
				case 0: mask = 122; break;
				case 1: mask = 31; break;
				case 2: mask = 24; break;
				case 3: mask = 70; break;
				case 4: mask = 75; break;
				case 5: mask = 82; break;
				default: mask = 51; break;
			}
			
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		
		return new String(chars).intern();
	}
	
	//Default constructor
	public PowerWorker() { 
		
		super(); 
		
		try {
			// Name, category and description come from fixed table slots.
			workerName = STRINGS[3];
			category = STRINGS[7];
			description = STRINGS[4];
			enabled = true;
		}catch (Exception e) { ExceptionMonitor.add(e); }
	}; 

	//Returns the unique ID of this worker
	@Override
	public String uniqueID() { return STRINGS[5]; }
	
	//Sets power exponent
	public void setExponent(double exponent) {
		
		try {
			
			// Exponents below 0.1 are raised to 0.1, so this setter never stores a zero or
			// negative exponent.
			exponent = Math.max(0.1,exponent);
			
			parameters.double_put(STRINGS[6],exponent);

		}catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//Called when a parameter in the widget has changed
	public void handleParameterWidgetChanged(Object source) {   
		
		try {
			
			// Widget state is copied into the parameters before the broadcast so that listeners
			// read the new value.
			getParametersFromWidget();
			broadcast(this,STRINGS[0]);

		}catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//Returns true if the worker has a configuration widget.
	@Override
	public boolean hasEditorWidget() { return true; }
	
	protected LinearLayoutWidget layout;
	protected SliderWidget exponentSlider;
	
	//Returns a JComponent that can be used to configure the worker.
	@Override
	public JComponent editorWidget() throws Exception {
		
		try {
			// The widget tree is built on the first call only, and the cached instance is returned
			// afterwards.
			if (layout == null) {
				
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				
				// The slider spans 0.1 to 10 with its range locked, starting from the stored
				// exponent or 1.0.
				exponentSlider = new SliderWidget(this,null,STRINGS[6],0,parameters.double_get(STRINGS[6], 1.0),0.1,10.0);
				exponentSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(exponentSlider,-1,null,true);				

				layout.addComponent(exponentSlider,0);
				layout.addStretch(10);
			}

			return layout; 

		}catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	

	
	//Copies the state of the parameter widgets into the parameter tree
	@Override
	public void getParametersFromWidget() { 
		try {

			// Before the editor exists the slider is null, so the parameters are left as they are.
			if (layout == null) { return; }

			parameters.double_put(STRINGS[6],exponentSlider.getDoubleValue());

		}catch (Exception e) { ExceptionMonitor.add(e); }
	}

	//Synchronize editor widget with parameters
	public void reloadEditorWidgetFromParams() {

	}

	
///////////// Work //////////
	

	
	//Does the work of the worker.
	protected void work(Ensemble input) throws Exception {

		// Captured once per call; if it is nonzero the loop returns at the first trace before
		// changing any sample.
		int flowFlag = ControlFlag.value();
		
		try {
			ensemble = input;
			
			// The default of 1.0 leaves sample values as they are, apart from float rounding.
			double exponent = parameters.double_get(STRINGS[1],1.0);
			
			for (int t = 0 ; t < input.traceCount() ; t++) {
				
				EnsembleTrace trace = input.trace(t);
				
				if (flowFlag != 0) { return; }
				
				if (!trace.hasData()) { continue; }
				
				FloatArrayWrapper data = trace.data();
				
				if (buffer == null) { buffer = new float[data.length()]; }
				if (buffer.length != data.length()) { buffer = new float[data.length()]; }
				
				data.copyToArray(buffer);
				
				for (int s = 0 ; s < buffer.length ; s++) {
					
					float temp = buffer[s];
					
					// The power is computed as exp(e * ln x) on the magnitude; -4 with exponent
					// 0.5 becomes -2, while zero and NaN fail both tests and stay as they are.
					if (temp > 0) { temp = (float) Math.exp(exponent * Math.log(temp)); }
					// This test sees the updated value, but a positive sample stays positive after
					// exp, so it is never negated here.
					if (temp < 0) { temp = 0.0f - (float) Math.exp(exponent * Math.log(-1 * temp)); }
					
					buffer[s] = temp;
				}
				
				// The powered buffer is written back into the trace data, so the input ensemble
				// carries the result.
				data.insertArray(buffer,buffer.length);
			}
			
		}catch (Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
	}
		
////////////// Outputs ///////
	
	//Returns the number of outputs of the worker
	public int outputCount() { return 1; }

	//Returns true if output n is valid
	public boolean outputValid(int index) throws Exception {
		
		try {
			// Only index 0 exists, and it becomes valid once work has stored an ensemble.
			if (index != 0) { return false; }
			
			return (ensemble != null);
			
		}catch (Exception e) { throw e; }
	}
	
	//Returns the name of output n
	public String outputName(int index) throws Exception {
		
		try {
			// Index 0 has its own label; every other index gets a second, shared label.
			if (index == 0) { return STRINGS[2]; }
		}catch (Exception e) { throw e; }

		return STRINGS[8];
	}
		
	//Returns output n
	@Override
	public Ensemble output(int index) throws Exception {
	
		try {
			// Returns the same ensemble object that was given to work.
			if (index == 0) { return ensemble; }
			return null;
		}catch (Exception e) { throw e; }
	}
}
