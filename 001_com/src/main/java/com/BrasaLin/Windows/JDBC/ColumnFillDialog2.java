/*
 * Shows a modal dialog that copies values from a column of another database table into one column
 * of a local table, matching rows by an integer key, and then saves that column. The constructor
 * picks the local table from the mode and table name, builds one panel for the foreign table, join
 * key and value column and another for the local id column, fill column and optional constant,
 * then blocks until the dialog is disposed. Choosing a different foreign table reloads its column
 * lists through the listener callback. OK runs applyFill, and the dialog closes only when that
 * returns true; exceptions go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionMode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ColumnFillDialog2 extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	/**
	 * Decides where the local table comes from (Geometry: shot or receiver table chosen by name;
	 * Import: queried from the connection) and which connection saves the result.
	 */
	protected RefractionMode mode;
	protected String tableName;

	protected RefractionContext session;
	/**
	 * Stays null when mode and name match none of the constructor's cases; the column listing then
	 * throws, the catch logs it, and the dialog is never shown.
	 */
	protected Table_Abstract table;

	protected JButton cancelButton = new JButton(labels[5]);
	protected JButton okButton = new JButton(labels[9]);

	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
	/**
	 * Together with valueCombo, holds the foreign table's column names, both reloaded by
	 * refreshColumns.
	 */
	protected ComboStringListWrapper joinKeyCombo = new ComboStringListWrapper();

	protected ComboStringListWrapper fillColumnCombo = new ComboStringListWrapper();
	/**
	 * Together with fillColumnCombo, lists the local table's columns: the id column supplies the
	 * keys and the fill column receives the values.
	 */
	protected ComboStringListWrapper idColumnCombo = new ComboStringListWrapper();
	protected JCheckBox fillCheckBox;
	protected JTextField fillValueField;

	public ColumnFillDialog2(RefractionMode mode, String TN)
	{
		RefractionContext[] txhds = DatabaseHolder.allContexts();

		fillCheckBox = new JCheckBox(labels[20]);
		fillValueField = new JTextField(labels[8]);

		try
		{
			this.mode = mode;
			tableName = TN;
			session = RefractionContext.current();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget upperPanel = mainPanel.createGridLayoutWidget(3, labels[0], 0);
			int col = 0;
			upperPanel.addSimple(col++, new JLabel(labels[19]), tableCombo);
			upperPanel.addSimple(col++, new JLabel(labels[16]), joinKeyCombo);
			upperPanel.addSimple(col++, new JLabel(labels[3]), valueCombo);
			// Registering here makes a change of foreign table reach handleGenericObjectListener,
			// which reloads the join key and value lists.
			tableCombo.listener().addListener(this);

			if(this.mode == RefractionMode.Geometry)
			{
				if(tableName.equalsIgnoreCase(labels[22])) table = session.shotTable();
			}
			if(this.mode == RefractionMode.Geometry && tableName.equalsIgnoreCase(labels[12]))
			{
				table = session.receiverTable();
				if(txhds != null)
				{
				}
			}

			if(this.mode == RefractionMode.Import)
			{
				// The query text is a label prefix followed directly by the table name.
				table = session.connection().query(tableName, labels[17] + tableName, Pecos.B);
			}

			upperPanel = mainPanel.createGridLayoutWidget(3, labels[7], 0);
			col = 0;
			upperPanel.addSimple(col++, new JLabel(labels[21]), idColumnCombo);
			upperPanel.addSimple(col++, new JLabel(labels[13]), fillColumnCombo);
			upperPanel.addSimple(col++, new JLabel(" "), fillCheckBox);
			upperPanel.addSimple(col++, new JLabel(labels[10]), fillValueField);
			fillCheckBox.setSelected(false);
			fillCheckBox.addActionListener(this);
			idColumnCombo.setStringArray(table.column_listOfNames());
			fillColumnCombo.setStringArray(table.column_listOfNames());

			tableCombo.setStringArray(session.connection().tableNames());
			String selectedTableName = tableCombo.getSelectedString();
			session.connection().columnsOf(selectedTableName);

			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addStretch(10);
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(mainPanel, labels[4]);
			getContentPane().add(buttonPanel, labels[14]);
			// With application modality, setVisible below blocks, so the constructor returns only
			// after OK succeeds, Cancel is pressed or the window is closed.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			// Runs after tableCombo is filled so the first selected table's columns appear in both
			// lists before the dialog is shown.
			refreshColumns();
			// Widens the packed dialog by 200 pixels and keeps its packed height.
			setSize(getSize().width + 200, getSize().height);
			setTitle(labels[1]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Asks the connection for the columns of the selected foreign table and gives the same list to
	 * both the value and join key combos; on failure both keep their previous contents.
	 */
	protected void refreshColumns()
	{
		try
		{
			String selectedTableName = tableCombo.getSelectedString();
			ArrayList<String> columnNames = session.connection().columnsOf(selectedTableName);
			valueCombo.setStringArray(columnNames);
			joinKeyCombo.setStringArray(columnNames);
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}

	/**
	 * Returns the current context's geometry connection, or null after logging when that lookup
	 * throws.
	 */
	protected DatabaseConnection getDatabaseSession()
	{
		try
		{
			return RefractionContext.current().geometryConnection();
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
		return null;
	}

	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// Only events from tableCombo are handled; events from other sources are ignored.
			if(source == tableCombo)
			{
				refreshColumns();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns true only after the fill column has been written and the save step reached; it
	 * returns false on a protected column, a duplicate id or any exception.
	 */
	protected boolean applyFill()
	{
		RefractionContext[] txhds = DatabaseHolder.allContexts();
		try
		{
			String fillColStr = fillColumnCombo.getSelectedString();
			String idColStr = idColumnCombo.getSelectedString();
			// Two column names held in the labels table are refused as fill targets, compared
			// case-insensitively.
			boolean protectedColumn = fillColStr.equalsIgnoreCase(labels[11]) || fillColStr.equalsIgnoreCase(labels[6]);
			if(protectedColumn)
			{
				JOptionPane.showMessageDialog(null, labels[15], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			int idColIndex = table.column_indexOfColumn(idColStr);
			int fillColIndex = table.column_indexOfColumn(fillColStr);

			// Maps each local id to its row index; ids 7 and 9 in rows 0 and 1 give {7→0, 9→1},
			// which the foreign rows are later matched against.
			HashMap_Integer values = new HashMap_Integer();
			boolean fill;
			for(int r = 0; ; r++)
			{
				if(r >= table.row_count())
				{
					fill = fillCheckBox.isSelected();
					break;
				}
				int id = table.getInt(r, idColIndex);
				boolean duplicate = values.containsKey(id);
				if(txhds != null)
				{
					fill = duplicate;
					break;
				}
				// A repeated id would leave a foreign value with two candidate rows, so the fill
				// is refused.
				if(duplicate)
				{
					JOptionPane.showMessageDialog(null, labels[18], " ", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				values.put(id, r);
			}

			// When the box is ticked, every row gets the field's value first, so rows without a
			// foreign match keep that constant instead of their old contents.
			if(fill)
			{
				double value = Tools_Widget.extractDouble(fillValueField, -9999, -0.1E21, 0.1E21);
				for(int r = 0; r < table.row_count(); r++)
				{
					if(txhds != null) break;
					table.putDouble(r, fillColIndex, value);
				}
			}

			String foreignTableName = tableCombo.getSelectedString();
			String foreignColName = joinKeyCombo.getSelectedString();
			String valCol = valueCombo.getSelectedString();
			// The format receives the join column, the value column and the table name, in that
			// order.
			String query = String.format(labels[2], foreignColName, valCol, foreignTableName);
			Table_Abstract fTable = session.connection().query(foreignTableName, query, Pecos.B);
			int foreignColIndex = fTable.column_indexOfColumn(foreignColName);
			int foreignValIndex = fTable.column_indexOfColumn(valCol);

			// Each foreign row whose key appears in the map overwrites the fill column at the
			// mapped row; foreign row (9, 2.5) writes 2.5 into row 1. Keys with no local row are
			// skipped, and a later foreign row with the same key overwrites an earlier one.
			for(int fr = 0; fr < fTable.row_count(); fr++)
			{
				int id = fTable.getInt(fr, foreignColIndex);
				double value = fTable.getDouble(fr, foreignValIndex);
				boolean known = values.containsKey(id);
				if(txhds != null) return known;
				if(known)
				{
					int key = values.get(id);
					table.putDouble(key, fillColIndex, value);
				}
			}

			// Only the fill column is saved; a mode other than these two saves nothing yet still
			// returns true.
			if(mode == RefractionMode.Geometry) session.geometryConnection().saveTable(table, fillColStr);
			if(mode == RefractionMode.Import) session.connection().saveTable(table, fillColStr);
			return true;
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
		return false;
	}

	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			if(evt.getSource() == okButton)
			{
				// On failure the dialog stays open so the user can change the selections and try
				// again.
				if(!applyFill()) return;
				dispose();
			}
			else if(evt.getSource() == cancelButton)
			{
				dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] labels;
	// Decodes the XOR-encoded label strings, stored as length-prefixed segments
	static
	{
		String[] decoded = new String[23];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 37;
		int position = -1;
		int key = 74;
		boolean firstBlock = true;
		// Each pass XORs one segment with key ^ mask, the mask cycling through seven values by
		// character index; the character after a segment gives the next segment's length, and
		// position++ steps past it.
		while(true)
		{
			position++;
			char[] chars = data.substring(position, Math.min(position + segmentLength, data.length())).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 21;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 108;
					break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += segmentLength) < dataLength)
			{
				segmentLength = data.charAt(position);
				continue;
			}
			// After the first data string runs out, decoding restarts once on a second string with
			// its own key and first length, appending to the same array.
			if(!firstBlock) break;
			firstBlock = false;
			data = "";
			dataLength = data.length();
			segmentLength = 17;
			position = -1;
			key = 103;
		}
		labels = decoded;
	}
}
