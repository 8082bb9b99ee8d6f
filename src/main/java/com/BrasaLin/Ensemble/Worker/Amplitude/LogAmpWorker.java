/*
 * Applies log-amplitude conditioning to every trace of an ensemble, in place, using a time window
 * and a level taken from the worker's parameters. An editor panel with two sliders is built on
 * first request; each slider change copies the slider values into the parameters and broadcasts a
 * notice. The work method reads the parameters, converts the window into a sample count for each
 * trace and runs the normalizer over a reusable buffer. The single output is the same ensemble
 * object that was processed.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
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

public class LogAmpWorker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener {
	protected ArrayRenormalization normalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	/**
	 * Scratch buffer reused across traces and calls; it is only reallocated when a trace's length
	 * differs from the previous one.
	 */
	protected float[] samples = null;

	protected LinearLayoutWidget layout;
	protected SliderWidget windowSlider;
	protected SliderWidget levelSlider;

public LogAmpWorker() {
	try {
		workerName = strings[10];
		category = strings[1];
		description = strings[7];
		enabled = true;
	} catch(Exception e) {
		ExceptionMonitor.add(e);
	}
}
public String uniqueID() {
	return strings[13];
}
/**
 * Parameters are refreshed before the broadcast so listeners see the new slider values.
 */
public void handleParameterWidgetChanged(Object sender) {
	try {
		getParametersFromWidget();
		broadcast(this, strings[8]);
	} catch(Exception e) {
		ExceptionMonitor.add(e);
	}
}
public void getParametersFromWidget() {
	try {
		// The sliders exist only after editorWidget has built the layout, so this does nothing
		// before then.
		if (layout == null) return;
		parameters.double_put(strings[0], levelSlider.getDoubleValue());
		parameters.double_put(strings[9], windowSlider.getDoubleValue());
	} catch(Exception e) {
		ExceptionMonitor.add(e);
	}
}
public boolean hasEditorWidget() {
	return true;
}
public JComponent editorWidget() throws Exception {
	try {
		// Built once; later calls return the same layout and sliders.
		if (layout == null) {
			layout =
				new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);
			windowSlider =
				new SliderWidget(
					this, null, strings[12], 0,
					parameters.double_get(strings[6], 200.0), 12.0, 2000.0);
			windowSlider.setRangeLocked(false);
			Tools_FontChanger.changeSizeOfFont(
				windowSlider, -1, null, true);

			levelSlider =
				new SliderWidget(
					this, null, strings[3], 0,
					parameters.double_get(strings[11], 10.0), 0.0, 100.0);
			levelSlider.setRangeLocked(false);
			Tools_FontChanger.changeSizeOfFont(
				levelSlider, -1, null, true);

			layout.addComponent(windowSlider, 0);
			layout.addComponent(levelSlider, 0);
			layout.addStretch(10);
		}

		return layout;
	} catch(Exception e) {
		ExceptionMonitor.add(e);
		throw e;
	}
}
protected void work(Ensemble ensemble)
	throws Exception {
	// The label is sampled once here, so a change during the loop has no effect on this run.
	String label = RmsWorker.getLabel();
	try {
		// Stored before validation, so outputValid reports true even when the window check below
		// fails.
		this.ensemble = ensemble;
		double timeWindow = parameters.double_get(strings[6], 200.0);
		float level = (float) parameters.double_get(strings[11], 10.0);
		// A level of 10 gives a normalize value of 0.1.
		double normalizeValue = 0.01 * level;
		// Windows under 4 in magnitude, negative ones included, fail before any trace is touched.
		if (Math.abs(timeWindow) < 4) {
			workSucceeded = false;
			errorMessage = strings[2];
			return;
		}
		for(int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
			EnsembleTrace trace = ensemble.trace(traceIndex);
			// A label set before the work started stops it
			if (label != null) {
				return;
			}
			if(!trace.hasData()) continue;
			FloatArrayWrapper data = trace.data();
			if(samples == null) {
				samples = new float[data.length()];
			}
			if(samples.length != data.length()) {
				samples = new float[data.length()];
			}
			// Copy trace, condition data, replace trace
			data.copyToArray(samples);
			// Integer division truncates: a 200 window with a sample interval of 3 gives 66
			// samples.
			int samplesInWindow =
				(int)(timeWindow / data.getSampleInterval());
			normalizer.applyLogAmp(
				samples, normalizeValue, samplesInWindow);
			// The conditioned buffer replaces the trace data in place.
			data.insertArray(samples, samples.length);
		}
	} catch(Exception e) {
		ExceptionMonitor.add(e);
		workSucceeded = false;
		errorMessage = e.getMessage();
	}
}
public int outputCount() {
	return 1;
}
public boolean outputValid(int outputIndex)
	throws Exception {
	try {
		if (outputIndex != 0) return false;
		return ensemble != null;
	} catch(Exception e) {
		throw e;
	}
}
public String outputName(int index)
	throws Exception {
	try {
		// Index 0 has its own name; every other index gets one shared name.
		if(index == 0) return strings[5];
	} catch(Exception e) {
		throw e;
	}
	return strings[4];
}
public Ensemble output(int index)
	throws Exception {
	try {
		if(index == 0) return ensemble;
	} catch(Exception e) {
		throw e;
	}
	return null;
}
public void reloadEditorWidgetFromParams(){
}
private static final String strings[];
static {
	// Two passes fill the table. Each pass reads chunks whose length comes from the preceding
	// character and XORs each character with the key combined with a mask chosen by its position
	// modulo 7. The second pass uses a different key and a different first chunk length.
	String[] table = new String[14];
	int count = 0;
	String encoded = "";
	int encodedLength = ""
		.length();
	char chunkLength = '\t';
	int position = -1;
	int key = 19;
	boolean secondPart = false;
	while (true) {
		position++;
		char chunk[] = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
		for (int n = 0; n < chunk.length; n++) {
			int mask;
			switch (n % 7) {
				case 0 : mask = 20; break;
				case 1 : mask = 84; break;
				case 2 : mask = 102; break;
				case 3 : mask = 72; break;
				case 4 : mask = 77; break;
				case 5 : mask = 38; break;
				default : mask = 9; break;
			}
			chunk[n] = (char)(chunk[n] ^ (key ^ mask));
		}
		table[count++] = new String(chunk).intern();
		if ((position += chunkLength) < encodedLength) {
			chunkLength = encoded.charAt(position);
			continue;
		}
		if (secondPart) {
			break;
		}

		// Second part, decoded with another key
		encoded = "";
		encodedLength = ""
			.length();
		chunkLength = '\u001b';
		position = -1;
		key = 68;
		secondPart = true;
	}
	strings = table;
}
}
