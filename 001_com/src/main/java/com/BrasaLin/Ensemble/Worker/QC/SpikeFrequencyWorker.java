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
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class SpikeFrequencyWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	private static RefractionContext[] refractionCache;

	private static final String[] lookupStrings;

	public void actionPerformed(ActionEvent event) {
		try {
			applyParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public SpikeFrequencyWorker() {
		try {
			title = lookupStrings[1];
			description = lookupStrings[6];
			category = lookupStrings[3];
			configurable = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void applyParameters() {
	}

	public void handleParameterWidgetChanged(Object sender) {
		try {
			applyParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void getParametersFromWidget() {
		try {
			if (editorPanel == null) return;
			applyParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget() {
		return true;
	}

	public void reloadEditorWidgetFromParams() {
	}

	public JComponent editorWidget() throws Exception {
		try {
			if (this.editorPanel == null) {
				this.editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		return this.editorPanel;
	}

	public static RefractionContext[] getRefractionCache() {
		return refractionCache;
	}

	public static void setRefractionCache(RefractionContext[] refractionCache) {
		SpikeFrequencyWorker.refractionCache = refractionCache;
	}

	protected LinearLayoutWidget editorPanel;

	protected Ensemble inputEnsemble = null;

	protected float[] traceData = null;

	protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(10);

	protected void work(Ensemble ens) throws Exception {
		// A set refraction cache stops the trace processing.
		RefractionContext[] refractionCache = SpikeFrequencyWorker.getRefractionCache();
		try {
			inputEnsemble = ens;
			EnsembleHeaderDictionary dict = ens.dictionary();
			final int spikeFrequencyIndex = dict.addEntry(lookupStrings[0], lookupStrings[5], DataType.Double);

			for (int ensIndex = 0; ensIndex < ens.traceCount(); ensIndex++) {
				EnsembleTrace traceInfo = ens.trace(ensIndex);
				if (refractionCache != null) return;
				if (traceInfo.hasData()) {
					FloatArrayWrapper traceValues = traceInfo.data();
					if (traceData == null) {
						traceData = new float[traceValues.length()];
					}
					if (traceData.length != traceValues.length()) {
						traceData = new float[traceValues.length()];
					}
					traceValues.copyToArray(traceData);
					float spikeFreq = this.fft.computeFrequencySpike(traceData);
					traceInfo.header().putDouble(spikeFrequencyIndex, spikeFreq);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			workSucceeded = false;
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		try {
			if (index == 0) return this.inputEnsemble != null;
		} catch (Exception e) {
			throw unwrap(e);
		}
		return false;
	}

	public String outputName(int index) throws Exception {
		try {
			switch (index) {
				case 0:
					return lookupStrings[2];
				default:
					return lookupStrings[7];
			}
		} catch (Exception e) {
			throw unwrap(e);
		}
	}

	public Ensemble output(int index) throws Exception {
		try {
			switch (index) {
				case 0:
					return this.inputEnsemble;
				default:
					return null;
			}
		} catch (Exception e) {
			throw unwrap(e);
		}
	}

	public String uniqueID() {
		return lookupStrings[4];
	}

	private static Exception unwrap(Exception e) {
		return e;
	}

	// Decodes the string table used by this worker.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 102;
		boolean secondBlock = false;
		setRefractionCache(null);
		while (true) {
			position++;
			char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 65;
						break;
					default:
						mask = 93;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0019';
			position = -1;
			key = 13;
			secondBlock = true;
		}
		lookupStrings = decoded;
	}

}
