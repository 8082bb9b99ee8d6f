package com.BrasaLin.Windows.Refraction.DelayTime;

import com.BrasaLin.Refraction.DelayTime.DelayModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

// The delay-time model of DelayTimeDialog2, one row a control point: whether it has a crossover for every
// refractor and whether they increase.
public class DelayTimePanel extends JPanel
	{
	// what the model was picked on
	public enum DelayTimePanelConfig { Traces, Picks }

	protected DelayModel model;
	protected DelayTimePanelConfig config;
	protected AbstractTableModel rows;
	protected JTable table;

	public DelayTimePanel(DelayModel model, DelayTimePanelConfig config)
		{
		super(new BorderLayout());
		this.model = model;
		this.config = config;
		rows = new AbstractTableModel()
			{
			public int getRowCount() { return model.getCount(); }
			public int getColumnCount() { return 3; }
			public Object getValueAt(int row, int column)
				{
				if (column == 0) return row;
				return column == 1 ? model.isComplete(row) : model.isEntryValid(row);
				}
			};
		table = new JTable(rows);
		add(new JScrollPane(table), BorderLayout.CENTER);
		}

	public void refresh() { rows.fireTableDataChanged(); }

	public void clearSelection() { table.clearSelection(); }

	public void close() { model = null; }
	}
