/*
 * Shows the dictionary's entries in a five-column table. The model reads dictionary.entries afresh
 * on every call, so the row count and cells follow the live list. Offset and scale cells are
 * editable only when editable is set. A successful edit changes the entry in place and broadcasts
 * through the dictionary's listener controller.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

// The entries of a SEG-Y dictionary: which trace header bytes fill which ensemble header entry. With editable,
// the byte offset and scale of an entry can be changed in the table.
public class SegyDictionaryPanel extends JPanel
	{
	protected Segy_Dictionary dictionary;
	protected boolean editable;

	public SegyDictionaryPanel(Segy segy, Segy_Dictionary dictionary, boolean editable)
		{
		super(new BorderLayout());
		this.dictionary = dictionary;
		this.editable = editable;
		add(new JScrollPane(new JTable(new EntryModel())), BorderLayout.CENTER);
		}

	protected class EntryModel extends AbstractTableModel
		{
		public int getRowCount() { return dictionary.entries.size(); }
		public int getColumnCount() { return 5; }

		public Object getValueAt(int row, int column)
			{
			Segy_Dictionary.Entry entry = dictionary.entries.get(row);
			switch (column)
				{
				case 0: return entry.group;
				case 1: return entry.name;
				case 2: return entry.offset;
				case 3: return entry.dataType;
				// Column 4, and any higher index, gives the scale.
				default: return entry.scale;
				}
			}

		public boolean isCellEditable(int row, int column) { return editable && (column == 2 || column == 4); }

		public void setValueAt(Object value, int row, int column)
			{
			Segy_Dictionary.Entry entry = dictionary.entries.get(row);
			try
				{
				// Text that does not parse leaves the entry unchanged and sends no broadcast; for
				// example " 240 " sets offset 240 after trimming.
				if (column == 2)
					entry.offset = Integer.parseInt(value.toString().trim());
				else
					entry.scale = Double.parseDouble(value.toString().trim());
				}
			catch (NumberFormatException e)
				{
				return;
				}
			dictionary.getListenerController().broadcast(dictionary, null);
			}
		}
	}
