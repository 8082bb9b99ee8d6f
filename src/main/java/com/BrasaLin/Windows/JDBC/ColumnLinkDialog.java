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
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.SourceMode;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ColumnLinkDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected SourceMode mode;
	protected String sourceName;
	protected RefractionSession context;
	protected Table_Abstract table;

	protected JButton cancelButton = new JButton(labels[20]);
	protected JButton okButton;

	protected ComboStringListWrapper sourceCombo;
	protected ComboStringListWrapper valueCombo;
	protected ComboStringListWrapper keyCombo;
	protected ComboStringListWrapper typeCombo;
	protected ComboStringListWrapper columnCombo;

	protected JCheckBox fillCheckBox;

	protected JTextField defaultValueField;

	private static final String[] labels;

	static
	{
		// the labels are stored in two packed blocks, each decoded with its own key
		String[] decoded = new String[23];
		int count = 0;
		for (int block = 0; block < 2; block++)
		{
			String packed = "";
			int length = ')';
			int key = 94;
			if (block == 1)
			{
				packed = "";
				length = '\u000e';
				key = 49;
			}
			int pos = 0;
			while (true)
			{
				char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 76;
							break;
						case 1:
							mask = 104;
							break;
						case 2:
							mask = 127;
							break;
						case 3:
							mask = 125;
							break;
						case 4:
							mask = 38;
							break;
						case 5:
							mask = 100;
							break;
						default:
							mask = 99;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += length;
				if (pos >= packed.length())
					break;
				length = packed.charAt(pos);
				pos++;
			}
		}
		labels = decoded;
	}

	public ColumnLinkDialog(SourceMode sourceMode, String sourceName)
	{
		super();

		okButton = new JButton(labels[12]);
		sourceCombo = new ComboStringListWrapper();
		valueCombo = new ComboStringListWrapper();
		keyCombo = new ComboStringListWrapper();
		typeCombo = new ComboStringListWrapper();
		columnCombo = new ComboStringListWrapper();
		fillCheckBox = new JCheckBox(labels[15]);
		defaultValueField = new JTextField(labels[19]);

		try
		{
			mode = sourceMode;
			this.sourceName = sourceName;
			context = RefractionSession.getInstance();

			this.getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget grid = mainWidget.createGridLayoutWidget(3, labels[7], 0);

			int index = 0;
			grid.addSimple(index++, new JLabel(labels[18]), sourceCombo);
			grid.addSimple(index++, new JLabel(labels[3]), keyCombo);
			grid.addSimple(index++, new JLabel(labels[4]), valueCombo);

			sourceCombo.listener().addListener(this);

			if ((mode == SourceMode.Geometry) && this.sourceName.equalsIgnoreCase(labels[16]))
				table = context.shotTable();

			if ((mode == SourceMode.Geometry) && this.sourceName.equalsIgnoreCase(labels[9]))
				table = context.receiverTable();

			if (mode == SourceMode.Import)
			{
				DatabaseConnection database = context.getDatabase();
				table = database.query(this.sourceName, labels[21] + this.sourceName, Pecos.C);
			}

			grid = mainWidget.createGridLayoutWidget(3, labels[13], 0);

			index = 0;
			grid.addSimple(index++, new JLabel(labels[5]), columnCombo);
			grid.addSimple(index++, new JLabel(labels[17]), typeCombo);
			grid.addSimple(index++, new JLabel(" "), fillCheckBox);
			grid.addSimple(index++, new JLabel(labels[1]),
				defaultValueField);

			fillCheckBox.setSelected(false);
			fillCheckBox.addActionListener(this);

			columnCombo.setStringArray(table.column_listOfNames());
			typeCombo.setStringArray(table.column_listOfNames());

			sourceCombo.setStringArray(context.getDatabase().getTableNames());
			String selectedTableName = sourceCombo.getSelectedString();
			context.getDatabase().getColumnNames(selectedTableName);

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			this.getContentPane().add(mainWidget, labels[11]);
			this.getContentPane().add(buttonLayout, labels[2]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this
				.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			refreshValueColumns();
			this.setSize(getSize().width + 200,
				getSize().height);
			this.setTitle(labels[14]);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshValueColumns()
	{
		try
		{
			String selectedTableName = sourceCombo.getSelectedString();

			ArrayList<String> columnNames_arrayList = context.getDatabase()
				.getColumnNames(selectedTableName);
			valueCombo.setStringArray(columnNames_arrayList);
			keyCombo.setStringArray(columnNames_arrayList);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected DatabaseConnection getDatabase()
	{
		try
		{
			RefractionSession context = RefractionSession
				.getInstance();
			return context.geometryDatabase();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public void handleGenericObjectListener(Object source, Object eventData)
	{
		try
		{
			if (source == sourceCombo)
			{
				refreshValueColumns();
				return;
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected boolean applyMapping()
	{
		try
		{
			String type = typeCombo.getSelectedString();
			String tableKey = columnCombo.getSelectedString();

			// two target columns may not be overwritten
			boolean isRejected = (type
				.equalsIgnoreCase(labels[22]) || type
				.equalsIgnoreCase(labels[8]));
			if (isRejected)
			{
				JOptionPane.showMessageDialog(null, labels[10], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			int typeCol = table
				.column_indexOfColumn(tableKey);

			int destIdCol = table.column_indexOfColumn(type);
			HashMap_Integer trace2dataMap = new HashMap_Integer();

			for (int row = 0; row < table.row_count(); row++)
			{
				int index = table.getInt(row, typeCol);

				if (trace2dataMap.containsKey(index))
				{
					JOptionPane.showMessageDialog(null, labels[0], " ",
						JOptionPane.ERROR_MESSAGE);
					return false;
				}

				trace2dataMap.put(index, row);
			}

			if (fillCheckBox.isSelected())
			{
				double defaultValue = Tools_Widget
					.extractDouble(defaultValueField, -9999, -1e20, 1e20);

				for (int i = 0; i < table.row_count(); i++)
					table.putDouble(i, destIdCol, defaultValue);
			}

			String sourceTable = sourceCombo.getSelectedString();
			String keyName = keyCombo.getSelectedString();
			String columnName = valueCombo.getSelectedString();
			String sql = String.format(labels[6], keyName, columnName,
				sourceTable);
			Table_Abstract refTable = context.getDatabase().query(sourceTable, sql, Pecos.C);

			int keyColumn = refTable
				.column_indexOfColumn(keyName);
			int valColumn = refTable
				.column_indexOfColumn(columnName);

			for (int row = 0; row < refTable.row_count(); row++)
			{
				int index = refTable.getInt(row, keyColumn);
				double value = refTable.getDouble(row, valColumn);

				if (trace2dataMap.containsKey(index))
				{
					int dest = trace2dataMap.get(index);
					table.putDouble(dest, destIdCol, value);
				}
			}

			if (mode == SourceMode.Geometry)
				context.geometryDatabase().updateColumnValues(table, type);
			if (mode == SourceMode.Import)
				context.getDatabase().updateColumnValues(table, type);

			return true;

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				if (!applyMapping())
					return;
				this.dispose();
				return;
			}

			if (e.getSource() == cancelButton)
			{
				this.dispose();
				return;
			}
		} catch (Exception e2)
		{
			ExceptionMonitor.add(e2);
		}
	}
}
