/*
 * Applies automatic gain control to the traces of an input ensemble, using a window length in
 * samples derived from a frequency parameter and a gain value passed to
 * ArrayRenormalization.applyAGC. The editor widget is built once on demand and holds frequency and
 * gain sliders and a two-way mode choice. Widget changes are copied into the parameter tree and
 * then broadcast. work keeps a reference to the input ensemble, which the single output returns,
 * so the output is valid only after work has run. Labels and parameter keys are all read by index
 * from a string table filled in the static initializer.
 */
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
import com.BrasaLin.Windows.Shared.OptionGroupWidget;

import javax.swing.JComponent;

public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener  {
	
	/**
	 * Shared AGC engine, reused for every trace and every call of work.
	 */
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	/**
	 * Last ensemble passed to work; while it is null, outputValid returns false and output returns
	 * null.
	 */
	protected Ensemble ensemble = null; 
	/**
	 * Scratch copy of one trace's samples, kept between traces and calls and reallocated only when
	 * a trace length differs from the current buffer length.
	 */
	protected float buffer[] = null;
	
	//Encoded string table
	private static final String[] STRINGS;
	
	static {
		// The table size is fixed, so the chunks in both blobs together must not exceed this count
		// or the store below runs past the array.
		String[] table = new String[20];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		// Starting chunk length and XOR key for the first blob; after each chunk, the character
		// that follows it gives the length of the next chunk.
		int chunkLength = 9;
		int key = 87;
		boolean lastBlob = false;
		int pos = -1;
		
		while (true) {
			pos++;
			// The substring end is clamped to the blob length so that a final chunk shorter than
			// its stated length is still read.
			table[count++] = decode(blob.substring(pos, Math.min(pos + chunkLength, blob.length())), key);
			pos += chunkLength;
			
			if (pos < blobLength) { chunkLength = blob.charAt(pos); continue; }
			if (lastBlob) { break; }
			
			// Second and last pass: parsing restarts with a new blob, chunk length and key, and
			// the loop exits when that blob is used up.
			lastBlob = true;
			blob = "";
			blobLength = blob.length();
			chunkLength = 6;
			key = 45;
			pos = -1;
		}
		
		STRINGS = table;
	}
	
	//Decodes one entry of the string table
	private static String decode(String chunk, int key) {
		
		// Each character is XORed with the key combined with one of seven position masks chosen by
		// index modulo 7, so running the routine twice restores the input; the result is interned.
		char[] chars = chunk.toCharArray();
		
		for (int i = 0 ; i < chars.length ; i++) {
			
			int mask;
			switch (i % 7) {
				case 0: mask = 127; break;
				case 1: mask = 56; break;
				case 2: mask = 72; break;
				case 3: mask = 3; break;
				case 4: mask = 22; break;
				case 5: mask = 93; break;
				default: mask = 57; break;
			}
			
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		
		return new String(chars).intern();
	}
	
	//Default constructor
	public AgcWorker() { 
		
		super(); 
		
		try {
			// Name, category and description come from fixed table slots, so reordering the table
			// changes what is shown.
			workerName = STRINGS[3];
			category = STRINGS[5];
			description = STRINGS[19];
			enabled = true;
		
			// Stores starting frequency and gain values under their parameter keys.
			parameters.double_put(STRINGS[13],400.0);
			parameters.double_put(STRINGS[0],0.0);
			
			parameters.double_get(STRINGS[13],200.0);
			parameters.double_get(STRINGS[0],0.0);
			
		}catch (Exception e) { ExceptionMonitor.add(e); }
	}; 

	//Returns the unique ID of this worker
	@Override
	public String uniqueID() { return STRINGS[2]; }
	
	//Sets AGC frequency
	public void setFrequency(double frequency) {
		
		try {
			
			// Frequencies below 20 are raised to 20, so 5 is stored as 20; larger values pass
			// unchanged.
			frequency = Math.max(20,frequency);
			
			parameters.double_put(STRINGS[13],frequency);

		}catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//Called when a parameter in the widget has changed
	public void handleParameterWidgetChanged(Object source) {   
		
		try {
			
			// Widget state is copied into the parameters before the broadcast so that listeners
			// read the new values.
			getParametersFromWidget();
			broadcast(this,STRINGS[14]);

		}catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	//Returns true if the worker has a configuration widget.
	@Override
	public boolean hasEditorWidget() { return true; }
	
	//Called when the selected mode has changed.
	public void handleGenericObjectListener(Object sender,Object object) {
		
		try {
			getParametersFromWidget();
			broadcast(this,STRINGS[4]);
		}catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected LinearLayoutWidget layout;
	protected SliderWidget frequencySlider;
	protected SliderWidget gainSlider;
	protected OptionGroupWidget modeWidget;
	
	//Returns a JComponent that can be used to configure the worker.
	@Override
	public JComponent editorWidget() throws Exception {
		
		// Read once per call; if it is nonzero when the widget is first built, the mode option is
		// forced to the second entry.
		int flowFlag = ControlFlag.value();
		
		try {
			// The widget tree is built only on the first call, and the same instance is returned
			// on every later call.
			if (layout == null) {
				
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				
				// The frequency slider spans 12 to 2000 with its range lock turned off, starting
				// from the stored frequency or 200 when none is stored.
				frequencySlider = new SliderWidget(this,null,STRINGS[16],0,parameters.double_get(STRINGS[13],200),12.0,2000.0);
				frequencySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(frequencySlider,-1,null,true);				

				gainSlider = new SliderWidget(this,null,STRINGS[11],0,parameters.double_get(STRINGS[0],0.0),0.0,100.0);
				gainSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(gainSlider,-1,null,true);				

				modeWidget = new OptionGroupWidget(LinearLayoutWidget.Direction.Vertical,STRINGS[10], STRINGS[15], STRINGS[1]);

				// Mode index 0 is kept only when the stored mode is 0 and flowFlag is 0; every
				// other case selects index 1.
				if (parameters.int_get(STRINGS[8],0) == 0) {
					modeWidget.setSelectedIndex(0);
					if (flowFlag != 0) { modeWidget.setSelectedIndex(1); }
				} else { modeWidget.setSelectedIndex(1); }
				// The listener is attached after the initial selection, so that selection does not
				// reach handleGenericObjectListener through this registration.
				modeWidget.getListener().addListener(this);
				
				layout.addComponent(frequencySlider,0);
				layout.addComponent(gainSlider,0);
				layout.addComponent(modeWidget,0);
				layout.addStretch(10);
			}

			return layout; 

		}catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	

	
	//Copies the state of the parameter widgets into the parameter tree
	@Override
	public void getParametersFromWidget() { 
		try {

			// Before the editor exists the sliders are null, so nothing is copied and the
			// parameters stay as they are.
			if (layout == null) { return; }

			parameters.double_put(STRINGS[6],gainSlider.getDoubleValue());
			parameters.double_put(STRINGS[7],frequencySlider.getDoubleValue());			
			parameters.int_put(STRINGS[18],modeWidget.getSelectedIndex());

		}catch (Exception e) { ExceptionMonitor.add(e); }
	}

	//Synchronize editor widget with parameters
	public void reloadEditorWidgetFromParams() {

	}

	
///////////// Work //////////
	

	
	//Does the work of the worker.
	protected void work(Ensemble input) throws Exception {

		// Captured once per call; a nonzero value makes the loop return at the first trace before
		// any sample is changed.
		int flowFlag = ControlFlag.value();
		
		try {
			ensemble = input;
			
			double freq = parameters.double_get(STRINGS[13],200);
			float rms = (float) parameters.double_get(STRINGS[0],0.0);
			
			// A frequency with magnitude below 4 marks the run as failed and leaves every trace
			// untouched.
			if (Math.abs(freq) < 4) { workSucceeded = false; errorMessage = STRINGS[12]; return; }
			
			int rmsSource = parameters.int_get(STRINGS[8],0);
			ArrayRenormalization.AgcMethod agcMethod = ArrayRenormalization.AgcMethod.Center;
			// Mode 1 selects the Bottom AGC method; 0 and any other value use Center.
			if (rmsSource == 1) { agcMethod = ArrayRenormalization.AgcMethod.Bottom; }
			
			for (int t = 0 ; t < input.traceCount() ; t++) {
				
				EnsembleTrace trace = input.trace(t);
				
				if (flowFlag != 0) { return; }
				
				if (!trace.hasData()) { continue; }
				
				FloatArrayWrapper data = trace.data();
				
				if (buffer == null) { buffer = new float[data.length()]; }
				if (buffer.length != data.length()) { buffer = new float[data.length()]; }
				
				data.copyToArray(buffer);
				// Window length in samples is the frequency divided by the sample interval,
				// truncated; 400 with an interval of 4 gives 100, and 401 with an interval of 4
				// also gives 100.
				int size = (int) (freq/data.getSampleInterval());
				
				renormalizer.applyAGC(buffer,rms,size,agcMethod);
				// The processed buffer is written back into the trace data, so the input ensemble
				// itself carries the result.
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
			if (index == 0) { return STRINGS[9]; }
		}catch (Exception e) { throw e; }

		return STRINGS[17];
	}
		
	//Returns output n
	@Override
	public Ensemble output(int index) throws Exception {
	
		try {
			// Returns the same ensemble object that was given to work, not a copy.
			if (index == 0) { return ensemble; }
			return null;
		}catch (Exception e) { throw e; }
	}


}
