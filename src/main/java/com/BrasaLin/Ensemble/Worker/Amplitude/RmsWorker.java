package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

public class RmsWorker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener {
	protected ArrayRenormalization normalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	static private String label;

public RmsWorker() {
	try {
		workerName = strings[1];
		category = strings[2];
		description = strings[0];
		enabled = true;
	} catch(Exception e) {
		ExceptionMonitor.add(e);
	}
}
public String uniqueID() {
	return strings[3];
}
public void handleParameterWidgetChanged(Object sender) {
}
public void getParametersFromWidget() {
}
public boolean hasEditorWidget() {
	return false;
}
public JComponent editorWidget() throws Exception {
	return null;
}
protected void work(Ensemble ensemble)
	throws Exception {
	String currentLabel = getLabel();
	try {
		this.ensemble = ensemble;
		for(int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
			EnsembleTrace trace = ensemble.trace(traceIndex);
			// A label set before the work started stops it
			if (currentLabel != null) {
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
			normalizer.rms(samples);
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
	String[] table = new String[6];
	int count = 0;
	String encoded = "";
	int encodedLength = ""
		.length();
	setLabel(null);
	char chunkLength = '\t';
	int position = -1;
	int key = 95;
	boolean secondPart = false;
	while (true) {
		position++;
		char chunk[] = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
		for (int n = 0; n < chunk.length; n++) {
			int mask;
			switch (n % 7) {
				case 0 : mask = 24; break;
				case 1 : mask = 11; break;
				case 2 : mask = 3; break;
				case 3 : mask = 94; break;
				case 4 : mask = 37; break;
				case 5 : mask = 87; break;
				default : mask = 20; break;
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
		encodedLength = "".length();
		chunkLength = '\u0005';
		position = -1;
		key = 98;
		secondPart = true;
	}
	strings = table;
}
public static void setLabel(String modality) {
	label = modality;
}
public static String getLabel() {
	return label;
}
}
