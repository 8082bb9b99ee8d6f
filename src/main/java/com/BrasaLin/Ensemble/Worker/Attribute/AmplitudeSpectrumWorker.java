/*
 * Computes, for every trace of an ensemble, a short-window amplitude spectrum at each sample and
 * stores the height and frequency of its peak as two supplemental arrays on that trace. work feeds
 * each trace through fftAnalysis, passes each spectrum row to plotSpectrum, and reads the peak
 * back from the shared PeakTracker field. The editor fields are built lazily by editorWidget, and
 * their changes are pushed into parameters by applyWidgetValues. A static tag shared by all
 * instances acts as a run signal: once it is null, work, plotSpectrum and the inner loops stop
 * early.
 */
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
import com.BrasaLin.Math.PeakTracker;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AmplitudeSpectrumWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener
{
	public AmplitudeSpectrumWorker()
	{
		try
		{
			// Display strings come from the table filled by the static block, so that block must
			// have run first. A failure here is logged and not thrown, which leaves the worker
			// constructed.
			workerName = strings[4];
			description = strings[13];
			category = strings[18];
			enabled = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[7];
	}


  	/**
  	 * Both editing paths, parameter widget changes and Enter in a text field, end in the same
  	 * applyWidgetValues call.
  	 */
  	public void handleParameterWidgetChanged(Object sender)
 	{
 		try
 		{
 			applyWidgetValues();
 		}
 		catch (Exception ex)
 		{
 			ExceptionMonitor.add(ex);
 		}
 	}


	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			applyWidgetValues();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	protected void applyWidgetValues()
	{
		try
		{
			// Each high cutoff is read after its low cutoff because lowCut + 1 is passed as its
			// bound. For example, a low value of 35 gives 36 for the matching high value.
			float lowCut1 = (float)Tools_Widget.extractDouble(lowCutoff1, 35, 0, 120);
			float highCut1 = (float)Tools_Widget.extractDouble(highCutoff1, 80, lowCut1 + 1, 240);
			float lowCut2 = (float)Tools_Widget.extractDouble(lowCutoff2, 0, 0, 120);
			float highCut2 = (float)Tools_Widget.extractDouble(highCutoff2, 25, lowCut2 + 1, 240);
			float winSize = (float)Tools_Widget.extractDouble(windowSize, 64, 10, 1020);
			float smoothing = (float)Tools_Widget.extractDouble(smoothingWidget, 12, 4, 100);

			// All six values are stored before the broadcast, so listeners see a complete set.
			parameters.double_put(strings[2], winSize);
			parameters.double_put(strings[5], smoothing);
			parameters.double_put(strings[17], lowCut1);
			parameters.double_put(strings[28], highCut1);
			parameters.double_put(strings[30], lowCut2);
			parameters.double_put(strings[16], highCut2);

			broadcast(this, strings[23]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Until editorWidget has built the fields there is nothing to read, so stored
			// parameters stay unchanged.
			if (layoutWidget == null)
				return;

			applyWidgetValues();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	public void reloadEditorWidgetFromParams()
	{
	}

 	@Override
 	public boolean hasEditorWidget()
 	{
 		return true;
 	}


 	@Override
 	public JComponent editorWidget()
 		throws Exception
 	{
 		String tag = getCurrentTag();
		LinearLayoutWidget widget;

		try
		{
			// The panel and its fields are built once and then reused. Later calls return the same
			// component without reloading it from parameters.
			if (layoutWidget == null)
			{
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				float winSize = (float)parameters.double_get(strings[2], 64);
				float smoothing = (float)parameters.double_get(strings[5], 12);
				float lowCut1 = (float)parameters.double_get(strings[17], 35);
				float highCut1 = (float)parameters.double_get(strings[28], 80);
				float lowCut2 = (float)parameters.double_get(strings[30], 5);
				float highCut2 = (float)parameters.double_get(strings[16], 25);

				windowSize = new JTextField(Float.toString(winSize));
				smoothingWidget = new JTextField(Float.toString(smoothing));
				lowCutoff1 = new JTextField(Float.toString(lowCut1));
				highCutoff1 = new JTextField(Float.toString(highCut1));
				lowCutoff2 = new JTextField(Float.toString(lowCut2));
				highCutoff2 = new JTextField(Float.toString(highCut2));

				windowSize.addActionListener(this);
				smoothingWidget.addActionListener(this);
				lowCutoff1.addActionListener(this);
				highCutoff1.addActionListener(this);
				lowCutoff2.addActionListener(this);
				highCutoff2.addActionListener(this);

				// The fields are laid out in three grid sections: window and smoothing, then each
				// cutoff pair.
				GridLayoutWidget gridLayout = layoutWidget.createGridLayoutWidget(3, strings[0], 0);

				gridLayout.addSimple(1, new JLabel(strings[6]), windowSize);
				gridLayout.addSimple(2, new JLabel(strings[8]), smoothingWidget);

				gridLayout = layoutWidget.createGridLayoutWidget(3, strings[25], 0);

				gridLayout.addSimple(1, new JLabel(strings[19]), lowCutoff1);
				gridLayout.addSimple(2, new JLabel(strings[12]), highCutoff1);

				gridLayout = layoutWidget.createGridLayoutWidget(3, strings[29], 0);

				gridLayout.addSimple(3, new JLabel(strings[14]), lowCutoff2);
				gridLayout.addSimple(4, new JLabel(strings[24]), highCutoff2);

				layoutWidget.addStretch(10);
			}

			widget = layoutWidget;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
 			throw ex;
		}

		// This runs after a successful build only, because the catch above rethrows.
		if (RefractionSession.getFlags() != null)
			setCurrentTag("");

		return widget;
 	}


	protected void plotSpectrum(float[] spectrumAmp, float freqInterval, float lowCutoff, float highCutoff, boolean logScale)
	{
		String tag = getCurrentTag();

		try
		{
			// Cutoffs are rounded to the nearest bin. With freqInterval 2, a lowCutoff of 35 gives
			// bin 18 and a highCutoff of 80 gives bin 40.
			int lowIdx = (int)(0.5 + lowCutoff / freqInterval);
			int highIdx = (int)(0.5 + highCutoff / freqInterval);

			lowIdx = Math.max(0, lowIdx);
			// The upper bin is capped at half the row length. For a 64-value row that is 32, and
			// the loop includes it.
			highIdx = Math.min(highIdx, spectrumAmp.length / 2);

			plot.clear();

			for (int i = lowIdx; i <= highIdx; i++)
			{
				float v = spectrumAmp[i];

				// A null tag returns at once, leaving any points already added and skipping
				// computePeak.
				if (tag == null)
					return;

				if (logScale)
				{
					// Log scale stores log10 of each amplitude. Zero becomes negative infinity and
					// negatives become NaN.
					v = (float)Math.log10(v);
				}

				plot.addPoint(freqInterval * i, v);

				if (tag == null)
					break;
			}

			// The peak is computed only after all points of the band are added, so the peakValue
			// and peakPosition fields read by work belong to this row.
			plot.computePeak();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	protected float[] ensureBufferSize(int s, float[] buffer)
	{
		try
		{
			// The size is raised to at least 10, so s = 5 gives a 10-element array. A buffer is
			// reused only when its length matches exactly; otherwise a new zeroed array is
			// returned.
			s = Math.max(10, s);
			return (buffer == null) ? new float[s] : ((buffer.length == s) ? buffer : new float[s]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return new float[s];
		}
	}


	protected void work(Ensemble use_ensemble)
		throws Exception
	{
		String tag = getCurrentTag();

		try
		{
			// The ensemble is kept for output(0). Results are attached to its traces in place, so
			// the output is this same object.
			inputEnsemble = use_ensemble;
			parameters.int_get(strings[15], 21);
			float plotLowCutoff = (float)parameters.double_get(strings[22], 35);
			float plotHighCutoff = (float)parameters.double_get(strings[21], 80);
			float peakLowCutoff = (float)parameters.double_get(strings[9], 5);
			float peakHighCutoff = (float)parameters.double_get(strings[1], 25);
			float winSize = (float)parameters.double_get(strings[3], 64);
			float smoothingWndSize = (float)parameters.double_get(strings[10], 12);
			// These start as 10-element placeholders and are resized per trace, so index i stays
			// inside them for every sample.
			float[] f0Sampled = new float[10];
			float[] peakSampled = new float[10];

			main:
			for (int traceIdx = 0; traceIdx < use_ensemble.traceCount(); traceIdx++)
			{
				EnsembleTrace trace = use_ensemble.trace(traceIdx);

				try
				{
					// The shared tag is checked before each trace, so clearing it cancels the run
					// between traces.
					if (tag == null)
						return;

					if (trace.hasData())
					{
						FloatArrayWrapper traceData = trace.data();

						f0Sampled = ensureBufferSize(traceData.length(), f0Sampled);
						peakSampled = ensureBufferSize(traceData.length(), peakSampled);

						traceBuffer = ensureBufferSize(traceData.length(), traceBuffer);
						traceData.copyToArray(traceBuffer);

						// The order of calls matters: trace data and its start and interval go in
						// first, then resampling, then the windowed spectra that fftAmp returns.
						fftAnalysis.insertTraceData(traceBuffer, traceData.getFirstSampleCoord_WithShifts(), traceData.getSampleInterval());
						fftAnalysis.computeResampledTrace();
						fftAnalysis.computeAllData(winSize, smoothingWndSize, true);

						float[][] fftAmp = fftAnalysis.fftAmp();

						// Row i of fftAmp is treated as the spectrum at sample i. Its peak inside
						// the plot band gives that sample's peak height and frequency.
						for (int i = 0; i < traceData.length(); i++)
						{
							plotSpectrum(fftAmp[i], fftAnalysis.frequencyIncrement(), plotLowCutoff, plotHighCutoff, false);

							peakSampled[i] = (float)plot.peakValue;
							f0Sampled[i] = (float)plot.peakPosition;

							// A null tag leaves both loops at once, skipping the supplemental
							// writes for this trace. A non-null tag moves on to the next sample.
							if (tag == null)
							{
								break main;
							}
							if (tag != null)
							{
								continue;
							}

							RefractionSession.setFlags(new int[5]);
							break;
						}

						// Both results reuse the trace's sample interval and shifted start
						// coordinate, so they line up with the trace samples.
						float s = traceData.getSampleInterval();
						float f0 = traceData.getFirstSampleCoord_WithShifts();

						trace.putSupplementalData(strings[11], f0Sampled, s, f0);
						trace.putSupplementalData(strings[26], peakSampled, s, f0);
					}
				}
				catch (Exception ex)
				{
					// wrapException returns the same exception, so a failure in one trace reaches
					// the outer catch and ends the whole run.
					throw wrapException(ex);
				}

				if (tag == null)
					break;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Failures are reported through workSucceeded and errorMessage instead of being thrown
			// to the caller.
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}


	public boolean outputValid(int index)
		throws Exception
	{
		try
		{
			if (index != 0)
			return false;

			// Output 0 counts as valid only after work has stored an ensemble.
			return inputEnsemble != null;
		}
		catch (Exception ex)
		{
			throw wrapException(ex);
		}
	}


	public String outputName(int index)
		throws Exception
	{
		try
		{
			// Index 0 gets the output name, and any other index gets a second string.
			return (index == 0) ? strings[20] : strings[27];
		}
		catch (Exception ex)
		{
			throw wrapException(ex);
		}
	}


	@Override
	public Ensemble output(int index)
		throws Exception
	{
		try
		{
			return (index == 0) ? inputEnsemble : null;
		}
		catch (Exception ex)
		{
			throw wrapException(ex);
		}
	}


	protected FFT_ShortWindowAnalysis fftAnalysis = new FFT_ShortWindowAnalysis();
	protected Ensemble inputEnsemble = null;
	protected float[] traceBuffer = null;
 	protected LinearLayoutWidget layoutWidget;
	protected JTextField windowSize;
	protected JTextField smoothingWidget;
	protected JTextField lowCutoff1;
	protected JTextField highCutoff1;
	protected JTextField lowCutoff2;
	protected JTextField highCutoff2;
	protected PeakTracker plot = new PeakTracker();
	/**
	 * The tag is static, so setting or clearing it affects every instance. The static block sets
	 * it to an empty string, so a run can start without any setup.
	 */
	private static String currentTag;

	public static void setCurrentTag(String tag)
	{
		currentTag = tag;
	}

	public static String getCurrentTag()
	{
		return currentTag;
	}

	/**
	 * The exception is passed through unchanged, which keeps its type and message.
	 */
	private static Exception wrapException(Exception ex)
	{
		return ex;
	}

	private static final String[] strings;

	// Decodes the packed string table.
	static
	{
		// The table holds 31 entries, filled in order by count across two passes over packed text.
		String[] decoded = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Each chunk is preceded by a character that gives its length. After each chunk the next
		// length is read at the advanced position.
		char chunkLength = '\u0011';
		int pos = -1;
		setCurrentTag("");

		outer:
		while (true)
		{
			// The first pass uses key 102 and the second pass uses key 54. mode starts at -1 to
			// mark the first pass and becomes 0 for the second, and the second pass is the one
			// that publishes the table and leaves.
			int key = 102;
			pos++;
			String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
			int mode = -1;

			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int idx = 0;

				while (true)
				{
					if (charCount <= idx)
					{
						String result = new String(chars).intern();

						switch (mode)
						{
							case 0:
								decoded[count++] = result;

								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									break;
								}

								strings = decoded;
								break outer;
							default:
								decoded[count++] = result;

								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									continue outer;
								}

								packed = "";
								packedLength = "".length();
								chunkLength = '\u0014';
								pos = -1;
								break;
						}

						key = 54;
						pos++;
						chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
						mode = 0;
						break;
					}

					char localChar = chars[idx];
					int localVal;

					// The per-character value repeats with a cycle of seven positions within each
					// chunk.
					switch (idx % 7)
					{
						case 0:
							localVal = 46;
							break;
						case 1:
							localVal = 67;
							break;
						case 2:
							localVal = 51;
							break;
						case 3:
							localVal = 13;
							break;
						case 4:
							localVal = 115;
							break;
						case 5:
							localVal = 24;
							break;
						default:
							localVal = 10;
					}

					// Each character is XORed with the pass key combined with its position value.
					chars[idx] = (char)(localChar ^ (key ^ localVal));
					idx++;
				}
			}
		}
	}
}
