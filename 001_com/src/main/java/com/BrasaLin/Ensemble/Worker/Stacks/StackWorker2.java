package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.SpikeFrequencyWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ParameterSelectorWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Stacks each trace with its neighbours inside a sliding window of traces.
 * Traces can be weighted by their noise level and by a QC header value,
 * and can optionally be aligned by cross-correlation before summation.
 */

public class StackWorker2
	extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

    SpikeFrequencyWorker qcHelper = new SpikeFrequencyWorker();
    protected ArrayRenormalization normalizer = new ArrayRenormalization();
    protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
    protected Ensemble ensemble = null;
    protected float[] buffer = null;
    
    // GUI widgets
    protected JTabbedPane editorTabs;
    protected JTextField maxLagField, minLagField;
    protected JCheckBox useLagCheckBox;
    protected JComboBox<String> filterLengthCombo;
    protected JCheckBox enabledCheckBox;
    protected JTextField windowField;
    protected JTextField noiseFractionField;
    protected JCheckBox qcCheckBox;

    // algorithm configuration
    protected float sampleStep = 4.0f;              // Sampling interval for correlation
    protected float correlationWindow = 200.0f;      // ± window for correlation search
    protected float maxShift = 60.0f;                // Maximum allowed shift
    protected boolean useLagCorrection = false;     // Flag to enable/disable lag correction
    protected float[] workSamples = new float[20];

    private static final String[] strings;

	public StackWorker2() {
		try {
			this.enabled = true;
			this.category = strings[57];
			this.title = strings[23];
			this.description = strings[38];
			this.visible = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return strings[20];
	}

	public void handleGenericObjectListener(Object source, Object parameter) {
		try {
			broadcast(this, strings[13]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleParameterWidgetChanged(Object source) {
		try {
			updateParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void getParametersFromWidget() {
		try {
			if (editorTabs == null) {
				return;
			}
			updateParameters(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget() {
		return true;
	}

	public JComponent editorWidget() throws Exception {
		try {
			if (editorTabs == null) {
				editorTabs = new JTabbedPane();
				RefractionContext rc = RefractionContext.getInstance();
				rc.refresh();

				LinearLayoutWidget widgets = LinearLayoutWidget.vert(0, null);
				ParameterSelectorWidget chooser;
				chooser = new ParameterSelectorWidget(strings[41], 0, params, this, strings[40], strings[2], strings[54], strings[37]);
				widgets.addComponent(chooser, 0);
				chooser = new ParameterSelectorWidget(strings[21], 0, params, this, strings[16], strings[9], strings[54], strings[49]);
				widgets.addComponent(chooser, 0);
				LinearLayoutWidget subWidget = widgets
						.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[3], 0);

				// get length of filter from parameter
				int len = params.int_get(strings[11], 3);

				// default selected
				int def = (len / 2) - 1;

				// combo box with filter length values
				final int maxLength = 10;
				filterLengthCombo = new JComboBox<String>();
				for (int i = 1; i < maxLength + 1; i++) {
					int value = 1 + 2 * i;
					String name = String.format(strings[50], value, i);
					filterLengthCombo.addItem(name);
				}
				filterLengthCombo.setSelectedIndex(def);
				filterLengthCombo.addItemListener(this);
				subWidget.addComponent(filterLengthCombo, 0);
				widgets.addStretch(10);
				editorTabs.addTab(strings[55], widgets);

				// qc tab
				widgets = LinearLayoutWidget.vert(0, null);
				subWidget = widgets.createLinearLayoutWidget(
						LinearLayoutWidget.Direction.Vertical, 0, strings[5], 0);

				// noiseFractionField
				double fraction = params.double_get(strings[56], 0.03);
				fraction = Math.max(0.01, fraction);
				fraction = Math.min(1.0, fraction);
				noiseFractionField = new JTextField(Double.toString(fraction));
				noiseFractionField.addActionListener(this);

				// windowField
				int v;
				v = params.int_get(strings[18], 20);
				v = Math.max(5, v);
				v = Math.min(500, v);
				windowField = new JTextField(Integer.toString(v));
				windowField.addActionListener(this);

				enabledCheckBox = new JCheckBox(strings[30]);
				enabledCheckBox.addActionListener(this);
				enabledCheckBox.setSelected(params.bool_get(strings[47], false));
				subWidget.addComponent(enabledCheckBox, 0);
				subWidget.createGapLabel(10);
				subWidget.addComponent(new JLabel(strings[17]), 0);
				subWidget.addComponent(windowField, 0);
				subWidget.createGapLabel(10);
				subWidget.addComponent(new JLabel(strings[58]), 0);
				subWidget.addComponent(noiseFractionField, 0);

				subWidget = widgets.createLinearLayoutWidget(
						LinearLayoutWidget.Direction.Vertical, 0, strings[42], 0);
				qcCheckBox = new JCheckBox(strings[45]);
				qcCheckBox.addActionListener(this);
				qcCheckBox.setSelected(params.bool_get(strings[12], false));
				subWidget.addComponent(qcCheckBox, 0);
				widgets.addStretch(10);
				editorTabs.addTab(strings[47], widgets);

				// lag tab
				double minLag = params.double_get(strings[24], 60.0);
				double maxLag = params.double_get(strings[15], 300.0);
				minLagField = new JTextField(Double.toString(minLag));
				minLagField.addActionListener(this);
				maxLagField = new JTextField(Double.toString(maxLag));
				maxLagField.addActionListener(this);

				widgets = LinearLayoutWidget.vert(0, null);
				JLabel label = new JLabel(strings[44]);
				label.setForeground(Color.red);
				label.setBorder(BorderFactory.createRaisedBevelBorder());
				widgets.addComponent(label, 0);
				useLagCheckBox = new JCheckBox(strings[0]);
				useLagCheckBox.addActionListener(this);
				useLagCheckBox.setSelected(params.bool_get(strings[22], false));
				widgets.addComponent(useLagCheckBox, 0);
				GridLayoutWidget grid = widgets.createGridLayoutWidget(3, 0);
				grid.addSimple(0, new JLabel(strings[31]), maxLagField);
				grid.addSimple(1, new JLabel(strings[32]), minLagField);
				widgets.addStretch(10);
				editorTabs.addTab(strings[43], widgets);

				// smaller font for all tabs
				Tools_FontChanger.changeSizeOfFont(editorTabs, -2, null, true);
			}
			return editorTabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void updateParameters(boolean setChanged) {
		try {
			// combo box for stack length
			int index = filterLengthCombo.getSelectedIndex();
			int value = 3 + 2 * index;
			params.int_put(strings[11], value);

			// enabled flag
			boolean flag = enabledCheckBox.isSelected();
			params.bool_put(strings[39], flag);

			// noise params
			double d = Tools_Widget.extractDouble(noiseFractionField, 0.03, 0.01, 1.0);
			params.double_put(strings[46], d);

			// validate window field
			int v;
			v = Tools_Widget.extractInteger(windowField, 20, 10, 1000);
			params.int_put(strings[27], v);

			// qccontrol flag
			flag = qcCheckBox.isSelected();
			params.bool_put(strings[19], flag);

			// lag parameters
			double minLag;
			double maxLag;
			maxLag = Tools_Widget.extractDouble(maxLagField, 300.0, 50.0, 500.0);
			params.double_put(strings[4], maxLag);
			minLag = Tools_Widget.extractDouble(minLagField, 50.0, 20.0, 500.0);
			params.double_put(strings[6], minLag);
			flag = useLagCheckBox.isSelected();
			params.bool_put(strings[7], flag);

			if (setChanged) {
				broadcast(this, strings[1]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String getColumnName() {
		try {
			String processName = params.string_get(strings[34], "");
			return strings[48] + processName;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}

	public void itemStateChanged(ItemEvent arg0) {
		try {
			updateParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			updateParameters(true);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	/**
	 * Cross-correlation for lag estimation.
	 * Returns the lag in [-maxShift, maxShift] (steps of 1) that maximizes the
	 * correlation between the two traces over the ± correlation window.
	 */
	protected float findBestLag(TraceState traceA, TraceState traceB) {
		try {
			if (!traceA.interpolator.inputValid() || !traceB.interpolator.inputValid())
				return 0.0f;

			float bestLag = 0.0f;
			float maxCorr = 0.0f;

			// Search for optimal lag within maxShift range
			for (float lag = -maxShift; lag <= maxShift; lag += 1.0f) {
				float corr = 0.0f;
				// Simple correlation computation over correlation window
				for (float t = -correlationWindow; t < correlationWindow; t += 4.0f) {
					float valA = traceA.interpolator.interpolate(t);
					float valB = traceB.interpolator.interpolate(t + lag);
					corr += valA * valB;
				}
				if (corr > maxCorr) {
					maxCorr = corr;
					bestLag = lag;
				}
			}
			return bestLag;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return 0.0f;
	}

	/**
	 * Walks the traces of the ensemble together with their cached states
	 * without changing anything.
	 */
	protected void syncTraceStates(Ensemble ensemble) {
		try {
			for (int t = 0; t < ensemble.traceCount(); t++) {
				EnsembleTrace trace = ensemble.trace(t);
				TraceState state = traceStates.get(t);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Computes noise weight and gain for every trace, applies the gain and
	 * prepares the interpolator of each usable trace.
	 */
	protected void prepareTraces(Ensemble ensemble) 
	
	{
		try {
			// optionally run the QC helper and look up its header entry
			boolean lagCorrection = params.bool_get(strings[12], false);
			int gainIndex = -9999;
			if (lagCorrection) {
				qcHelper.performWork(ensemble);
				gainIndex = ensemble.dictionary().getEntryIndex(strings[8], strings[35]);
			}

			// get parameters that the user sets
			boolean lagCorrection_KeepWeightInGain = params.bool_get(strings[47], false);
			double noiseFraction = params.double_get(strings[56], 0.03);
			noiseFraction = Math.max(0.01, noiseFraction);
			noiseFraction = Math.min(1.0, noiseFraction);
			int window = params.int_get(strings[18], 20);
			window = Math.max(5, window);
			window = Math.min(500, window);

			// size of the regularly sampled interpolation buffer
			int bufferSize = 1 + 2 * (int)(correlationWindow / sampleStep);

			// make sure there is a state per trace
			while (traceStates.size() < ensemble.traceCount()) {
				traceStates.add(new TraceState());
			}

			for (int t = 0; t < ensemble.traceCount(); t++) {
				EnsembleTrace trace = ensemble.trace(t);
				TraceState state = traceStates.get(t);
				FloatArrayWrapper data = trace.data();

				// trace info
				state.isValid = false;
				state.sampleInterval = data.getSampleInterval();
				state.firstSampleCoord = data.getFirstSampleCoord_WithShifts();

				// Don't compute weight or gain yet - we need to check trace validity first
				state.noiseLevel = 1.0f;
				state.weight = 1.0f;
				state.headerScale = 1.0f;
				state.gain = 1.0f; // default
				
				// Ensure interpolation buffer is sized correctly
				if (state.interpolated == null) {
					state.interpolated = new float[bufferSize];
				}
				if (state.interpolated.length != bufferSize) {
					state.interpolated = new float[bufferSize];
				}

				// Check length and traceOkay() before computing weights
				if (data.length() <= 10 || !trace.traceOkay()) {
					continue; // Skip this trace
				}
				
				// Trace is valid, mark it
				state.isValid = true;
				
				if (workSamples.length != data.length()) {
					workSamples = new float[data.length()];
				}
				
				data.copyToArray(workSamples);

				// Compute weight based on noise level (only for valid traces)
				state.noiseLevel = 100.0f * normalizer.computeNoiseLevel(workSamples, window);
				state.weight = 100.0f / ((float)noiseFraction + state.noiseLevel);

				if (lagCorrection) {
					float value = trace.header().getFloat(gainIndex);
					state.headerScale = 1.0f / (0.0001f + value * value);
					state.gain = state.gain * state.headerScale;
				}
				if (lagCorrection_KeepWeightInGain) 
				{
						state.gain = state.gain * state.weight;					
				}

				// Multiply all samples by gain before interpolation
				for (int i = 0; i < workSamples.length; i++) {
					workSamples[i] = workSamples[i] * state.gain;
				}
				
				// Configure interpolator with gain-adjusted trace data
				state.interpolator.prepareInput(workSamples, state.firstSampleCoord, state.sampleInterval);
				
				// Sample the interpolator on a regular grid over the correlation window
				for (int i = 0; i < bufferSize; i++) {
					float coord = -correlationWindow + (i * sampleStep);
					state.interpolated[i] = state.interpolator.interpolate(coord);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Replaces each trace by the average of the valid traces in its window,
	 * optionally shifted by the lag of best correlation.
	 */
	protected void stackTraces(Ensemble ensemble) {
		try {
			// window size parameter
			int windowSize = params.int_get(strings[26], 3);
			windowSize = windowSize / 2;
			windowSize = Math.max(1, windowSize);
			windowSize = Math.min(10, windowSize);

			// buffer for data sums
			float[] gather = new float[10];  // resized below if needed

			// stack each trace
			for (int t = 0; t < ensemble.traceCount(); t++) {
				TraceState stackTraceState = traceStates.get(t);
				FloatArrayWrapper stackTraceData = ensemble.trace(t).data();
				if (!stackTraceState.interpolator.inputValid())
					continue;

				// trace must be of good enough length to even bother with stacking
				if (stackTraceData.length() <= 10)
					continue;

				// ReSize work array if needed for gather
				if (gather.length != stackTraceData.length()) {
					gather = new float[stackTraceData.length()];
				}

				// zero out the gather buffer
				for (int s = 0; s < gather.length; s++) {
					gather[s] = 0.0f;
				}


				// Now we are going to add up the traces based on the window size
				// and they time shift based on the best fit, which is based on
				// maximum correlation.
				float baseCoord = stackTraceData.getFirstSampleCoord_WithShifts();
				float sampleInterval = stackTraceData.getSampleInterval();
				int added = 0;
				for (int i = t - windowSize; i <= t + windowSize; i++) {

				
					if (i >= 0 && i < ensemble.traceCount()) {
						TraceState windowTraceState = traceStates.get(i);
						if (!windowTraceState.isValid)
							continue; // skip invalid traces
						if (!windowTraceState.interpolator.inputValid())
							continue;
						added++;

						// Optional correlation-based time shift correction
						float timeShift = 0.0f;
						if (useLagCorrection) {
							timeShift = findBestLag(stackTraceState, windowTraceState);
						}
						
					
						// sum interpolated samples, shifted by timeShift
						float coord = baseCoord;
						for (int g = 0; g < gather.length; g++, coord += sampleInterval) {
							float windowSample = windowTraceState.interpolator.interpolate(coord + timeShift);
							gather[g] = gather[g] + windowSample;
						}
							
							
					

					}
				}

				// we only consider things if multiple traces are averaged
				if (added >= 2) {
					float scale = 1.0f / (float)added;
					for (int g = 0; g < gather.length; g++) {
						gather[g] = gather[g] * scale;
					}
				
					stackTraceData.insertArray(gather, gather.length);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Main work method - groups and sorts the ensemble, then prepares and
	 * stacks every group with at least five traces.
	 */
	protected void work(Ensemble ensemble) throws Exception {
		try {
			this.ensemble = ensemble;

			// Read configuration parameters
			int windowSize = params.int_get(strings[11], 3);
			useLagCorrection = params.bool_get(strings[22], false);
			correlationWindow = (float)params.double_get(strings[15], 300.0);
			maxShift = (float)params.double_get(strings[24], 50.0);

			String sortmode1 = params.string_get(strings[14], strings[52]);
			String sortmode2 = params.string_get(strings[28], strings[53]);
			String group1 = params.string_get(strings[29], strings[54]);
			String group2 = params.string_get(strings[36], strings[33]);

			EnsembleGroupManager groups = new EnsembleGroupManager();
			groups.setParentEnsemble(ensemble);
			groups.prepareGroupsBasedOnInteger(group1, group2);

			// process each group
			for (int g = 0; g < groups.groupList.size(); g++) {
				EnsembleGroupManager.GroupInfo groupInfo = (EnsembleGroupManager.GroupInfo) groups.groupList.get(g);
				Ensemble working = groupInfo.ensemble;
				working.sortInt(0, sortmode1, sortmode2, strings[54], strings[25]);

				// Need a minimum number of traces for meaningful stacking
				if (working.traceCount() < 5)
					continue;

				// Phase 1 - weights, gains and interpolators for all traces in this group
				prepareTraces(working);

				// Phase 2 - stack neighbouring traces
				stackTraces(working);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			workOkay = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		try {
			if (index != 0)
				return false;
			return ensemble != null;
		} catch (Exception e) {
			throw e;
		}
	}

	public String outputName(int index) throws Exception {
		try {
			if (index == 0)
				return strings[10];
		} catch (Exception e) {
			throw e;
		}
		return strings[51];
	}

	public Ensemble output(int index) throws Exception {
		try {
			if (index == 0)
				return ensemble;
		} catch (Exception e) {
			throw e;
		}
		return null;
	}

	public void reloadEditorWidgetFromParams() {
	}
	
	/**
	 * Per-trace values computed in prepareTraces().
	 */
	protected class TraceState {
		public boolean isValid;
		public float sampleInterval;
		public float firstSampleCoord;
		public float noiseLevel;
		public float weight;
		public float headerScale;
		public float gain;
		
		public CubicTraceInterpolator interpolator;  // 1D interpolation engine for smooth sampling
		public float[] interpolated;                 // interpolated values on a regular grid
		
		protected TraceState() {
			int bs = currentDepth();
			isValid = false;
			headerScale = 1.0f;
			gain = 1.0f; // default
			
			// Initialize interpolator object
			interpolator = new CubicTraceInterpolator();
			if (RefractionContext.getActive() != null) {
				setDepth(bs + 1);
			}
			
			// interpolated array will be sized in prepareTraces()
		}
	}
	
	private static int depth;

					public static void setDepth(int depth0) 	{

						StackWorker2.depth = depth0;

					}

					public static int currentDepth() {

						return depth;

					}

					public static int getDepth() {

						if (currentDepth() == 0) {

							return 122;

						}

						return 0;

					}
					
					// decodes the packed string table
					static {

						setDepth(0);

						String x_cipher = "";

						int cipher_ptr = x_cipher.length();

						int x_ptr = 0;

						String temp_str = "";

						String[] string_array = new String[59];

						int str_arr_pos = 0;

						int key = 9;

						int chunk_size = 24;

						String x_substring = x_cipher.substring(x_ptr, Math.min(x_ptr + chunk_size, x_cipher.length()));

						decode: while (true) {

							char[] char_array = x_substring.toCharArray();

							for (int i = 0; i < char_array.length; i++) {

								char c = char_array[i];

								int k;

								switch (i % 7) {

									case 0:

										k = key ^ 2;

										break;

									case 1:

										k = key ^ 20;

										break;

									case 2:

										k = key ^ 43;

										break;

									case 3:

										k = key ^ 87;

										break;

									case 4:

										k = key ^ 119;

										break;

									case 5:

										k = key ^ 29;

										break;

									default:

										k = key ^ 63;

										break;

								}

								char_array[i] = (char) (c ^ k);

							}

							temp_str = new String(char_array).intern();

							switch (key) {

								default:

									string_array[str_arr_pos++] = temp_str;

									x_ptr += chunk_size;

									if (x_ptr >= cipher_ptr) {

										x_cipher = "";

										cipher_ptr = x_cipher.length();

										chunk_size = 5;

										key = 45;

										x_ptr = -1;

									} else {

										chunk_size = x_cipher.charAt(x_ptr);

									}

									break;

								case 45:

									string_array[str_arr_pos++] = temp_str;

									x_ptr += chunk_size;

									if (x_ptr >= cipher_ptr) {

										break decode;

									}

									chunk_size = x_cipher.charAt(x_ptr);

									break;

							}

							x_ptr++;

							x_substring = x_cipher.substring(x_ptr, Math.min(x_ptr + chunk_size, x_cipher.length()));

						}

						strings = string_array;

					}


}
