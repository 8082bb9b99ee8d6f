/*
 * A modal dialog that fills one column of the shot or receiver table with the offset of the
 * nearest point in a chosen geometry table. The constructor lists the target table's columns for
 * the key column and the geometry tables as sources. Selecting a source, through the listener
 * callback, refills the group, attribute and offset combos with that table's columns. Apply runs
 * computeNearest, which scans every target row against every queried source row, writes the
 * results back through the session's database, and closes the dialog only on success.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NearestTraceDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
	protected String tableName;
	protected RefractionSession database;
	/**
	 * These initializers read the static strings array, which is already filled by the time any
	 * instance is built, because class initialization precedes construction.
	 */
	protected JButton okButton = new JButton(strings[7]);
	protected JButton applyButton = new JButton(strings[6]);
	protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper offsetCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper groupCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper attributeCombo = new ComboStringListWrapper();
	protected JTextField thresholdField = new JTextField(strings[3]);
	protected ComboStringListWrapper keyCombo = new ComboStringListWrapper();
	public NearestTraceDialog(String tableName) {
		try {
			this.tableName = tableName;
			database = RefractionSession.getInstance();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget controlLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget topLayout = controlLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[1], 0);
			topLayout.addComponent(keyCombo, 0);
			// The key column is chosen from the target table in the main database, not from the
			// geometry database that the other combos use.
			keyCombo.setStringArray(database.getDatabase().getColumnNames(this.tableName));
			GridLayoutWidget thinRow = controlLayout.createGridLayoutWidget(3, strings[15], 0);
			int gridCol = 0;
			thinRow.addSimple(gridCol++, new JLabel(strings[21]), sourceCombo);
			thinRow.addSimple(gridCol++, new JLabel(strings[22]), groupCombo);
			thinRow.addSimple(gridCol++, new JLabel(strings[20]), attributeCombo);
			thinRow.addSimple(gridCol++, new JLabel(strings[16]), offsetCombo);
			thinRow.addSimple(gridCol++, new JLabel(strings[13]), thresholdField);
			sourceCombo.listener().addListener(this);
			sourceCombo.setStringArray(database.geometryDatabase().getTableNames());
			String sourceTable = sourceCombo.getSelectedString();
			database.geometryDatabase().getColumnNames(sourceTable);
			LinearLayoutWidget actionLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			actionLayout.addStretch(10);
			actionLayout.addComponent(applyButton, 0);
			actionLayout.addComponent(okButton, 0);
			actionLayout.addStretch(10);
			applyButton.addActionListener(this);
			okButton.addActionListener(this);
			getContentPane().add(controlLayout, strings[4]);
			getContentPane().add(actionLayout, strings[18]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Runs after pack so that the three field combos hold the columns of whichever source
			// table was selected first.
			refreshCombos();
			setSize(getSize().width + 200, getSize().height);
			setTitle(strings[9]);
			setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void refresh() {
		try {
			// A failure while reloading the lists is swallowed so that the dialog is still shown
			// with its previous contents.
			try {
				sourceCombo.setStringArray(database.geometryDatabase().getTableNames());
				refreshCombos();
			} catch (Exception ex) {
			}
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void refreshCombos() {
		try {
			String sourceTable = sourceCombo.getSelectedString();
			// One column list feeds all three combos, so the group, attribute and offset choices
			// always come from the same source table.
			ArrayList<String> fieldsList = database.geometryDatabase().getColumnNames(sourceTable);
			offsetCombo.setStringArray(fieldsList);
			groupCombo.setStringArray(fieldsList);
			attributeCombo.setStringArray(fieldsList);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected DatabaseConnection getDataSource() {
		try {
			return RefractionSession.getInstance().getDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public void handleGenericObjectListener(Object source, Object data) {
		try {
			// Only the source combo registers this listener, so other sources are ignored.
			if (source == sourceCombo) {
				refreshCombos();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected boolean computeNearest() {
		RefractionSession[] threadObj = RefractionSession.getSessions();
		try {
			String keyName = keyCombo.getSelectedString();
			boolean isReserved = false;
			// Four names are refused case-insensitively as key columns; writing nearest offsets
			// into them is blocked with an error message and a false result.
			if (keyName.equalsIgnoreCase(strings[5]) || keyName.equalsIgnoreCase(strings[10]) || keyName.equalsIgnoreCase(strings[17]) || keyName.equalsIgnoreCase(strings[14])) {
				isReserved = true;
			}
			if (isReserved) {
				JOptionPane.showMessageDialog(null, strings[11], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			Table_Abstract table = null;
			// Only two table names select a target table; any other name leaves table null, so the
			// first column lookup throws and the exception is reported.
			if (tableName.equalsIgnoreCase(strings[2])) {
				table = database.shotTable();
			}
			if (tableName.equalsIgnoreCase(strings[19])) {
				table = database.receiverTable();
			}
			String sourceTable = sourceCombo.getSelectedString();
			String groupX = groupCombo.getSelectedString();
			String groupY = attributeCombo.getSelectedString();
			String offsetField = offsetCombo.getSelectedString();
			// The threshold falls back to -1000 and is clamped to plus or minus 1e20; it is the
			// lowest offset a source row may have and still count.
			double range = Tools_Widget.extractDouble(thresholdField, -1000.0D, -1.0E20D, 1.0E20D);
			// The query format takes the two coordinate columns, the offset column and the source
			// table, in that order.
			String sql = String.format(strings[8], groupX, groupY, offsetField, sourceTable);
			Table_Abstract offsetTable = database.geometryDatabase().query(sourceTable, sql, Pecos.C);
			int c_gx = offsetTable.column_indexOfColumn(groupX);
			int c_gy = offsetTable.column_indexOfColumn(groupY);
			int c_offs = offsetTable.column_indexOfColumn(offsetField);
			int c_sx = table.column_indexOfColumn(strings[12]);
			int c_sy = table.column_indexOfColumn(strings[0]);
			int c_nearest = table.column_indexOfColumn(keyName);
			int col = 0;
			while (col < table.row_count()) {
				double minDist = 1.0E80D;
				double minOffset = 0.0D;
				double sx = table.getDouble(col, c_sx);
				double sy = table.getDouble(col, c_sy);
				int row = 0;
				// A non-null array from getSessions makes the method return false before any row
				// is written back.
				if (threadObj != null)
					return false;
				while (row < offsetTable.row_count()) {
					double gx = sx - offsetTable.getDouble(row, c_gx);
					double gy = sy - offsetTable.getDouble(row, c_gy);
					double loc_offs = offsetTable.getDouble(row, c_offs);
					// Squared distance is compared without a square root, since the ordering of
					// distances is the same. For example, with a target point at (10,0), a source
					// row at (13,4) with offset 5 gives 9+16=25. A row at (11,1) with offset -2000
					// is skipped under the default range, so the result is 5.
					double dist = gx * gx + gy * gy;
					// The strict less-than keeps the first of several equally near rows. If no row
					// passes the range test, minOffset stays 0.0 and that value is written.
					if (dist < minDist && loc_offs >= range) {
						minDist = dist;
						minOffset = loc_offs;
					}
					if (threadObj != null)
						break;
					row++;
				}
				table.putDouble(col, c_nearest, minOffset);
				col++;
				if (threadObj != null)
					break;
			}
			// The in-memory column is filled for every row first and then pushed to the database
			// in a single update of keyName.
			database.getDatabase().updateColumnValues(table, keyName);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			if (ev.getSource() == applyButton) {
				// Apply closes the dialog only after a successful computation, so a rejected key
				// or a failed query leaves it open for correction.
				if (!computeNearest()) {
					return;
				}
				dispose();
			} else if (ev.getSource() == okButton) {
				dispose();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * This is the table of labels, layout positions, the reserved key names, the target-table
	 * names and the query format, all looked up by fixed index throughout the class.
	 */
	private static final String[] strings;
	
	// Decodes the class's string table.
	static {
		// Twenty-three entries cover indices 0 through 22, which are all of the indices the class
		// reads.
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\b';
		int position = -1;
		decode: while (true) {
			int key = 108;
			position++;
			String part = packed.substring(position, Math.min(position + partLength, packed.length()));
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0: 
						mask = 7;
						break;
					case 1: 
						mask = 54;
						break;
					case 2: 
						mask = 79;
						break;
					case 3: 
						mask = 75;
						break;
					case 4: 
						mask = 111;
						break;
					case 5: 
						mask = 91;
						break;
					default: 
						mask = 96;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				position += partLength;
				if (stage == 0) {
					if (position >= packedLength) {
						break decode;
					}
					partLength = packed.charAt(position);
				} else {
					if (position < packedLength) {
						partLength = packed.charAt(position);
						continue decode;
					}
					packed = "";
					packedLength = "".length();
					partLength = '\f';
					position = -1;
				}
				key = 98;
				position++;
				part = packed.substring(position, Math.min(position + partLength, packed.length()));
				stage = 0;
			}
		}
		strings = decoded;
	}
}
