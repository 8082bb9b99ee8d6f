/*
 * Builds a Swing panel that derives first-break picks for a seismic ensemble from a chosen
 * database table and writes them into the ensemble's trace headers. The constructor wires the
 * combo boxes, sliders, mode selector and buttons, then loads the dataset list. Changing the
 * dataset or any column clears the cached interpolator, so the next applyPick call rebuilds it
 * through loadInterpolator. applyPick computes picks from the interpolator, while
 * applyInterpolatedPick weights the table rows directly by inverse squared distance. Button
 * presses, the enable box and slider changes are only broadcast to registered listeners, which
 * decide when to re-run the pick methods.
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
import com.BrasaLin.Math.Interpolator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.LayerStack;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Well.WellTableFactory;
import com.BrasaLin.Windows.Shared.CheckField;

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

public class VelocityAnalysisWidget extends LinearLayoutWidget implements ListSelectionListener, ActionListener, GenericObjectListener.Listener, IParameterWidgetListener
{
	/**
	 * Gives outside code the broadcaster that this panel fires on slider changes, the enable box
	 * and the update button, so it can register to recompute picks.
	 */
	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	protected GenericObjectListener listeners = new GenericObjectListener();

	/**
	 * Lays the controls out top to bottom and registers this object on each of them, so every
	 * later change arrives through one of the handler methods below. Any exception during setup is
	 * passed to ExceptionMonitor, which can leave the panel partly built.
	 */
	public VelocityAnalysisWidget()
	{
		super(Direction.Vertical, 3, null);

		try {
			JLabel titleLabel = new JLabel(strings[14]);
			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			addComponent(titleLabel, 0);

			createGapLabel(12);
			
			addComponent(enableCheckBox, 0);
			enableCheckBox.addActionListener(this);

			GridLayoutWidget grid = createGridLayoutWidget(0, strings[11], 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(strings[12]), datasetCombo);
			grid.addSimple(row++, new JLabel(" "), refreshButton);
			refreshButton.addActionListener(this);

			grid.addSimple(row++, new JLabel(strings[9]), xColumnCombo);
			grid.addSimple(row++, new JLabel(strings[8]), yColumnCombo);
			grid.addSimple(row++, new JLabel(strings[21]), valueColumnCombo);

			datasetCombo.listener().addListener(this);
			xColumnCombo.listener().addListener(this);
			yColumnCombo.listener().addListener(this);
			valueColumnCombo.listener().addListener(this);
			// Preferred column names are set before refreshDatasetList fills the lists, so each
			// combo can pick its preferred entry once the column names arrive.
			xColumnCombo.setPreferredSelected(strings[20]);
			yColumnCombo.setPreferredSelected(strings[0]);
			valueColumnCombo.setPreferredSelected(strings[3]);

			timeSlider = new SliderWidget(this, null, strings[13], 0, 500.0, 0.0, 4000.0);
			addComponent(timeSlider, 0);

			modeWidget = new  CheckField(Direction.Vertical, strings[5], strings[15], strings[4], strings[24]);
			// Mode 1 is the one applyPick treats as using the model's layer velocities; mode 2
			// switches it to the additive formula.
			modeWidget.setMode(1);
			addComponent(modeWidget, 0);
			modeWidget.listeners().addListener(this);

			velocitySlider = new SliderWidget(this, null, strings[22], 0, 10000.0, 100.0, 15000.0);
			addComponent(velocitySlider, 0);

			updateButton = createButton(strings[23], this, 0);
			
			addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			// Runs last, once every combo exists and is registered, because it fills the dataset
			// list and then the three column lists.
			refreshDatasetList();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JCheckBox enableCheckBox = new JCheckBox(strings[6]);
	protected ComboStringListWrapper datasetCombo = new ComboStringListWrapper();
	protected JButton refreshButton = new JButton(strings[1]);
	protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper valueColumnCombo = new ComboStringListWrapper();
	protected SliderWidget timeSlider;
	protected SliderWidget velocitySlider;
	protected CheckField modeWidget;
	protected JButton updateButton;
	/**
	 * Table loaded by loadInterpolator; applyInterpolatedPick reads its rows directly on every
	 * call.
	 */
	protected Table_Abstract table;
	/**
	 * Value column chosen when the table was last loaded; applyInterpolatedPick uses it as both a
	 * header entry name and a table column.
	 */
	protected String columnName;
	/**
	 * Cached interpolator; null means it must be rebuilt before the next applyPick, and any
	 * dataset or column change resets it to null.
	 */
	protected Interpolator interpolator;

	protected DatabaseConnection getDataSource()
	{
		return VolumeProject.getInstance().getDatabase();
	}

	/**
	 * Fills two float header entries on every trace: the pick time and the interpolated value. It
	 * returns early, leaving headers untouched, when the panel is disabled, the ensemble is null
	 * or no interpolator can be built.
	 */
	public void applyPick(Ensemble ensemble, String name)
	{
		try {
			if (enableCheckBox.isSelected() == false)                                                  return;
			if (ensemble == null)                                                                      return;

			//  Ensure an interpolator exists
			if (interpolator == null)  loadInterpolator();
			if (interpolator == null)  return;

			//  Use the model's layer velocities when that mode is selected
			boolean useLayers = false;
			LayerStack layers = RefractionContext.getInstance().getModel().getLayers();
			if ((modeWidget.getMode() == 1) && (layers != null) && (layers.count() > 0))
				useLayers = true;
			boolean useOffsets = (modeWidget.getMode() == 2);
			
			//  Create and initialize pick data
			EnsembleFirstBreakPickPlotData pickData = ensemble.pickPlotData();
			pickData.clear();
			pickData.add(name, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			// addEntry returns the header slot index, which the loops below use for reads and
			// writes.
			int picksIndex = ensemble.dictionary().addEntry(strings[18], name, DataType.Float);
			int velocityIndex = ensemble.dictionary().addEntry(strings[18], strings[2], DataType.Float);
			for (int c = 0; c < ensemble.traceCount(); ++c) {
				// -9999 marks traces without a computed pick; it stays in place if the method
				// returns at the dictionary checks below.
				ensemble.trace(c).header().putFloat(picksIndex, -9999.0f);
				ensemble.trace(c).header().putFloat(velocityIndex, -9999.0f);
			}
			table.column_indexOfColumn("");
			table.column_indexOfColumn("");
			table.column_indexOfColumn("");
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// Both offset and time headers are needed to place each trace in the interpolator's
			// coordinate space, so picks stay at -9999 without them.
			if (!dictionary.containsEntry(strings[18], strings[7]))  return;
			if (!dictionary.containsEntry(strings[18], strings[19]))  return;
			int offsetIndex = ensemble.dictionary().getEntryIndex(strings[18], strings[7]);
			int timeIndex = ensemble.dictionary().getEntryIndex(strings[18], strings[19]);
			// Slider values are read once, so every trace in this pass uses the same base time
			// and, outside layer mode, the same velocity.
			double picksTime = timeSlider.getDoubleValue();
			double velocity = velocitySlider.getDoubleValue();

			for (int c = 0; c < ensemble.traceCount(); ++c) {
				Column_Abstract header = ensemble.trace(c).header();
				double offset = header.getDouble(offsetIndex);
				double time = header.getDouble(timeIndex);

				// In layer mode the velocity is replaced per trace from the layer stack, so the
				// slider velocity is ignored.
				if (useLayers == true)
					velocity = layers.velocityAt(offset, time, picksTime);

				// Worked case: layersTime 0.1, picksTime 500 and velocity 2000 give distance 200
				// and t = 500 - 200/2000 = 499.9. In mode 2, t = 500 + 0.1 = 500.1.
				float layersTime = interpolator.interpolate(offset, time);
				double distanceCorrected = layersTime;
				double distance = 2000.0 * layersTime;
				double t = picksTime - distance / velocity;
				if (useOffsets) t = picksTime + distanceCorrected;
				header.putDouble(velocityIndex, layersTime);
				header.putDouble(picksIndex, t);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Differs from applyPick by writing the -9999 markers before the enable check, so a disabled
	 * panel still resets the three header entries. Each trace's values come from an
	 * inverse-distance average over every table row.
	 */
	public void applyInterpolatedPick(Ensemble ensemble, String name)
	{
		try {
			if (ensemble == null)                                                                      return;
			if ((enableCheckBox.isSelected() == true) && (interpolator == null))  loadInterpolator();

			//  Create and initialize pick data
			EnsembleFirstBreakPickPlotData pickData = ensemble.pickPlotData();
			pickData.clear();
			pickData.add(name, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			int picksIndex = ensemble.dictionary().addEntry(strings[10], name, DataType.Float);
			int velocityIndex = ensemble.dictionary().addEntry(strings[18], strings[16], DataType.Float);
			int columnNameIndex = ensemble.dictionary().addEntry(strings[18], columnName, DataType.Float);
			for (int c = 0; c < ensemble.traceCount(); ++c) {
				ensemble.trace(c).header().putFloat(picksIndex, -9999.0f);
				ensemble.trace(c).header().putFloat(velocityIndex, -9999.0f);
				ensemble.trace(c).header().putFloat(columnNameIndex, -9999.0f);
			}

			if (enableCheckBox.isSelected() == false)                                                  return;
			if (table == null)                                                                         return;
			// An empty table would leave the averages meaningless, so the headers keep their -9999
			// markers.
			if (table.row_count() < 1)                                                                 return;

			int tableXIndex = table.column_indexOfColumn("");
			int tableYIndex = table.column_indexOfColumn("");
			int tableArrivalIndex = table.column_indexOfColumn("");
			int tableColumnNameIndex = table.column_indexOfColumn(columnName);

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			if (!dictionary.containsEntry(strings[18], strings[25]))  return;
			if (!dictionary.containsEntry(strings[18], strings[17]))  return;
			int offsetIndex = ensemble.dictionary().getEntryIndex(strings[18], strings[7]);
			int timeIndex = ensemble.dictionary().getEntryIndex(strings[18], strings[19]);
			// Read once per call, as in applyPick.
			double picksTime = timeSlider.getDoubleValue();
			double velocity = velocitySlider.getDoubleValue();
			for (int c = 0; c < ensemble.traceCount(); ++c) {
				Column_Abstract header = ensemble.trace(c).header();
				double offset = header.getDouble(offsetIndex);
				double time = header.getDouble(timeIndex);

				//  Inverse-distance weighting of the table values
				double sumWeight = 1e-60;
				double sumValue = 0.0;
				double sumDensity = 0.0;
				for (int t = 0; t < table.row_count(); ++t) {
					double dx = offset - table.getDouble(t, tableXIndex);
					double dy = time - table.getDouble(t, tableYIndex);
					double value = table.getDouble(t, tableArrivalIndex);
					double density = table.getDouble(t, tableColumnNameIndex);
					// Squared inverse distance: a row at the trace's own point has weight 1, while
					// dx 3 and dy 4 give 1/26, squared to 1/676. Near rows dominate the average.
					double weight = 1.0 / (1.0 + dx*dx + dy*dy);
					weight *= weight;
					sumDensity += density * weight;
					sumValue += value * weight;
					sumWeight += weight;
				}
				double distenceSeconds = sumDensity / sumWeight;
				double layersTime = sumValue / sumWeight;

				// Same time formula as applyPick's default mode: values 0.1, 500 and 2000 give
				// 499.9.
				double t = picksTime - 2000.0 * layersTime / velocity;

				header.putDouble(columnNameIndex, distenceSeconds);
				header.putDouble(velocityIndex, layersTime);
				header.putDouble(picksIndex, t);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Clears the interpolator and table first, so any early return or exception leaves both null
	 * and applyPick stops at its interpolator check.
	 */
	protected void loadInterpolator()
	{
		try {
			interpolator = null;
			table = null;

			String dataset = datasetCombo.getSelectedString();
			String xColumn = xColumnCombo.getSelectedString();
			String yColumn = yColumnCombo.getSelectedString();
			String valueColumn = valueColumnCombo.getSelectedString();
			// Stored before the load so applyInterpolatedPick names its header entry and table
			// column after the current selection.
			columnName = valueColumn;

			table = WellTableFactory.create(dataset, xColumn, yColumn, valueColumn);
			if (table == null)                                       return;
			int rowCount = table.row_count();
			if (rowCount < 1)                                        return;

			int tableXIndex = table.column_indexOfColumn("");
			int tableYIndex = table.column_indexOfColumn("");
			int tableArrivalIndex = table.column_indexOfColumn("");
			double[] x = new double[rowCount];
			double[] y = new double[rowCount];
			double[] z = new double[rowCount];
			for (int r = 0; r < rowCount; ++r) {
				x[r] = table.getDouble(r, tableXIndex);
				y[r] = table.getDouble(r, tableYIndex);
				z[r] = table.getDouble(r, tableArrivalIndex);
			}
			interpolator = new Interpolator();
			interpolator.setData(x, y, z);

			// The limit is 200 in metres and 500 when the refraction context reports feet.
			double limit = 200.0;
			if (RefractionContext.getInstance().units_feet())
				limit = 500.0;
			interpolator.limitsEnabled = true;
			interpolator.setLimits(2000.0, limit, true);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Rebuilding the dataset list invalidates the cache and cascades into the column lists. The
	 * local list shadows the static string table inside this method.
	 */
	public void refreshDatasetList()
	{
		try {
			interpolator = null;
			ArrayList<String> strings = getDataSource().getDatasetNames();
			datasetCombo.setStringArray(strings);
			refreshColumnLists();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Does nothing while no dataset is selected. Otherwise it refills all three column combos with
	 * the same names and clears the cached interpolator.
	 */
	public void refreshColumnLists()
	{
		try {
			String datasetName = datasetCombo.getSelectedString();
			if (datasetName == null)  return;
			if (datasetName.length() < 1)  return;
			ArrayList<String> columnNames = getDataSource().getColumnNames(datasetName);
			xColumnCombo.setStringArray(columnNames);
			yColumnCombo.setStringArray(columnNames);
			valueColumnCombo.setStringArray(columnNames);
			interpolator = null;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Event Handling
	//

	@Override
	public void handleParameterWidgetChanged(Object object)
	{
		try {
			listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{

	}

	/**
	 * The refresh button reloads data, while the enable box and the update button only notify
	 * listeners.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			if (event.getSource() == refreshButton) {
				refreshDatasetList();
			}
			else if (event.getSource() == enableCheckBox) {
				listeners.broadcast(this, null);
			}
			else if (event.getSource() == updateButton) {
				listeners.broadcast(this, null);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Only clears the cached interpolator rather than rebuilding it; the rebuild happens lazily on
	 * the next applyPick.
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object object)
	{
		try {
			if (source == datasetCombo) {
				refreshColumnLists();
				interpolator = null;
			}
			else if ((source == xColumnCombo) || (source == yColumnCombo) || (source == valueColumnCombo)) {
				interpolator = null;
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Label and header-entry strings used throughout the class, filled once by the static block
	 * below.
	 */
	private static final String []strings;
	static
	{
		//  Decode the string table: chunks of the first data string use key 46, those of the second key 16
		String[] result = new String[26];
		int index = 0;
		String encoded = "";
		int max = encoded.length();
		// Each chunk's length comes from the character that follows the previous chunk, so only
		// the first chunk's length is fixed here.
		int l = 8;
		int p = -1;
		int code = 46;
		boolean secondPart = false;
		while (true) {
			p++;
			char[] cArray = encoded.substring(p, Math.min(p + l, encoded.length())).toCharArray();
			for (int c = 0; c < cArray.length; ++c)
			{
				int value;
				switch (c % 7)
				{
				case 0:
					value = 92;
					break;
				case 1:
					value = 33;
					break;
				case 2:
					value = 49;
					break;
				case 3:
					value = 33;
					break;
				case 4:
					value = 89;
					break;
				case 5:
					value = 102;
					break;
				default:
					value = 83;
				}
				// Each character is XORed with the part key combined with one of seven values
				// chosen by its position in the chunk.
				cArray[c] = (char) (cArray[c] ^ (code ^ value));
			}
			result[index++] = new String(cArray).intern();
			p += l;
			if (p < max)
			{
				l = encoded.charAt(p);
				continue;
			}
			// After the second part is done the loop ends; otherwise it switches to the second
			// data string with its own first chunk length and key.
			if (secondPart)
				break;
			encoded = "";
			max = encoded.length();
			l = 43;
			p = -1;
			code = 16;
			secondPart = true;
		}

		strings = result;
	}
}
