package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.PointFit;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpectrumWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener {

	// variables
	protected FFT_ShortWindowAnalysis fft = new FFT_ShortWindowAnalysis();
	protected Ensemble inputEnsemble = null;
	protected float[] sampleBuffer = null;

	// parameter widget
	protected LinearLayoutWidget widgetLayout;
	protected JTextField blockSizeField;
	protected JTextField overlapField;
	protected JTextField minFreqField;
	protected JTextField maxFreqField;
	protected JTextField minTimeField;
	protected JTextField maxTimeField;

	// plotting
	protected PointFit plotter = new PointFit();

	// constructor
	public SpectrumWorker() {
		try {
			String[] localStrings = strings;
			displayName = localStrings[6];
			description = localStrings[5];
			helpText = localStrings[7];
			configurable = true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// unique ID
	@Override
	public String uniqueID() {
		return strings[0];
	}

	@Override
	public void handleParameterWidgetChanged(Object sender) {
		try {
			updateParamsFromWidgets();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			updateParamsFromWidgets();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	protected void updateParamsFromWidgets()
	{
		try {
			float minFreq = (float) Tools_Widget.extractDouble(minFreqField, 35.0, 0.0, 120.0);
			float maxFreq = (float) Tools_Widget.extractDouble(maxFreqField, 80.0, minFreq + 1.0f, 240.0);
			float minTime = (float) Tools_Widget.extractDouble(minTimeField, 0.0, 0.0, 120.0);
			float maxTime = (float) Tools_Widget.extractDouble(maxTimeField, 25.0, minTime + 1.0f, 240.0);
			float blockSize = (float) Tools_Widget.extractDouble(blockSizeField, 64.0, 10.0, 1020.0);
			float overlap = (float) Tools_Widget.extractDouble(overlapField, 12.0, 4.0, 100.0);

			params.double_put(strings[10], blockSize);
			params.double_put(strings[29], overlap);
			params.double_put(strings[3], minFreq);
			params.double_put(strings[15], maxFreq);
			params.double_put(strings[20], minTime);
			params.double_put(strings[4], maxTime);

			broadcast(this, strings[1]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	// input from widget if there is one
	public void getParametersFromWidget() {
		try {
			if (widgetLayout == null)
				return;
			updateParamsFromWidgets();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	// editor widget
	public boolean hasEditorWidget() {
		return true;
	}


	// editor widget
	public JComponent editorWidget() throws Exception {
		getSharedHandles();
		LinearLayoutWidget widget;
		try {
			if (widgetLayout == null) {
				// create widget
				widgetLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// get values
				float blockSize = (float) params.double_get(strings[25], 64.0);
				float overlap = (float) params.double_get(strings[30], 12.0);
				float minFreq = (float) params.double_get(strings[18], 35.0);
				float maxFreq = (float) params.double_get(strings[11], 80.0);
				float minTime = (float) params.double_get(strings[24], 5.0);
				float maxTime = (float) params.double_get(strings[27], 25.0);

				// create components
				blockSizeField = new JTextField(Float.toString(blockSize));
				overlapField = new JTextField(Float.toString(overlap));
				minFreqField = new JTextField(Float.toString(minFreq));
				maxFreqField = new JTextField(Float.toString(maxFreq));
				minTimeField = new JTextField(Float.toString(minTime));
				maxTimeField = new JTextField(Float.toString(maxTime));

				// listen to them
				blockSizeField.addActionListener(this);
				overlapField.addActionListener(this);
				minFreqField.addActionListener(this);
				maxFreqField.addActionListener(this);
				minTimeField.addActionListener(this);
				maxTimeField.addActionListener(this);

				GridLayoutWidget s;

				s = widgetLayout.createGridLayoutWidget(3, strings[21], 0);
				s.addSimple(1, new JLabel(strings[28]),
					blockSizeField);
				s.addSimple(2, new JLabel(strings[13]),
					overlapField);

				s = widgetLayout.createGridLayoutWidget(3, strings[2], 0);
				s.addSimple(1, new JLabel(strings[17]),
					minFreqField);
				s.addSimple(2, new JLabel(strings[8]),
					maxFreqField);

				s = widgetLayout.createGridLayoutWidget(3, strings[16], 0);
				s.addSimple(3, new JLabel(strings[14]),
					minTimeField);
				s.addSimple(4, new JLabel(strings[19]),
					maxTimeField);

				widgetLayout.addStretch(10);
			}

			widget = widgetLayout;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		if (RefractionContext.current() != null) {
			setSharedHandles(new RefractionContext[2]);
		}
		return widget;
	}


	// reload editor widget
	public void reloadEditorWidgetFromParams() {
	}

	// plotSpectrum
	protected void plotSpectrum(
		float[] amp,
		float freqInc,
		float minF,
		float maxF,
		boolean decibels) {
		RefractionContext[] handles = getSharedHandles();
		try {
			int firstBin = (int)(0.5 + minF / freqInc);
			int lastBin = (int)(0.5 + maxF / freqInc);
			firstBin = Math.max(0, firstBin);
			lastBin = Math.min(lastBin, amp.length / 2);
	
			plotter.reset();
	
			for (int i = firstBin; i <= lastBin; i++) {
				float y = amp[i];
				if (handles != null) return;
				if (decibels)
					y = (float) Math.log10(y);
				plotter.addPoint((float) i * freqInc, y);
			}
	
			plotter.compute();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	// ensureLength
	protected float[] ensureLength(int length, float[] array) {
		try {
			length = Math.max(10, length);
	
			if (array == null) {
				return new float[length];
			}
	
			if (array.length == length) {
				return array;
			}
	
			return new float[length];
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return new float[length];
	}

	// work
	protected void work(Ensemble inputEnsemble) throws Exception {
		RefractionContext[] handles = getSharedHandles();
		try {
			this.inputEnsemble = inputEnsemble;

			params.int_get(strings[9], 21);

			float minF = (float) params.double_get(strings[18], 35.0);
			float maxF = (float) params.double_get(strings[11], 80.0);
			float minT = (float) params.double_get(strings[24], 5.0);
			float maxT = (float) params.double_get(strings[27], 25.0);
			float blockSz = (float) params.double_get(strings[25], 64.0);
			float overlap = (float) params.double_get(strings[30], 12.0);
			
			float[] primaryValues = new float[10];
			float[] secondaryValues = new float[10];
	
			for (int traceIndex = 0; traceIndex < inputEnsemble.traceCount(); traceIndex++) {
				EnsembleTrace trace = inputEnsemble.trace(traceIndex);
				if (handles != null) return;
	
				if (trace.hasData()) {
					FloatArrayWrapper indata = trace.data();
	
					primaryValues = ensureLength(indata.length(), primaryValues);
					secondaryValues = ensureLength(indata.length(), secondaryValues);
	
					sampleBuffer = ensureLength(indata.length(), sampleBuffer);
					indata.copyToArray(sampleBuffer);
	
					fft.insertTraceData(sampleBuffer,
						indata.getFirstSampleCoord_WithShifts(),
						indata.getSampleInterval());
					fft.computeResampledTrace();
					fft.computeAllData(blockSz, overlap, true);
					float[][] amp = fft.fftAmp();
	
					for (int sample = 0; sample < indata.length(); sample++) {
						plotSpectrum(amp[sample], fft.frequencyIncrement(), minF, maxF, false);
						secondaryValues[sample] = (float) plotter.secondaryResult;
						primaryValues[sample] = (float) plotter.primaryResult;

						if (handles != null) return;
					}
	
					// store the results on the trace
					float sampleInterval = indata.getSampleInterval();
					float firstSampleCoord = indata.getFirstSampleCoord_WithShifts();
					trace.putSupplementalData(strings[22],
						primaryValues, sampleInterval, firstSampleCoord);
					trace.putSupplementalData(strings[23],
						secondaryValues, sampleInterval, firstSampleCoord);
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			workOk = false;
			workError = ex.getMessage();
		}
	}


	// output count
	public int outputCount() {
		return 1;
	}


	// output valid
	public boolean outputValid(int outputIndex) throws Exception
	{
		try {
			if (outputIndex != 0) return false;
			else return (inputEnsemble != null);
		}
		catch (Exception e) {
			throw passThrough(e);
		}
	}


	// output name
	public String outputName(int outputIndex) throws Exception {
		try {
			return (outputIndex == 0) ? strings[12]
				: strings[26];
		}
		catch (Exception e) {
			throw passThrough(e);
		}
	}


	// output
	public Ensemble output(int outputIndex) throws Exception {
		try {
			return (outputIndex == 0) ? inputEnsemble : null;
		}
		catch (Exception e) {
			throw passThrough(e);
		}
	}

	private static Exception passThrough(Exception e) {
		return e;
	}

	private static final String[] strings;

	private static RefractionContext[] sharedHandles;

	public static void setSharedHandles(RefractionContext[] h) {
		sharedHandles = h;
	}

	public static RefractionContext[] getSharedHandles() {
		return sharedHandles;
	}

	// decodes the string table
	static {
		String[] decoded = new String[31];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		setSharedHandles(null);
		char chunkLength = '\u001f';
		int pos = -1;
		outer:
		while (true) {
			int key = 17;
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 58;
							break;
						case 1:
							mask = 47;
							break;
						case 2:
							mask = 124;
							break;
						case 3:
							mask = 90;
							break;
						case 4:
							mask = 92;
							break;
						case 5:
							mask = 51;
							break;
						default:
							mask = 104;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				if (stage == 0) {
					decoded[count++] = value;
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
					} else {
						strings = decoded;
						break outer;
					}
				} else {
					decoded[count++] = value;
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u0005';
					pos = -1;
				}
				key = 89;
				pos++;
				chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
				stage = 0;
			}
		}
	}

}
