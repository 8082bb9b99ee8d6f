/*
 * Shows a modal dialog that repairs one chosen column of the project's receiver and/or shot tables
 * by interpolation, then writes the changed column back through the session database. Range mode
 * treats values outside the min/max fields as bad and rebuilds them from in-range, unflagged rows;
 * radius mode uses the closed mute polygon, taking samples outside it and replacing values inside
 * it. With overwrite unchecked the samples feed the session's Field2D grid, which is interpolated
 * and read back with valueAt. With overwrite checked each row is refilled directly by an
 * inverse-distance weighted sum built in the shared weightedSum/weightTotal fields. validateInputs
 * gates the run button and is re-run on every checkbox or column change.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Listens to its own buttons, checkboxes and radios through actionPerformed, and to the column
 * combo through handleGenericObjectListener.
 */
public class GridInterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
	
	/**
	 * Session singleton captured once in the constructor; every table, the mute polygon, the grid
	 * and the project path come from it.
	 */
	protected RefractionSession project;
	protected JButton cancelButton = new JButton (strings[10]);
	protected JButton runButton = new JButton (strings[49]);
	protected JCheckBox shotSaveCheckBox = new JCheckBox (strings[5]);
	protected JCheckBox receiverSaveCheckBox = new JCheckBox (strings[39]);
	protected JCheckBox shotCheckBox = new JCheckBox (strings[21]);
	protected JCheckBox receiverCheckBox = new JCheckBox (strings[42]);
	/**
	 * Selects the direct weighted-sum fill instead of the Field2D grid path in runSelectedMode.
	 */
	protected JCheckBox overwriteCheckBox = new JCheckBox(strings[26]);
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JRadioButton rangeRadio = new JRadioButton (strings[56]);
	protected JRadioButton radiusRadio = new JRadioButton (strings[2]);
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected LinearLayoutWidget inputPanel;
	protected JLabel statusLabel = new JLabel (" ");
	protected JTextField minField = new JTextField (strings[46]);
	protected JTextField maxField = new JTextField (strings[35]);
	protected JLabel messageLabel = new JLabel (strings[31]);
	/**
	 * Running numerator and denominator of the weighted average; fill methods reset them per row
	 * and accumulate methods add to them, so they must not be used across rows without resetting.
	 */
	protected double weightedSum;
	protected double weightTotal;
	
	public GridInterpolationDialog () {
		super ();
		try {
			weightedSum = 0.;
			weightTotal = 0.;
			// The dialog needs the session before any widget is built, because radio enabling
			// below depends on its mute polygon.
			project = RefractionSession.getInstance ();
			project.getMutePolygon ();
			
			getContentPane ().setLayout (new BorderLayout ());
			LinearLayoutWidget contentPanel = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget groupPanel = contentPanel.createLinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, strings[8], 0);
			groupPanel.addComponent (shotCheckBox, 0);
			groupPanel.addComponent (receiverCheckBox, 0);
			shotCheckBox.addActionListener (this);
			shotCheckBox.setSelected (true);
			receiverCheckBox.addActionListener (this);
			receiverCheckBox.setSelected (true);
			
			groupPanel = contentPanel.createLinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, strings[3], 0);
			groupPanel.addComponent (columnCombo, 0);
			groupPanel.addComponent (messageLabel, 0);
			columnCombo.listener ().addListener (this);
			columnCombo.setPreferredSelected (strings[51]);
			
			groupPanel = contentPanel.createLinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, strings[54], 0);
			groupPanel.addComponent (rangeRadio, 0);
			groupPanel.addComponent (radiusRadio, 0);
			radiusRadio.addActionListener (this);
			rangeRadio.addActionListener (this);
			modeGroup.add (rangeRadio);
			modeGroup.add (radiusRadio);
			rangeRadio.setSelected (true);
			// Radius mode needs a closed polygon to test inside/outside, so its radio stays
			// disabled otherwise and range mode is the default.
			boolean isGridded = project.getMutePolygon ().isClosed ();
			radiusRadio.setEnabled (isGridded);
			
			inputPanel = contentPanel.createLinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, strings[29], 0);
			String labelText = strings[11];
			JLabel label = new JLabel (labelText);
			inputPanel.addComponent (label, 0);
			inputPanel.addComponent (statusLabel, 0);

			GridLayoutWidget inputGridPanel = inputPanel.createGridLayoutWidget (3, 0);
			inputGridPanel.addSimple (0, new JLabel (strings[9]), minField);
			inputGridPanel.addSimple (1, new JLabel (strings[36]), maxField);
			
			groupPanel = contentPanel.createLinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, strings[27], 0);
			groupPanel.addComponent (shotSaveCheckBox, 0);
			groupPanel.addComponent (receiverSaveCheckBox, 0);
			shotSaveCheckBox.addActionListener (this);
			shotSaveCheckBox.setSelected (true);
			receiverSaveCheckBox.addActionListener (this);
			receiverSaveCheckBox.setSelected (true);

			contentPanel.addComponent(overwriteCheckBox, 0);
			
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addStretch (10);
			buttonPanel.addComponent (runButton, 0);
			buttonPanel.addComponent (cancelButton, 0);
			buttonPanel.addStretch (10);
			runButton.addActionListener (this);
			cancelButton.addActionListener (this);
			getContentPane ().add (contentPanel, strings[44]);
			getContentPane ().add (buttonPanel, strings[0]);

			// APPLICATION_MODAL makes setVisible(true) below block until the dialog is hidden or
			// disposed.
			setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
			pack ();
			// Filling the column list after pack also runs validateInputs, so the message label
			// and run button start in a consistent state.
			refreshColumnList ();
			setTitle (strings[15]);

			setLocationRelativeTo (null);
			// Blocks here while the modal dialog is open; construction only finishes after cancel
			// or window close.
			setVisible (true);
			requestFocus ();
			
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
	
	/**
	 * Rebuilds the column combo from the tables involved, counting a table as involved if it is
	 * either a source or a save target.
	 */
	protected void refreshColumnList () {
		try {
			// Example: shot source on, receiver source off, receiver save on gives both flags
			// true, so only columns common to the two tables are offered.
			boolean receiverCheck = this.receiverCheckBox.isSelected () | this.receiverSaveCheckBox.isSelected ();
			boolean shotCheck = this.shotCheckBox.isSelected () | this.shotSaveCheckBox.isSelected ();
			ArrayList<String> list = null;
			if (shotCheck && !receiverCheck)
				list = getDatabase().getColumnNames (strings[16]);
			if (!shotCheck && receiverCheck)
				list = getDatabase().getColumnNames (strings[13]);
			if ( shotCheck && receiverCheck) {
				list = getDatabase().commonColumns (strings[1],
							  strings[4]);
			}
			// With no table involved the list stays null and the combo is disabled, which
			// validateInputs then reports as an error.
			columnCombo.setEnabled (list != null);
			if (list != null) columnCombo.setStringArray (list);
			validateInputs ();
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}

	
	
	/**
	 * Grid path for range mode: samples with in-range values go into the Field2D grid, and
	 * out-of-range values in the save tables are replaced by the grid's value at their
	 * coordinates.
	 */
	protected void runRangeInterpolation () {
		try {
			if (!validateInputs ())
				return;
			String columnName = columnCombo.getSelectedString ();
			double minRange = Tools_Widget.extractDouble (minField, 0., -1.e30, 1.e30);
			double maxRange = Tools_Widget.extractDouble (maxField, 0., -1.e30, 1.e30);
			// An empty or inverted range, such as min 5 and max 5, would accept no sample, so the
			// run is refused before any cursor or grid change.
			if (minRange >= maxRange) {
				messageLabel.setText (strings[23]);
				messageLabel.setForeground (Color.red);
				return;
			}
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			
			// The shared grid is reinitialised and cleared so points from an earlier run do not
			// mix into this one.
			Field2D gpGridDriver = project.getGridGeometry ();
			gpGridDriver.initialize ();
			gpGridDriver.clear ();
			
			// Counts samples from both source tables; the grid is only interpolated when at least
			// one point was added.
			int nodesComputed = 0;
			if (receiverCheckBox.isSelected ())
				nodesComputed += addRangeSamples (project.receiverTable (), gpGridDriver);
			if (shotCheckBox.isSelected ())
				nodesComputed += addRangeSamples (project.shotTable (), gpGridDriver);

			if (nodesComputed < 1) {
				messageLabel.setText (strings[57]);
				messageLabel.setForeground (Color.red);
				// The return skips the cursor reset after the try block, so it is reset here.
				setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
				return;
			}
			
			gpGridDriver.interpolate(5);
			// Each save table is changed in memory first, then its column is pushed to the
			// database by name.
			if (receiverSaveCheckBox.isSelected()) {
				writeInterpolatedValues (project.receiverTable (), gpGridDriver);
				getDatabase().updateColumnValues (project.receiverTable (), columnName);
			}
			if (shotSaveCheckBox.isSelected()) {
				writeInterpolatedValues (project.shotTable (), gpGridDriver);
				getDatabase().updateColumnValues (project.shotTable (), columnName);
			}

		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
		try {
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
	
	/**
	 * Grid path for radius mode: rows outside the mute polygon become grid samples, and rows
	 * inside it are replaced by grid values and also exported to a file.
	 */
	protected void runRadiusInterpolation () {
		try {
			if (!validateInputs ())
				return;
			
			String columnName = columnCombo.getSelectedString ();

			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

			// Same grid reset as in range mode, so each run starts from an empty grid.
			Field2D gpGridDriver = project.getGridGeometry ();
			gpGridDriver.initialize ();
			gpGridDriver.clear ();
			
			int nodesComputed = 0;
			
			if (receiverCheckBox.isSelected ())
				nodesComputed += addBoundarySamples (project.receiverTable (), gpGridDriver);
			if (shotCheckBox.isSelected ())
				nodesComputed += addBoundarySamples (project.shotTable (), gpGridDriver);

			if (nodesComputed < 1) {
				messageLabel.setText (strings[41]);
				messageLabel.setForeground (Color.red);
				// Reset here because this return bypasses the shared cursor reset below.
				setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
				return;
			}

			gpGridDriver.interpolate(1);
			if (receiverSaveCheckBox.isSelected()) {
				exportInterpolatedTable(project.receiverTable (), gpGridDriver);
				getDatabase().updateColumnValues (project.receiverTable (), columnName);
			}
			if (shotSaveCheckBox.isSelected()) {
				exportInterpolatedTable(project.shotTable (), gpGridDriver);
				getDatabase().updateColumnValues (project.shotTable (), columnName);
			}

		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
		try {
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
	
	/**
	 * Dispatches the run button to one of the four paths, chosen by the mode radio and the
	 * overwrite checkbox.
	 */
	protected void runSelectedMode () {
		// When TableEditorDialog.getProjects() returns non-null, the grid path is followed by the
		// weighted-sum path in the same run.
		RefractionSession tester[] = TableEditorDialog.getProjects();
		try {
			if (!validateInputs ())
				return;
			
			if (radiusRadio.isSelected ()) {
				// Unchecked overwrite uses the Field2D grid; checked overwrite goes straight to
				// the weighted-sum fill.
				if (!overwriteCheckBox.isSelected()) {
					runRadiusInterpolation ();
					if (tester == null) return;
				}
				runGridInterpolation();
				return;
			}
			
			if (rangeRadio.isSelected ()) {

				if (!overwriteCheckBox.isSelected()) {
					runRangeInterpolation();
					if (tester == null) return;
				}
				runRangeFill();
				return;
			}

		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
	
	/**
	 * Replaces every out-of-range value in the table with the weighted average of in-range samples
	 * from the source tables, writing in place.
	 */
	protected void fillRangeValues (Table_Abstract table) {
		// A non-null result here ends the row loop before the first row is changed.
		RefractionSession tester[] = TableEditorDialog.getProjects();
		try {
			project.getMutePolygon ();
			String columnName = columnCombo.getSelectedString ();
			double minVal = Tools_Widget.extractDouble (minField, 0., -1.e30, 1.e30);
			double maxVal = Tools_Widget.extractDouble (maxField, 0., -1.e30, 1.e30);
			String xStr = strings[47];
			String yStr = strings[6];
			
			int columnX = table.column_indexOfColumn(xStr);
			int columnY = table.column_indexOfColumn(yStr);
			int columnVal = table.column_indexOfColumn(columnName);
			for (int row = 0; row < table.row_count(); ++row) {
				double value = table.getDouble (row, columnVal);
				double x = table.getDouble (row, columnX);
				double y = table.getDouble (row, columnY);
				
				if (tester != null) return;
				
				// we only want to modify values that
				// are outside the range
				if ((value < minVal) || (value > maxVal)) {
					// The total starts at 1e-40 instead of zero so the division never divides by
					// zero; with no contributing samples the result is 0 / 1e-40, that is 0.
					weightedSum = 0.;
					weightTotal = 1e-40;
					
					if (receiverCheckBox.isSelected()) {
						accumulateRangeWeight (project.receiverTable(), x, y);
					}
					if (shotCheckBox.isSelected()) {
						accumulateRangeWeight (project.shotTable (), x, y);
				}
					// Example: one sample of 20 at squared distance 30 weighs 10/40 = 0.25, giving
					// (0.25*20)/(0.25+1e-40), which is about 20.
					value = weightedSum / weightTotal;
					table.putDouble (row, columnVal, value);
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}

	
	/**
	 * Replaces every value whose node lies inside the mute polygon with the weighted average of
	 * unflagged nodes outside it.
	 */
	protected void fillGridValues (Table_Abstract table) {
		RefractionSession tester[] = TableEditorDialog.getProjects();
		
		try {
			MutePolygon boundaries = project.getMutePolygon ();
			String columnName = columnCombo.getSelectedString ();
			double minVal = Tools_Widget.extractDouble (minField, 0., -1.e30, 1.e30);
			double maxVal = Tools_Widget.extractDouble (maxField, 0., -1.e30, 1.e30);
			String xStr = strings[47];
			String yStr = strings[6];
			
			int columnX = table.column_indexOfColumn(xStr);
			int columnY = table.column_indexOfColumn(yStr);
			int columnVal = table.column_indexOfColumn(columnName);
			for (int row = 0; row < table.row_count(); ++row) {
				double value = table.getDouble (row, columnVal);
				double x = table.getDouble (row, columnX);
				double y = table.getDouble (row, columnY);
				
				if (tester != null) return;
				
				// we only want to modify values that
				// are within the grid boundaries
				if (boundaries.contains(x, y)) {
					// Reset per row: without it the next row would average in the previous row's
					// samples.
					weightedSum = 0.;
					weightTotal = 1e-40;
					
					if (receiverCheckBox.isSelected()) {
						accumulateRadiusWeight (project.receiverTable(), x, y);
					}
					if (shotCheckBox.isSelected()) {
						accumulateRadiusWeight (project.shotTable (), x, y);
					}
					value = weightedSum / weightTotal;
					table.putDouble (row, columnVal, value);
			}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}

	
	/**
	 * Weighted-sum path for radius mode: fills the receiver table then the shot table, each only
	 * if its save box is checked, and updates the database column after each.
	 */
	protected void runGridInterpolation () {
		try {
			if (!validateInputs ())
				return;
			String columnName = columnCombo.getSelectedString ();
			// The inner try blocks rethrow unchanged, so any failure skips the remaining table and
			// is reported by the outer catch.
			try {
				setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
				if (receiverSaveCheckBox.isSelected()) {
					fillGridValues (project.receiverTable());
					getDatabase().updateColumnValues (project.receiverTable (), columnName);
				}
			}
			catch (Exception exception2) { throw wrapException(exception2); }
			try {
				if (shotSaveCheckBox.isSelected()) {
					fillGridValues (project.shotTable());
					getDatabase().updateColumnValues (project.shotTable (), columnName);
				}
			}
			catch (Exception exception6) { throw wrapException(exception6); }
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
		// Runs after success or failure so the wait cursor set above is always cleared.
		try {
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}	
	
	
	/**
	 * Weighted-sum path for range mode, with the same per-table order and database update as
	 * runGridInterpolation.
	 */
	protected void runRangeFill () {
		try {
			if (!validateInputs ())
				return;
			String columnName = columnCombo.getSelectedString ();
			double minRange = Tools_Widget.extractDouble (minField, 0., -1.e30, 1.e30);
			double maxRange = Tools_Widget.extractDouble (maxField, 0., -1.e30, 1.e30);
			// Checked again here because this path can be reached without runRangeInterpolation's
			// own check.
			if (minRange >= maxRange) {
				messageLabel.setText (strings[38]);
				messageLabel.setForeground (Color.red);
				return;
			}
			
			try {
				setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
				if (receiverSaveCheckBox.isSelected()) {
					fillRangeValues (project.receiverTable());
					getDatabase().updateColumnValues (project.receiverTable (), columnName);
				}
			}
			catch (Exception exception2) { throw wrapException(exception2); }
			try {
				if (shotSaveCheckBox.isSelected()) {
					fillRangeValues (project.shotTable());
					getDatabase().updateColumnValues (project.shotTable (), columnName);
				}
			}
			catch (Exception exception6) { throw wrapException(exception6); }
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
		try {
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}	
	
	// Accumulates inverse-distance weights of the unmasked nodes outside the grid boundaries
	protected void accumulateRadiusWeight (Table_Abstract table, double ptX, double ptY) {
		// Adds to weightedSum and weightTotal; the caller must reset both before the first call
		// for a row.
		RefractionSession tester[] = TableEditorDialog.getProjects();
		try {
			String columnName = columnCombo.getSelectedString ();
			MutePolygon boundaries = project.getMutePolygon ();
			String xStr = strings[47];
			String yStr = strings[6];
			
			int columnX = table.column_indexOfColumn(xStr);
			int columnY = table.column_indexOfColumn(yStr);
			int columnMasked = table.column_indexOfColumn (strings[55]);
			int columnVal = table.column_indexOfColumn(columnName);
			for (int row = 0; row < table.row_count(); ++row) {
				double value = table.getDouble(row, columnVal);
				double x = table.getDouble(row, columnX);
				double y = table.getDouble(row, columnY);
				
				if (tester != null) return;
				
				// only nodes outside the grid boundaries
				// contribute to the weighted sum
				if (!boundaries.contains(x, y) && !table.getBool(row, columnMasked)) {
					// Squared distance is used directly, with no square root.
					double distance = (ptX-x)*(ptX-x) + (ptY-y)*(ptY-y);
					// Weight falls from 1 at distance 0 to 0.5 at squared distance 10 and toward 0
					// far away; the constant 10 keeps a sample at the same spot from giving an
					// infinite weight.
					double weight = 10. / (10. + distance);
					weightedSum += weight * value;
					weightTotal += weight;
				}
			}
			
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
	
	// Accumulates inverse-distance weights of the unmasked nodes whose values are within the range
	protected void accumulateRangeWeight (Table_Abstract table, double ptX, double ptY) {
		// Same accumulation as accumulateRadiusWeight, but chooses samples by value range instead
		// of position.
		RefractionSession tester[] = TableEditorDialog.getProjects();
		try {
			String columnName = columnCombo.getSelectedString ();
			double minVal = Tools_Widget.extractDouble (minField, 0, -1.e30, 1.e30);
			double maxVal = Tools_Widget.extractDouble (maxField, 0, -1.e30, 1.e30);
			String xStr = strings[47];
			String yStr = strings[6];
			
			int columnX = table.column_indexOfColumn(xStr);
			int columnY = table.column_indexOfColumn(yStr);
			int columnMasked = table.column_indexOfColumn (strings[32]);
			int columnVal = table.column_indexOfColumn(columnName);
			for (int row = 0; row < table.row_count(); ++row) {
				double value = table.getDouble(row, columnVal);
				
				if (tester != null) return;
				
				// Bounds are inclusive: a value equal to min or max counts as a valid sample.
				if (value >= minVal && value <= maxVal) {
					// Rows whose flag column is true are left out even when their value is in
					// range.
					if (!table.getBool(row, columnMasked)) {
						double x = table.getDouble(row, columnX);
						double y = table.getDouble(row, columnY);
						double distance = (ptX-x)*(ptX-x) + (ptY-y)*(ptY-y);
						double weight = 10. / (10. + distance);
						weightedSum += weight * value;
						weightTotal += weight;
					}
				}
				
				if (tester != null) return;
			}
			
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
	
	/**
	 * Replaces only out-of-range values, so rows already in range keep their stored value.
	 */
	protected void writeInterpolatedValues (Table_Abstract table, Field2D gpGridDriver) {
		RefractionSession tester[] = TableEditorDialog.getProjects();
		try {
			String columnName = columnCombo.getSelectedString ();
			double minVal = Tools_Widget.extractDouble (minField, 0, -1.e30, 1.e30);
			double maxVal = Tools_Widget.extractDouble (maxField, 0, -1.e30, 1.e30);
			
			String xStr = strings[47];
			String yStr = strings[6];
			
			int columnX = table.column_indexOfColumn(xStr);
			int columnY = table.column_indexOfColumn(yStr);
			int columnVal = table.column_indexOfColumn(columnName);
			for (int row = 0; row < table.row_count(); ++row) {
				double value = table.getDouble(row, columnVal);
				
				if (tester != null) return;
				
				// Example: with min 0 and max 100, a stored 150 or -3 is replaced and 100 is kept.
				if (value < minVal || value > maxVal) {
					double x = table.getDouble(row, columnX);
					double y = table.getDouble(row, columnY);
					// The grid must already be interpolated, or valueAt reads an unfilled grid.
					value = gpGridDriver.valueAt(x, y);
					table.putDouble (row, columnVal, value);
				}
			}
			
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
	
	// Interpolate the nodes inside the grid boundaries and
	// export the changed values to a file
	protected void exportInterpolatedTable (Table_Abstract inTable, Field2D gpGridDriver) {
		// Writes new values into inTable in place and collects one report row per changed node
		// into a separate in-memory table, which is then exported.
		RefractionSession tester[] = TableEditorDialog.getProjects();

		try {
			MutePolygon boundaries = project.getMutePolygon ();
			String columnName = columnCombo.getSelectedString ();
			String name = inTable.name ();
			Table_Abstract outTable = new Table_Memory ();
			
			outTable.setName (name);
			// -9999 marks the optional column as absent; report rows only fill it when its index
			// is non-negative.
			int overriddenColumn = -9999;
			
			String columnXStr = strings[14];
			String columnYStr = strings[45];
			String priorStr = strings[18];
			String differenceStr = strings[33];
			
			String overriddenColumnStr	= strings[19];
			String columnNodeXStr = strings[47];
			String columnNodeYStr = strings[6];
			String overriddenStr = strings[40];
			
			// Report columns: integer grid indices, the new value, the prior value, their
			// difference, and the node coordinates.
			int newX = outTable.column_append(columnXStr, DataType.Int);
			int newY = outTable.column_append(columnYStr, DataType.Int);
			int newVal = outTable.column_append (columnName, DataType.Double);
			int priorVal = outTable.column_append (columnName + priorStr, DataType.Double);
			int differenceVal = outTable.column_append (differenceStr, DataType.Double);
			
			int coordX = outTable.column_append (columnNodeXStr, DataType.Double);
			int coordY = outTable.column_append (columnNodeYStr, DataType.Double);
			
			int columnCheck = -9999;
			// The optional column is appended only when the input table has the named column.
			if (inTable.column_exists(overriddenStr)) {
				columnCheck = inTable.column_indexOfColumn (overriddenColumnStr);
				overriddenColumn = outTable.column_append (overriddenColumnStr, DataType.Int);
			}
			
			int readX = inTable.column_indexOfColumn (columnXStr);
			int readY = inTable.column_indexOfColumn (columnYStr);
			int readNodeX = inTable.column_indexOfColumn (columnNodeXStr);
			int readNodeY = inTable.column_indexOfColumn (columnNodeYStr);
			int readVal = inTable.column_indexOfColumn (columnName);

			for (int row = 0; row < inTable.row_count(); ++row) {
				double midVal = inTable.getDouble (row, readVal);
				
				double x = inTable.getDouble (row, readNodeX);
				double y = inTable.getDouble (row, readNodeY);
				
				if (tester != null) return;
				
				// we only want to modify values that
				// are within the grid boundaries
				if (boundaries.contains(x, y)) {
					// valueAt yields a float, so the stored value and the difference are computed
					// from single precision.
					float newMap = gpGridDriver.valueAt (x, y);
					
					// The input table is changed here; the caller then pushes it to the database.
					inTable.putDouble (row, readVal, newMap);
					
					int intX = inTable.getInt (row, readX);
					int intY = inTable.getInt (row, readY);
					
					int outRow = outTable.row_increment();
					outTable.putInt(outRow, newX, intX);
					outTable.putInt(outRow, newY, intY);
					outTable.putDouble(outRow, coordX, x);
					outTable.putDouble(outRow, coordY, y);
					outTable.putDouble(outRow, newVal, newMap);
					outTable.putDouble(outRow, priorVal, midVal);
					// Example: a prior value of 12.0 and a grid value of 15.5 record a difference
					// of 3.5.
					outTable.putDouble(outRow, differenceVal, newMap - midVal);
					
					if (overriddenColumn >= 0)
						outTable.putInt (outRow, overriddenColumn, inTable.getInt (row, columnCheck));
				}
				
				// A non-null result from getProjects() stops the loop after the first row, but the
				// report is still exported below.
				if (tester != null) break;
			}
			
			// interior nodes should be done now so
			// it's time to write the file
			String outFileName = project.projectPath () + "" + name + strings[37];
			outTable.exportColumn (outFileName);
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
	
	// Returns the count of nodes that were added
	protected int addBoundarySamples (Table_Abstract table, Field2D gpGridDriver) {
		// Feeds the grid with every row outside the mute polygon, at full weight, whatever its
		// value.
		RefractionSession tester[] = TableEditorDialog.getProjects();
		try {
			int nodesComputed = 0;
			MutePolygon boundaries = project.getMutePolygon ();
			String columnName = columnCombo.getSelectedString ();
			String xStr = strings[50];
			String yStr = strings[25];
			int columnX = table.column_indexOfColumn(xStr);
			int columnY = table.column_indexOfColumn(yStr);
			int columnIdx = table.column_indexOfColumn(columnName);
			
			for (int row = 0; row < table.row_count(); ++row) {
				double x = table.getDouble(row, columnX);
				double y = table.getDouble(row, columnY);
				double value = table.getDouble(row, columnIdx);
				
				boolean inside = boundaries.contains(x, y);
				// A non-null result from getProjects() ends here after one row, returning 1 or 0
				// from that row's inside test.
				if (tester != null) return inside ? 1 : 0;
				
				// Nodes inside the polygon are the ones to be replaced, so they must not act as
				// samples.
				if (!inside) {
					gpGridDriver.addPoint(x, y, (float)value, 1.f);
					nodesComputed++;
				}
				
				if (tester != null) break;
			}
			return nodesComputed;
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
		return 0;
	}

	
	// Returns the count of unmasked nodes with values within the range
	protected int addRangeSamples (Table_Abstract table, Field2D gpGridDriver) {
		// Feeds the grid with unflagged rows whose value is within the inclusive min/max range,
		// and counts them.
		RefractionSession tester[] = TableEditorDialog.getProjects();
		try {
			int nodesComputed = 0;
			MutePolygon boundaries = project.getMutePolygon ();
			boolean radiusMode = (radiusRadio.isSelected () && boundaries.isClosed ());
			
			String columnName = columnCombo.getSelectedString ();
			double minVal = Tools_Widget.extractDouble (minField, 0, -1.e30, 1.e30);
			double maxVal = Tools_Widget.extractDouble (maxField, 0, -1.e30, 1.e30);
			String xStr = strings[47];
			String yStr = strings[6];
			int columnX = table.column_indexOfColumn(xStr);
			int columnY = table.column_indexOfColumn(yStr);

			int columnMasked = table.column_indexOfColumn (strings[55]);
			
			int columnVal = table.column_indexOfColumn(columnName);
			for (int row = 0; row < table.row_count(); ++row) {
				double value = table.getDouble(row, columnVal);
				// Three-way comparison with min; comparison >= 0 means value >= min, and a NaN
				// value gives -1 and is skipped.
				int comparison = value > minVal ? 1 : value == minVal ? 0 : -1;
				if (tester != null) return comparison;
				
				// Example: with range 10 to 20, values 10, 15 and 20 are added and 9.9 or 20.1 are
				// not.
				if (comparison >= 0 && value <= maxVal) {
					if (!table.getBool(row, columnMasked)) {
						double x = table.getDouble(row, columnX);
						double y = table.getDouble(row, columnY);
						gpGridDriver.addPoint(x, y, (float)value, 1.f);
						nodesComputed++;
					}
				}
				
				if (tester != null) return nodesComputed;
			}
			return nodesComputed;
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
		return 0;
	}

	
	
	
	/**
	 * Disables run first and re-enables it only when every check passes, so a failure anywhere,
	 * including an exception, leaves it off.
	 */
	protected boolean validateInputs () {
		boolean success = true;
		try {
			boolean sourceSelected = receiverCheckBox.isSelected () || shotCheckBox.isSelected ();
			boolean saveSelected = receiverSaveCheckBox.isSelected () || shotSaveCheckBox.isSelected ();
			// Checks run in a fixed order (a save target, then a source, then an available column,
			// then an allowed column name) and only the first failure is shown.
			runButton.setEnabled (false);
			if (!saveSelected) {
				messageLabel.setText (strings[43]);
				messageLabel.setForeground (Color.red);
				success = false;
			} else if (!sourceSelected) {
				messageLabel.setText (strings[28]);
				messageLabel.setForeground (Color.red);
				success = false;
			} else if (!columnCombo.isEnabled ()) {
				messageLabel.setText (strings[48]);
				messageLabel.setForeground (Color.red);
				success = false;
			} else {
				// A null selection throws on equalsIgnoreCase; the catch below turns that into a
				// failed validation.
				String columnName = columnCombo.getSelectedString ();
				// these columns may not be interpolated
				success = !(columnName.equalsIgnoreCase (strings[47]) || columnName.equalsIgnoreCase (strings[6])
						|| columnName.equalsIgnoreCase (strings[22]) || columnName.equalsIgnoreCase (strings[52])
						|| columnName.equalsIgnoreCase (strings[53]) || columnName.equalsIgnoreCase (strings[20])
						|| columnName.equalsIgnoreCase (strings[30]));
				// Success is shown in blue and failures in red on the same message label.
				if (success) {
					messageLabel.setText (strings[17]);
					messageLabel.setForeground (Color.blue);
					runButton.setEnabled (true);
				} else {
					messageLabel.setText (strings[7]);
					messageLabel.setForeground (Color.red);
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
			success = false;
		}
		return success;
	}

	/**
	 * Looks up the database each call instead of caching it; on an exception it returns null and
	 * callers fail inside their own try.
	 */
	protected DatabaseConnection getDatabase () {
		try {
			return RefractionSession.getInstance().getDatabase();
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
		return null;
	}
	
	/**
	 * Called when the column combo changes, so the run button tracks the chosen column.
	 */
	public void handleGenericObjectListener (Object sender, Object parameter) {
		try {
			validateInputs ();
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}
	
	/**
	 * Every registered button, checkbox and radio lands here; the field enabling and status text
	 * are refreshed on each event before dispatch.
	 */
	@Override
	public void actionPerformed (ActionEvent actionEvent) {
		RefractionSession tester[] = TableEditorDialog.getProjects();
		try {
			// The min and max fields only apply to range mode, so they are disabled while radius
			// is chosen.
			minField.setEnabled (rangeRadio.isSelected ());
			maxField.setEnabled (rangeRadio.isSelected ());
			if (rangeRadio.isSelected ()) {
				statusLabel.setText (strings[12]);
				
				if (tester != null) {
					statusLabel.setText (strings[34]);
					statusLabel.setForeground (Color.red);
				}
			} else {
				statusLabel.setText (strings[34]);
				statusLabel.setForeground (Color.red);
			}
			// Choosing the range radio only updates the status text; no run or refresh follows.
			if (actionEvent.getSource () == rangeRadio) {
				statusLabel.setText (strings[24]);
				return;
			}
			// Any source or save checkbox changes which tables are involved, so the column list is
			// rebuilt; other sources fall through to run or cancel.
			if (!(actionEvent.getSource () == receiverCheckBox) && !(actionEvent.getSource () == receiverSaveCheckBox) && !(actionEvent.getSource () == shotCheckBox) && !(actionEvent.getSource () == shotSaveCheckBox)) {
				if (actionEvent.getSource () == runButton) {
					runSelectedMode ();
					return;
				}
				if (actionEvent.getSource () == cancelButton) {
					dispose();
					return;
				}
			} else {
				refreshColumnList ();
				return;
			}
		} catch (Exception exception) {
			ExceptionMonitor.add (exception);
		}
	}

	/**
	 * Returns its argument unchanged, so the inner catch blocks rethrow the original exception.
	 */
	private static Exception wrapException (Exception exception) {
		return exception;
	}

	
	/**
	 * Filled once by InitStrings in the static initializer, before any instance exists, since
	 * field initializers and the constructor read it.
	 */
	private static final String strings [] = new String [58];
	/**
	 * Splits each input into blocks and turns every block into one entry of strings, working
	 * through two inputs in turn.
	 */
	private static void InitStrings () {
		int stringsIndex = 0;
		String inputString = "";
		int inputStringLength = inputString.length ();
		int outputStringBlockLength = 5;
		int inputStringIndex = -1;
		// Each character is XORed with salt ^ keyAt(i % 7), with i its position in the block.
		int salt = 61;
		boolean lastInput = false;
		while (true) {
			// load the next block from input string
			inputStringIndex++;
			// The block ends at the input length, so a final block can be shorter than its stated
			// length.
			String inputStringBlock = inputString.substring (inputStringIndex, Math.min(inputStringIndex+outputStringBlockLength, inputString.length()));
			// decrypt the block character-by-character
			char inputStringBlockChar[] = inputStringBlock.toCharArray ();
			int inputStringBlockLength = inputStringBlockChar.length;
			for (int i2 = 0; i2 < inputStringBlockLength; i2++) inputStringBlockChar[i2] ^= salt ^ keyAt (i2 % 7);
			// store the decrypted string in strings array
			strings[stringsIndex++] = (new String (inputStringBlockChar)).intern ();
			// Skips past the block; the character that follows, if any, holds the next block's
			// length and is consumed by the increment at the top of the loop.
			inputStringIndex += outputStringBlockLength;
			if (inputStringIndex < inputStringLength) {
				// the character after a block holds the length of the next block
				outputStringBlockLength = inputString.charAt (inputStringIndex);
				continue;
			}
			if (lastInput)
				return;
			// continue with the second input string
			lastInput = true;
			// Second pass: same scheme with its own first-block length and salt; the method
			// returns once this input is used up.
			inputString = "";
			inputStringLength = inputString.length ();
			outputStringBlockLength = 55;
			inputStringIndex = -1;
			salt = 76;
		}
	}

	/**
	 * Gives one key value per position 0 to 6; InitStrings calls it with i % 7, so the default
	 * branch covers position 6.
	 */
	private static int keyAt (int index) {
		switch (index) {
		case 0:
			return 122;
		case 1:
			return 43;
		case 2:
			return 52;
		case 3:
			return 85;
		case 4:
			return 22;
		case 5:
			return 52;
		default:
			return 74;
		}
	}

	static { InitStrings(); }
}
