/*
 * Runs a peak-picking step on an ensemble and exposes the processed ensemble as its single output.
 * editorWidget builds the tabbed controls lazily. Control events go through saveParameters, which
 * copies widget values into the shared parameters store and can broadcast a change message. work
 * later reads those same keys to filter the ensemble, pick peaks, optionally add secondary picks
 * and a range mask, and register the pick for plotting. All labels, parameter keys and messages
 * are indexes into the static strings table, which is built when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.PickPhase;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionContext2;
import com.BrasaLin.Windows.Refraction.Picking.PickSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Listens to its own slider, text fields, check boxes and button, and to the pick selector, so
 * every control change funnels into saveParameters.
 */
public class PeakPickerWorker extends EnsembleWorker_Base implements
		IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
	/**
	 * Holds the ensemble last passed to work. It is assigned before picking starts, so it stays
	 * set even when a later step of work fails.
	 */
	protected Ensemble outputEnsemble = null;
	protected float[] floatData = null;
	/**
	 * Null until editorWidget first runs, so it also marks whether the widgets exist.
	 */
	protected JTabbedPane tabs;
	protected SliderWidget slider;
	protected JTextField pickNameField;
	protected PickSelector pickSelector;
	protected JButton pickButton;
	/**
	 * These console-only controls are created only when the context is console-only and otherwise
	 * stay null, which is why saveParameters null-checks each one.
	 */
	protected JCheckBox secondaryCheck;
	protected JCheckBox thresholdCheck;
	protected JTextField thresholdField;
	protected JCheckBox rangeCheck;
	protected JTextField rangeField;
	protected JCheckBox enableCheck;
	protected JTextField nameField;
	protected JTextField valueField;
	/**
	 * Cleared whenever the pick button is pressed.
	 */
	public boolean autoRun = false;
	protected String displayName = strings[29];

	/**
	 * Exceptions here are recorded rather than thrown, so construction completes even if setup
	 * fails.
	 */
	public PeakPickerWorker() {
		try {
			userEditable = true;
			listed = true;
			workerName = strings[17];
			workerGroup = strings[52];
			workerDescription = strings[58];
			hasOutputs = true;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String uniqueID() {
		return strings[14];
	}

	public /*override*/ void handleParameterWidgetChanged(
			Object source) {
		try {
			saveParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Skips saving until the widgets exist, and saves without broadcasting.
	 */
	public /*override*/ void getParametersFromWidget() {
		try {
			if (tabs == null) return;
			saveParameters(false);		
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}	

	public /*override*/ boolean hasEditorWidget() {
		return true;
	}

	/**
	 * Builds the tabs once; later calls return the same component. Build errors are recorded and
	 * rethrown to the caller.
	 */
	public /*override*/ javax.swing.JComponent editorWidget()
	throws Exception {		
		String sessionTag = getSessionTag();
		try {
			if (tabs == null) {
				
				RefractionContext ctx = RefractionContext.getInstance();
				boolean consoleOnly = ctx.isConsoleOnly();				

				tabs  = new JTabbedPane();
				LinearLayoutWidget w = LinearLayoutWidget.vert(3, null);
				tabs.addTab(strings[33], w);

				// The slider value is saved under the key that work reads as maxTime, where it is
				// clamped to 0.01 to 0.99.
				double defaultVal = parameters.double_get(strings[53], 0.8);

				slider = new SliderWidget(this, null, strings[24], 0, defaultVal, 0.01, 1.0);
				slider.setRangeLocked(false);

				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				w.addComponent(slider, 0);

				pickNameField = new JTextField(strings[50]);
				pickNameField.addActionListener(this);
				// Disabled, so the text is shown but cannot be typed into; saveParameters still
				// stores it.
				pickNameField.setEnabled(false);

				pickSelector = new PickSelector();				
				// Registers this worker so selector changes reach handleGenericObjectListener.
				pickSelector.getListener().addListener(this);
				LinearLayoutWidget selectorAndLabel = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[40], 0);
				LinearLayoutWidget pickSelectorAndLabel = selectorAndLabel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				pickSelectorAndLabel.addComponent(new JLabel(strings[6]), 0);
				pickSelectorAndLabel.addComponent(pickNameField, 10);
				pickSelectorAndLabel.addComponent(new JLabel(strings[42]), 0);
				pickSelectorAndLabel.addComponent(pickSelector, 0);

				// Label choice: console-only without a session tag gives strings[35]; console-only
				// with a tag, or not console-only, gives strings[56].
				String pickButtonText = "";
				if (consoleOnly) {
					pickButtonText = strings[35];
					if (sessionTag != null) {
						// A session tag selects the alternative button label.
						pickButtonText = strings[56];
					}
				}
				else {
					pickButtonText = strings[56];
				}
				pickButton = w.createButton(pickButtonText, this, 0);
				w.addStretch(10);

				// The second tab, with the threshold, range and secondary-pick controls, exists
				// only in console-only mode.
				if (consoleOnly) {					

					w = LinearLayoutWidget.vert(3, null);
					tabs.addTab(strings[43], w);

					thresholdCheck = new JCheckBox(strings[7]);
					boolean useThreshold = parameters.bool_get(strings[30], false);
					thresholdCheck.setSelected(useThreshold);
					thresholdCheck.addActionListener(this);

					defaultVal = parameters.double_get(strings[48], 200.0);

					thresholdField = new JTextField(Double.toString(defaultVal));
					thresholdField.addActionListener(this);

					LinearLayoutWidget thresholdRow = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[2], 0);					
					thresholdRow.addComponent(new JLabel(strings[41]), 0);
					thresholdRow.addComponent(thresholdField, 10);
					thresholdRow.addComponent(thresholdCheck, 0);

					rangeCheck = new JCheckBox(strings[19]);
					rangeCheck.addActionListener(this);

					boolean useRange = parameters.bool_get(strings[31], false);
					rangeCheck.setSelected(useRange);

					rangeField = new JTextField();
					rangeField.addActionListener(this);
					rangeField.setText(strings[37]);

					if (parameters.double_exists(strings[21])) {
						double rangeSamples = parameters
								.double_get(strings[4], 100.0);
						rangeField.setText(Double.toString(rangeSamples));
					}
					LinearLayoutWidget rangeRow = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[16], 0);					
					rangeRow.addComponent(rangeCheck, 0);
					rangeRow.addComponent(rangeField, 10);
					// The range field is usable only while its check box is selected;
					// saveParameters re-applies this on every save.
					rangeField.setEditable(rangeCheck.isSelected());
					rangeField.setEnabled(rangeCheck.isSelected());

					LinearLayoutWidget checkRow = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[5], 0);					
					secondaryCheck = new JCheckBox(strings[44]);
					boolean isEnabled = parameters.bool_get(strings[36], false);
					secondaryCheck.setSelected(isEnabled);
					secondaryCheck.addActionListener(this);

					checkRow.addComponent(secondaryCheck, 0);
					checkRow.addComponent(new JLabel(strings[20]), 0);

					w.addStretch(10);
				}

				// The third tab, holding the enable check and the name and value fields, is added
				// in every mode.
				w = LinearLayoutWidget.vert(3, null);
				tabs.addTab(strings[22], w);

				GridLayoutWidget g = w.createGridLayoutWidget(0, strings[46], 0);
				int row = 0;

				enableCheck = new JCheckBox(strings[47]);
				boolean isEnabled = parameters.bool_get(strings[39], false);
				enableCheck.setSelected(isEnabled);
				g.addComponent(enableCheck, row, 1, 1.0, 10.0);
				row += 1;

				String name = parameters.string_get(strings[11], "");
				nameField = new JTextField(name);

				String value = parameters.string_get(strings[49], strings[57]);
				valueField = new JTextField(value);

				g.addSimple(row, new JLabel(strings[15]), nameField);
				row += 1;
				g.addSimple(row, new JLabel(strings[10]), valueField);
				row += 1;
				w.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
			}

			return tabs;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void markDefaultsSet() {
		try {
			parameters.bool_put(strings[1], true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}    	
	}

	/**
	 * A selector change is rebroadcast only while the RefractionContext2 instance is active;
	 * events from other sources are ignored.
	 */
	public /*override*/ void handleGenericObjectListener(
			Object source, Object arg) {
		try {
			if (source == pickSelector) {
				RefractionContext2 ctx = RefractionContext2.getInstance();			
				boolean active = ctx.active;
				if (active) {
					broadcast(this, strings[18]);
				}
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The slider, pick name, enable, name and value widgets are read without null checks. If they
	 * do not exist yet, the resulting NullPointerException reaches the outer catch, the remaining
	 * steps are skipped, and nothing is broadcast.
	 */
	protected void saveParameters(boolean broadcastChange) {
		try {
			try {
				parameters.double_put(strings[24], slider.getDoubleValue());
				parameters.string_put(strings[8], pickNameField.getText());
				parameters.bool_put(strings[54], enableCheck.isSelected());
				// The name and value fields are stored as doubles under the keys that work reads
				// as spatial radius and temporal sigma.
				parameters.double_put(strings[13], Tools_Widget.extractDouble(nameField, 0.0, 0.0, 1000000.0));
				parameters.double_put(strings[32], Tools_Widget.extractDouble(valueField, 0.0, 0.0, 1000000.0));
				// When the check box does not exist, the key is left untouched, so any earlier
				// stored value survives.
				if (secondaryCheck != null) {
					parameters.bool_put(strings[27], secondaryCheck.isSelected());
				}
			}
			catch(Exception e) {
				throw e;
			}

			try {
				if (thresholdCheck != null) {
					parameters.bool_put(strings[45], thresholdCheck
							.isSelected());
				}
			}
			catch(Exception e) {
				throw e;
			}

			try {

				if (thresholdField != null) {
					// Stored under the key that work reads as the threshold, whose default there
					// is also 200.
					parameters.double_put(strings[12], Tools_Widget.extractDouble(thresholdField, 200.0,1.0,1000.0));
				}
			}
			catch(Exception e) {
				throw e;
			}

			try {
				if (rangeCheck != null) {
					// Check box and range are stored under the keys that work reads as the mask
					// flag and the mask range.
					parameters.bool_put(strings[38], rangeCheck
							.isSelected());
					parameters.double_put(strings[4], Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0));
					rangeField.setEditable(rangeCheck.isSelected());
					rangeField.setEnabled(rangeCheck.isSelected());
				}
			}
			catch(Exception e) {
				throw e;
			}

			try {
				// The pick button passes false and sends its own message instead, so one press
				// produces a single broadcast.
				if (broadcastChange) {
					broadcast(this, strings[0]);
				}
			}
			catch(Exception e) {
				throw e;
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the same table entry that work uses as the output pick name.
	 */
	public /*override*/ String getColumnName() {
		try {
			return strings[25];
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}    	
	}	

	public /*override*/ void itemStateChanged(ItemEvent e) {
		try {
			saveParameters(true);
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	/**
	 * The pick button clears autoRun, saves quietly and broadcasts strings[51]; any other source
	 * saves with the change broadcast.
	 */
	public /*override*/ void actionPerformed(ActionEvent e) {
		try {
			if (pickButton == e.getSource()) {
				autoRun = false;
				saveParameters(false);
				broadcast(this, strings[51]);
				return;
			}
			saveParameters(true);
		}
		catch(Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Errors in any step are recorded and reported through workSucceeded and workError instead of
	 * being thrown.
	 */
	protected /*override*/ void work(Ensemble ensemble) throws Exception {
		try {

			boolean spatialTemporal = false;
			double spatialRadius = 0.0;
			// This default applies only when the source is not filterable; otherwise it is
			// replaced by the stored value, whose default is 0.0.
			double temporalSigma = 100000.0;

			boolean running = getIsRunningInGeoSpark();

			// Filtering happens only when the source is filterable and the stored enable flag is
			// true.
			if (sourceInfo != null && sourceInfo.filterable) {
				try {
					spatialTemporal = parameters.bool_get(
							strings[54], false);
					spatialRadius = parameters.double_get(
							strings[13], 0.0);
					temporalSigma = parameters.double_get(
							strings[32], 0.0);

					if (spatialTemporal) {
						ensemble.filter(strings[28], strings[9],
								spatialRadius, temporalSigma);
					}
				} catch (Exception ex) {
					throw ex;
				}
			}

			// While running in GeoSpark the context is not consulted, so consoleOnly stays false
			// and the picks get painted.
			boolean consoleOnly = false;
			if ( ! running ) {
				RefractionContext ctx = RefractionContext.getInstance();
				consoleOnly = ctx.isConsoleOnly();
			}

			outputEnsemble = ensemble;

			boolean addSecond = parameters.bool_get(strings[27],
					false);
			double maxTime = parameters.double_get(strings[24],
					0.8);
			// Clamping keeps maxTime in range: a stored 1.0 becomes 0.99, and 0.0 becomes 0.01.
			maxTime = Math.max(maxTime, 0.01);
			maxTime = Math.min(maxTime, 0.99);

			String outputPickName = strings[25];

			String showStType = parameters.string_get(strings[55],
					PickPhase.Peak.name());
			boolean useShowStCutoff = parameters
					.bool_get(strings[3], false);
			
			boolean tempUseThreshold = parameters.bool_get(strings[45], false);
            double tempThreshold = parameters.double_get(strings[12], 200.0);

            // The pick phase comes from the shared context, not from the stored parameters.
            PickPhase stType = RefractionContext2.getInstance().getPickPhase();

			try {
				EnsemblePicks.pickPeaks(ensemble, outputPickName, stType, (float) maxTime,
						tempUseThreshold, 0.0f, (float) tempThreshold,
						spatialTemporal, spatialRadius, temporalSigma);

				// Secondary picks are added after the primary pick, under the same pick name.
				if (addSecond) {
					EnsemblePicks.addSecondaryPicks(ensemble, outputPickName,
							stType);
				}
			} catch (Exception e) {
				throw e;
			}

			boolean useMask = parameters
					.bool_get(strings[38], false);
			// When enabled, the mask spans from 0 to the stored range, which defaults to 100.
			if (useMask) {
				double rangeSamples = parameters
						.double_get(strings[4], 100.0);
				EnsemblePicks.applyRangeMask(ensemble, outputPickName, 0.0f,
						(float) rangeSamples);
			}

			//Try to register the picks with the plot data.
			try {
				// The pick is registered as required in every mode; only the painting as a size-9
				// red filled oval depends on consoleOnly.
				ensemble.pickPlotData().addRequiredPick(outputPickName);
				
				//"paint" the pick values 
				if ( ! consoleOnly ) {
					ensemble.pickPlotData().add(outputPickName, Color.red, 9,
							Java2D_PointSymbol.FilledOval);
				}
			} catch (Exception e) {
				throw e;
			}

			//Make sure to "turn on" the pick plot.
			showPicks = true;
			shownPickName = outputPickName;

		} catch (Exception error) {
			ExceptionMonitor.add(error);
			workSucceeded = false;
			workError = error.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	/**
	 * Only index 0 can be valid, and only after work has assigned outputEnsemble.
	 */
	public boolean outputValid(int index) throws Exception {
		try {
			if (! (index == 0))
				return false;
			return (outputEnsemble != null);
		}
		catch(Exception e) {
			throw e;
		}
	}

	/**
	 * Index 0 gets strings[26]; any other index falls through to strings[23].
	 */
	public String outputName(int index) throws Exception {
		try {
			if (index == 0) {
				return strings[26];
			}
		}
		catch(Exception e) {
			throw e;
		}
		return strings[23];
	}

	public /*override*/ Ensemble output(int index) throws Exception {
		try {
			if (index == 0) {
				return outputEnsemble;
			}
			else {
				return null;
			}
		}
		catch(Exception e) {
			throw e;
		}
	}

	public /*override*/ void reloadEditorWidgetFromParams() {		
	}

	// Session tag; when set, the pick button gets the alternative label.
	private static String sessionTag = null;
	/**
	 * Static, so one tag is shared by every instance; editorWidget reads it when building the
	 * button label.
	 */
	public static void setSessionTag(String tag) {
		sessionTag = tag;
	}
	public static String getSessionTag() {
		return sessionTag;
	}    

	/**
	 * Built once at class load; every strings[...] lookup in this class indexes this array.
	 */
	private static final String[] strings = decryptStrings("", "");

	// Decodes the string table from two encoded blocks of length-prefixed parts.
	private static String[] decryptStrings(String firstBlock, String secondBlock) {

		final char shiftExpressions[] = { '\t', '1', '\f', 'S', '\033', 'B',
		'O' };

		String[] decryptedStrings = new String[59];
		int i = 0;

		// Resets the shared session tag while the table is built.
		setSessionTag(null);

		String encryptedString = firstBlock;
		int encryptedStringSize = encryptedString.length();
		int key = 77;
		int shiftExpression = 8;
		int firstCharacter = -1;
		boolean lastBlock = false;

		while (true) {
			// Starting at -1 means the first part begins at index 0. For later parts, this step
			// moves past the length character.
			firstCharacter++;
			String delimitedString = encryptedString.substring(
					firstCharacter, Math.min(firstCharacter + shiftExpression, encryptedString.length()));
			char[] delimitedCharacters = delimitedString.toCharArray();
			int delimitedCharacterCount = delimitedCharacters.length;

			for (int n = 0; n < delimitedCharacterCount; n++) {
				delimitedCharacters[n] = (char) (delimitedCharacters[n] ^ (key ^ shiftExpressions[n % 7]));
			}
			decryptedStrings[i++] = new String(delimitedCharacters)
			.intern();

			// Now points at the length character of the next part, if there is one.
			firstCharacter += shiftExpression;
			if (firstCharacter < encryptedStringSize) {
				shiftExpression = encryptedString.charAt(firstCharacter);
				continue;
			}
			// The method returns after the second block ends; after the first block it switches to
			// the second block's key and first length.
			if (lastBlock) {
				return decryptedStrings;
			}
			encryptedString = secondBlock;
			encryptedStringSize = encryptedString.length();
			key = 49;
			shiftExpression = 6;
			firstCharacter = -1;
			lastBlock = true;
		}
	}

}
