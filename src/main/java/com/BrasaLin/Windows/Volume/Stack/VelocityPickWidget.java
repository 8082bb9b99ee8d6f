/*
 * Swing panel that lets the user pick a database table and three of its columns, then turns those
 * rows into pick values written into each trace header of an ensemble. The chosen table and
 * columns feed buildInterpolator, which loads the rows into pickTable and a SurfaceInterpolator.
 * applyVelocityCorrection samples that interpolator at each trace's X/Y, while
 * applyInterpolatedPicks does its own inverse-distance weighting over pickTable, and both combine
 * the result with the offset and velocity slider values. Changing the dataset or a column, or
 * reloading, sets interpolator to null so the next apply call rebuilds it. Checkbox, apply-button
 * and slider changes are rebroadcast through listener so the owning window can react.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurfaceInterpolator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.LayerStack;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Well.WellDataLoader;
import com.BrasaLin.Windows.Shared.OptionGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VelocityPickWidget
	extends LinearLayoutWidget
	implements ListSelectionListener, ActionListener, GenericObjectListener.Listener, IParameterWidgetListener
{

	// Constructor
	public VelocityPickWidget()
	{
		// Lays components out top to bottom with a spacing of 3, and the shared lookup table
		// provides every label and preferred column name.
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		String[] strings = lookupStrings;

		// Check box
		enableCheckBox = new JCheckBox(strings[19]);
		// The widgets are created before the try block, so the fields are never null even if
		// building the layout below throws.
		datasetCombo = new ComboStringListWrapper();
		reloadButton = new JButton(strings[3]);
		firstColumnCombo = new ComboStringListWrapper();
		secondColumnCombo = new ComboStringListWrapper();
		thirdColumnCombo = new ComboStringListWrapper();

		try
		{
			// Add labels...
			JLabel titleLabel = new JLabel(strings[17]);
			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			this.addComponent(titleLabel, 0);
			this.createGapLabel(12);

			// Add toggle button
			this.addComponent(enableCheckBox, 0);

			// Add listener
			enableCheckBox.addActionListener(this);

			// Parameter grid
			GridLayoutWidget grid = this.createGridLayoutWidget(0, strings[14], 0);
			int pos = 0;

			// Add combo boxes
			grid.addSimple(pos++, new JLabel(strings[23]), datasetCombo);
			grid.addSimple(pos++, new JLabel(" "), reloadButton);
			reloadButton.addActionListener(this);

			grid.addSimple(pos++, new JLabel(strings[16]), firstColumnCombo);
			grid.addSimple(pos++, new JLabel(strings[18]), secondColumnCombo);
			grid.addSimple(pos++, new JLabel(strings[15]), thirdColumnCombo);
			// Each combo reports selection changes to handleGenericObjectListener, which drops the
			// cached interpolator so stale picks are not reused.
			datasetCombo.listener().addListener(this);
			firstColumnCombo.listener().addListener(this);
			secondColumnCombo.listener().addListener(this);
			thirdColumnCombo.listener().addListener(this);

			// Preferred selections
			firstColumnCombo.setPreferredSelected(strings[1]);
			secondColumnCombo.setPreferredSelected(strings[9]);
			thirdColumnCombo.setPreferredSelected(strings[6]);

			// Add slider for offset shift
			offsetSlider = new SliderWidget(this, null, strings[22], 0, 500.0, 0.0, 4000.0);
			this.addComponent(offsetSlider, 0);

			// Add mode selector
			modeSelector = new OptionGroupWidget(LinearLayoutWidget.Direction.Vertical,
				strings[2],
				strings[12],
				strings[8],
				strings[11]);
			// Index 1 is the mode in which applyVelocityCorrection takes the velocity from the
			// refraction stack flags when the stack has entries. Index 2 is the mode that adds the
			// correction to the offset shift instead of converting it by velocity.
			modeSelector.setSelectedIndex(1);
			this.addComponent(modeSelector, 0);
			modeSelector.getListener().addListener(this);

			// Add slider for velocity correction
			velocitySlider = new SliderWidget(this, null, strings[10], 0, 10000.0, 100.0, 15000.0);
			this.addComponent(velocitySlider, 0);

			// Add apply button
			applyButton = createButton(strings[24], this, 0);

			// Add stretch
			this.addStretch(10);
			// Shrinks the fonts of this panel and its children by two points, after all children
			// have been added so that they are all included.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Load datasets
			reloadDatasets();
		}
		catch (Exception ex)
		{
			// All failures in this class go to ExceptionMonitor rather than propagating, so a
			// partly built panel is still returned.
			ExceptionMonitor.add(ex);
		}
	} // End constructor


	// Get project database connection
	protected DatabaseConnection getDataAccess()
	{
		// Table and column names come from the project volume's database, so reloadDatasets
		// reflects whatever tables exist at call time.
		return ProjectVolume.getInstance().getDatabase();
	}


	// Apply velocity corrections to ensemble
	public void applyVelocityCorrection(Ensemble arg_ensemble, String arg_pickName)
	{
		try
		{
			// When disabled, this returns before touching the ensemble, so earlier header values
			// stay as they were.
			if (!enableCheckBox.isSelected()) return;
			if (arg_ensemble == null) return;

			// If no interpolator exists, then build one
			if (interpolator == null) buildInterpolator();
			// A second null check is needed because buildInterpolator leaves interpolator null
			// when the table cannot be loaded or has no rows.
			if (interpolator == null) return;

			// Get execution flags
			boolean use_const_velocity_func_z = false;
			LayerStack flags = RefractionSession.getInstance().getStack().getFlags();

			// Flag velocities are used only in mode 1 and only when the stack has at least one
			// entry; otherwise the velocity slider value applies to every trace.
			if (modeSelector.getSelectedIndex() == 1 && flags!=null)
				if (flags.getCount() > 0) use_const_velocity_func_z = true;

			// Selection for incrementing pick data
			boolean publish_added_pick = modeSelector.getSelectedIndex() == 2;

			// Add data associated with pick
			EnsembleFirstBreakPickPlotData pickPlotData = arg_ensemble.pickPlotData();
			// Replaces any previous plot entries so the ensemble shows only this pick name.
			pickPlotData.clear();
			pickPlotData.add(arg_pickName, Color.black, 3, Java2D_PointSymbol.FilledSquare);

			// Get dictionary index for dataset
			EnsembleHeaderDictionary dictionary = arg_ensemble.dictionary();
			// addEntry returns the header column index, and both columns are then used for writing
			// in the loops below.
			int offsetColumnIndex = dictionary.addEntry(lookupStrings[25],arg_pickName,DataType.Float);
			int correctionColumnIndex = arg_ensemble.dictionary().addEntry(lookupStrings[25],lookupStrings[13],DataType.Float);

			// Clear any old pick data
			for (int traceNo = 0; traceNo < arg_ensemble.traceCount(); traceNo++)
			{
				// Every trace is first reset to -9999, so if a later check returns early, the
				// headers hold that marker instead of values left from an earlier run.
				arg_ensemble.trace(traceNo).header().putFloat(offsetColumnIndex, -9999.0F);
				arg_ensemble.trace(traceNo).header().putFloat(correctionColumnIndex, -9999.0F);
			}

			// Get index for columns
			int cmp_column_index = pickTable.column_indexOfColumn("");
			int cmp_column_offset = pickTable.column_indexOfColumn("");
			int cmp_column_time = pickTable.column_indexOfColumn("");

			// Check that the coordinate entries exist
			if (!arg_ensemble.dictionary().containsEntry(lookupStrings[25],lookupStrings[20])) return;
			if (!arg_ensemble.dictionary().containsEntry(lookupStrings[25],lookupStrings[21])) return;

			// Index for X & Y
			int trace_x_index = arg_ensemble.dictionary().getEntryIndex(lookupStrings[25],lookupStrings[20]);
			int trace_y_index = arg_ensemble.dictionary().getEntryIndex(lookupStrings[25],lookupStrings[21]);

			// Get selected offset for shift
			double offsetShift = offsetSlider.getDoubleValue();
			double velocity = velocitySlider.getDoubleValue();

			// Loop over all traces in ensemble
			for (int traceNo = 0; traceNo < arg_ensemble.traceCount(); traceNo++)
			{
				// Header columns are read and written in place, so the ensemble is changed
				// directly.
				Column_Abstract hdr = arg_ensemble.trace(traceNo).header();

				// Get trace's X Y
				double trace_x = hdr.getDouble(trace_x_index);
				double trace_y = hdr.getDouble(trace_y_index);

				// Take the velocity from the flags if enabled
				if (use_const_velocity_func_z) velocity = flags.evaluate(trace_x, trace_y, offsetShift);

				// Interpolate
				float time_correction = interpolator.interpolate(trace_x, trace_y);

				// Compute pick
				double interpolatedPick = offsetShift - 2000.0 * time_correction / velocity;

				// Check if pick should be incremented
				if (publish_added_pick) interpolatedPick = offsetShift + time_correction;

				// Store pick correction in header
				hdr.putDouble(correctionColumnIndex, time_correction);

				// Store pick offset in header
				hdr.putDouble(offsetColumnIndex, interpolatedPick);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// Fill interpolated data based on location of original picks
	public void applyInterpolatedPicks(Ensemble arg_ensemble, String arg_pickName)
	{
		try
		{
			// Argument check
			if (arg_ensemble == null) return;

			// Load the pick table if none is loaded for the current selections
			if (enableCheckBox.isSelected() && interpolator == null) buildInterpolator();

			// Add data associated with pick
			EnsembleFirstBreakPickPlotData pickPlotData = arg_ensemble.pickPlotData();
			pickPlotData.clear();
			pickPlotData.add(arg_pickName, Color.black, 3, Java2D_PointSymbol.FilledSquare);

			// Get dictionary index for dataset
			EnsembleHeaderDictionary dictionary = arg_ensemble.dictionary();
			// Unlike applyVelocityCorrection, the pick column goes in the group named by
			// lookupStrings[0], while the offset and value columns go in the lookupStrings[25]
			// group.
			int offsetPickIndex = dictionary.addEntry(lookupStrings[0],arg_pickName,DataType.Float);
			int offsetValIndex = arg_ensemble.dictionary().addEntry(lookupStrings[25],lookupStrings[7],DataType.Float);
			int valIndex = arg_ensemble.dictionary().addEntry(lookupStrings[25],valueColumnName,DataType.Float);

			// Clear any old pick data
			for (int traceNo = 0; traceNo < arg_ensemble.traceCount(); traceNo++)
			{
				// Save values into header
				arg_ensemble.trace(traceNo).header().putFloat(offsetPickIndex, -9999.0F);
				arg_ensemble.trace(traceNo).header().putFloat(offsetValIndex, -9999.0F);
				arg_ensemble.trace(traceNo).header().putFloat(valIndex, -9999.0F);
			}

			// Continue only if the enable check box is checked
			if (!enableCheckBox.isSelected()) return;

			// No pick data?
			if (pickTable == null) return;
			// An empty table leaves the -9999 markers, because there is nothing to weight.
			if (pickTable.row_count() < 1) return;

			// Get index for columns
			int cmp_column_index = pickTable.column_indexOfColumn("");
			int cmp_column_offset = pickTable.column_indexOfColumn("");
			int cmp_column_time = pickTable.column_indexOfColumn("");
			int cmp_column_val = pickTable.column_indexOfColumn(valueColumnName);

			// Check that the required header entries exist
			if (!arg_ensemble.dictionary().containsEntry(lookupStrings[25],lookupStrings[4])) return;
			if (!arg_ensemble.dictionary().containsEntry(lookupStrings[25],lookupStrings[5])) return;

			// Index for X & Y
			int trace_x_index = arg_ensemble.dictionary().getEntryIndex(lookupStrings[25],lookupStrings[20]);
			int trace_y_index = arg_ensemble.dictionary().getEntryIndex(lookupStrings[25],lookupStrings[21]);

			// Get selected offset for shift
			double offsetShift = offsetSlider.getDoubleValue();
			double velocity = velocitySlider.getDoubleValue();

			// Loop over all traces in ensemble
			for (int traceNo = 0; traceNo < arg_ensemble.traceCount(); traceNo++)
			{
				Column_Abstract hdr = arg_ensemble.trace(traceNo).header();

				// Get trace's X Y
				double trace_x = hdr.getDouble(trace_x_index);
				double trace_y = hdr.getDouble(trace_y_index);

				// Initialize interpolated weight
				double interpolatedPickOffset = 0.0;
				double interpolatedValue = 0.0;
				// The tiny starting sum keeps the division below defined even if every weight
				// underflows to zero, while being far too small to change a normal result.
				double sumW = 1e-60;

				// Inverse distance weighting
				for (int rowNo = 0; rowNo < pickTable.row_count(); rowNo++)
				{
					// Distance
					double dx = trace_x - pickTable.getDouble(rowNo, cmp_column_index);
					double dy = trace_y - pickTable.getDouble(rowNo, cmp_column_offset);
					double pickTimeOrig = pickTable.getDouble(rowNo, cmp_column_time);
					double resVal = pickTable.getDouble(rowNo, cmp_column_val);

					// Weighting
					double w = 1.0 / (1.0 + dx * dx + dy * dy);

					// W Square
					w *= w;

					// Accumulate weighting
					interpolatedValue += resVal * w;

					// Interpolated pick
					interpolatedPickOffset += pickTimeOrig * w;

					sumW += w;
				}

				// Normalize
				interpolatedValue = interpolatedValue / sumW;

				// Normalize
				interpolatedPickOffset = interpolatedPickOffset / sumW;

				// Compute pick
				double interpolatedPick = offsetShift - 2000.0 * interpolatedPickOffset / velocity;

				// Save values into header
				hdr.putDouble(valIndex, interpolatedValue);
				hdr.putDouble(offsetValIndex, interpolatedPickOffset);
				hdr.putDouble(offsetPickIndex, interpolatedPick);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// Construct interpolator
	protected void buildInterpolator()
	{
		try
		{
			// Both fields are cleared first, so a failed or empty load leaves them null rather
			// than holding results for the previous selection.
			interpolator = null;
			pickTable = null;
			String datasetName = datasetCombo.getSelectedString();
			String cmp_X_ColumnName = firstColumnCombo.getSelectedString();
			String cmp_Y_ColumnName = secondColumnCombo.getSelectedString();
			// valueColumnName is kept as a field because applyInterpolatedPicks uses it as both a
			// header entry name and a table column.
			valueColumnName =  thirdColumnCombo.getSelectedString();

			// Read table
			pickTable = WellDataLoader.load(datasetName, cmp_X_ColumnName, cmp_Y_ColumnName, valueColumnName);
			// The two early returns leave interpolator null, which the apply methods test to skip
			// their work.
			if (pickTable == null) return;
			int rowCount = pickTable.row_count();
			if (rowCount < 1) return;

			// Columns
			int cmp_column_index = pickTable.column_indexOfColumn("");
			int cmp_column_offset = pickTable.column_indexOfColumn("");
			int cmp_column_time = pickTable.column_indexOfColumn("");

			// Construct data vectors
			double[] CMP_X = new double[rowCount];
			double[] CMP_Y = new double[rowCount];
			double[] Pick_Time = new double[rowCount];

			// Loop over rows
			for (int rowNo = 0; rowNo < rowCount; rowNo++)
			{
				CMP_X[rowNo] = pickTable.getDouble(rowNo, cmp_column_index);
				CMP_Y[rowNo] = pickTable.getDouble(rowNo, cmp_column_offset);
				Pick_Time[rowNo] = pickTable.getDouble(rowNo, cmp_column_time);
			}

			// Construct interpolator
			interpolator = new SurfaceInterpolator();
			interpolator.setData(CMP_X, CMP_Y, Pick_Time);

			// Configure interpolator
			double velActiveRange = 200.0;
			// The second configure argument is 200 in metric units and 500 when the session uses
			// feet.
			if (RefractionSession.getInstance().units_feet()) velActiveRange = 500.0;
			// enabled is set before configure, and interpolation starts only once both data and
			// configuration are in place.
			interpolator.enabled = true;
			interpolator.configure(2000.0, velActiveRange, true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// Load data sets
	public void reloadDatasets()
	{
		// Clear memory
		try
		{
			// The interpolator is invalidated before the database is queried, so even a failed
			// query forces a rebuild on the next apply.
			interpolator = null;

			// Reload data sets
			ArrayList<String> temp = getDataAccess().getTableNames();
			// Refilling the dataset list may change its selection, so the column lists are
			// reloaded right after to match.
			datasetCombo.setStringArray(temp);

			// Reload columns
			reloadColumns();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// Reload columns
	public void reloadColumns()
	{
		try
		{
			String datasetName = datasetCombo.getSelectedString();
			// With no dataset selected the column lists and interpolator are left untouched.
			if (datasetName == null) return;
			if (datasetName.length() < 1) return;

			// Reload columns
			ArrayList<String> temp = getDataAccess().getColumnNames(datasetName);
			// All three combos get the same column list, so any column can serve as X, Y or value.
			firstColumnCombo.setStringArray(temp);
			secondColumnCombo.setStringArray(temp);
			thirdColumnCombo.setStringArray(temp);

			// Clear interpolator
			interpolator = null;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// Listen for data set events
	public void handleGenericObjectListener(Object arg_source, Object arg_context)
	{
		try
		{
			// Clear any interpolation
			if (arg_source == datasetCombo)
			{
				// reloadColumns already clears interpolator when it succeeds; the extra assignment
				// also covers the early returns and failures inside it.
				reloadColumns();
				interpolator = null;
			}
			else if (arg_source == firstColumnCombo ||
				arg_source == secondColumnCombo ||
				arg_source == thirdColumnCombo
			) interpolator = null;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// Get updates relating to spinner widget
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			// Slider changes are passed on with a null context; the receiver has to call the apply
			// methods itself to pick up the new values.
			listener.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// Data set selected
	public void valueChanged(ListSelectionEvent arg_event)
	{
	}


	// Button clicks
	public void actionPerformed(ActionEvent arg_e)
	{
		try
		{
			// Reload
			if (arg_e.getSource() == reloadButton)
			{
				// A reload refreshes tables and columns without notifying listeners.
				reloadDatasets();
				return;
			}

			// Check box
			if (arg_e.getSource() == enableCheckBox)
			{
				// Toggling the checkbox notifies listeners so they can rerun the apply methods,
				// which then either write picks or leave the -9999 markers.
				listener.broadcast(this, null);
				return;
			}

			// Apply button
			if (arg_e.getSource() != applyButton) return;

			// Send event to parent
			listener.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// Get listener
	public GenericObjectListener getListener()
	{
		// Owners register on this object to be told when settings change or the apply button is
		// pressed.
		return listener;
	}

	// Listener
	protected GenericObjectListener listener = new GenericObjectListener();

	// Data set/column combo boxes
	protected JCheckBox enableCheckBox;
	protected ComboStringListWrapper datasetCombo;
	protected JButton reloadButton;
	protected ComboStringListWrapper firstColumnCombo;
	protected ComboStringListWrapper secondColumnCombo;
	protected ComboStringListWrapper thirdColumnCombo;
	protected SliderWidget offsetSlider;
	protected SliderWidget velocitySlider;
	protected OptionGroupWidget modeSelector;
	protected JButton applyButton;

	// Interpolator
	protected Table_Abstract pickTable;
	protected String valueColumnName;
	protected SurfaceInterpolator interpolator;

	// String lookup
	private static final String[] lookupStrings;

	/**
	 * Fills lookupStrings once, at class load, before any constructor reads labels or column names
	 * from it.
	 */
	static
	{
		String[] lookupStrings_LocalInitializeObfuscate = new String[26];
		int lookupStringIndex = 0;
		String lookupStringBuffer = "";
		int lookupStringLength = lookupStringBuffer.length();
		// Holds the length of the current chunk; after the first chunk, each length is read from
		// the character just before that chunk in the buffer.
		char lookupNextChar = (char)5;
		int lookupStringTerm = -1;
		int lookupDecryptKey = 69;
		int lookupMode = -1;
		String lookupEncodedChunk;
		char[] lookupChunkBuffer;
		int lookupCipherRotation;
		int lookupChunkBufferIndex;

		// First chunk
		lookupStringTerm = lookupStringTerm+1;
		// The chunk is clamped to the buffer end, so a final length that runs past the end takes
		// only what is left.
		lookupEncodedChunk = lookupStringBuffer.substring(lookupStringTerm, Math.min(lookupStringTerm+lookupNextChar, lookupStringBuffer.length()));
		while (true)
		{
			// Set lookup buffer
			lookupChunkBuffer = lookupEncodedChunk.toCharArray();
			for (lookupChunkBufferIndex=0;lookupChunkBuffer.length>lookupChunkBufferIndex;lookupChunkBufferIndex++)
			{
				// The rotation repeats every seven characters, and it is combined with the
				// buffer's key so each position is XORed with a different value.
				switch (lookupChunkBufferIndex%7)
				{
					case 0:
					{
						lookupCipherRotation = 97;
						break;
					}
					case 1:
					{
						lookupCipherRotation = 26;
						break;
					}
					case 2:
					{
						lookupCipherRotation = 101;
						break;
					}
					case 3:
					{
						lookupCipherRotation = 87;
						break;
					}
					case 4:
					{
						lookupCipherRotation = 29;
						break;
					}
					case 5:
					{
						lookupCipherRotation = 110;
						break;
					}
					default:
					{
						lookupCipherRotation = 50;
						break;
					}
				}
				lookupChunkBuffer[lookupChunkBufferIndex]=(char)(lookupChunkBuffer[lookupChunkBufferIndex]^(lookupDecryptKey^lookupCipherRotation));
			}

			// Intern the string
			lookupEncodedChunk = new String(lookupChunkBuffer).intern();
			// Each decoded chunk fills the next array slot, in buffer order.
			lookupStrings_LocalInitializeObfuscate[lookupStringIndex++]=lookupEncodedChunk;

			// NEXT CHUNK
			lookupStringTerm = lookupStringTerm+lookupNextChar;
			// When the first buffer runs out, the state is reset for a second buffer with its own
			// key and first length; lookupMode 0 marks that second pass so running out again ends
			// the loop.
			if (lookupStringTerm < lookupStringLength)
			{
				// Get next chunk length
				lookupNextChar = lookupStringBuffer.charAt(lookupStringTerm);
			}
			else if (lookupMode == 0)
			{
				// End loop
				break;
			}
			else
			{
				// Second buffer is decoded with another key
				lookupStringBuffer = "";
				lookupStringLength = lookupStringBuffer.length();
				lookupNextChar = (char)13;
				lookupStringTerm = -1;
				lookupDecryptKey = 98;
				lookupMode = 0;
			}

			// New chunk
			lookupStringTerm = lookupStringTerm+1;
			lookupEncodedChunk = lookupStringBuffer.substring(lookupStringTerm, Math.min(lookupStringTerm+lookupNextChar, lookupStringBuffer.length()));
		}
		// Assigned only after both buffers are processed, so the final field is set exactly once.
		lookupStrings = lookupStrings_LocalInitializeObfuscate;
	}
}
