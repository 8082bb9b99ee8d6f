/*
 * Shows at most pageSize lines of a text file as a table, one row per line and one column per
 * field. Lines are split on blanks or commas, as AsciiValue.parseLine does, so a column index plus
 * one is an entry position. setSource only loads the lines; reset, scrollTo or refresh must follow
 * before a page is shown. Each refresh rebuilds the table from firstIndex, selects the field of
 * the model's chosen entry and calls onPageChanged. A click reports the field and the line's index
 * in the whole file through onCellEdited.
 */
package com.BrasaLin.Windows.ASCII;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** A page of the lines of an ASCII data file, parted into their fields; a click on a field tells the owner. */
public class RecordPager extends JPanel
{
	public interface PagerListener
	{
		void onCellEdited(RecordPager source, int field, int offset);
		void onPageChanged(RecordPager source);
		void onPagerSizeChanged(RecordPager source, int size);
	}

	public int pageSize = 20;
	protected final PagerListener owner;
	protected final AsciiValue model;
	protected ArrayList<String> records = new ArrayList<String>();
	protected int firstIndex;
	protected final JTable table = new JTable();

	public RecordPager(PagerListener owner, AsciiValue model)
	{
		super(new BorderLayout());
		this.owner = owner;
		this.model = model;
		table.setCellSelectionEnabled(true);
		// With no editor for Object cells, a click selects a cell rather than editing it in place.
		table.setDefaultEditor(Object.class, null);
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				if (row >= 0 && column >= 0)
					RecordPager.this.owner.onCellEdited(RecordPager.this, column, firstIndex + row);
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/** Reads the lines of the file; none when it cannot be read. */
	public void setSource(String path)
	{
		records = new ArrayList<String>();
		try
		{
			records.addAll(Files.readAllLines(Paths.get(path)));
		}
		catch (Exception e)
		{
			records.clear();
		}
		firstIndex = 0;
	}

	public ArrayList<String> getRecords()
	{
		return records;
	}

	public int getFirstIndex()
	{
		return firstIndex;
	}

	public void scrollTo(int index)
	{
		// Clamped so that the last page stays full: with 50 lines and pageSize 20, index 45 gives
		// 30, and with fewer lines than pageSize the start is 0.
		firstIndex = Math.max(0, Math.min(index, records.size() - pageSize));
		refresh();
	}

	public void reset()
	{
		firstIndex = 0;
		refresh();
	}

	/** Shows the page, the field of the chosen entry selected. */
	public void refresh()
	{
		int last = Math.min(records.size(), firstIndex + pageSize);
		ArrayList<String[]> rows = new ArrayList<String[]>();
		int columns = 0;
		for (int i = firstIndex; i < last; i++)
		{
			String[] fields = records.get(i).trim().split("[\\s,]+");
			rows.add(fields);
			columns = Math.max(columns, fields.length);
		}
		DefaultTableModel page = new DefaultTableModel(rows.size(), columns);
		for (int r = 0; r < rows.size(); r++)
			for (int c = 0; c < rows.get(r).length; c++)
				page.setValueAt(rows.get(r)[c], r, c);
		table.setModel(page);
		if (model.selectedIndex >= 0 && model.selectedIndex < model.getRowCount() && rows.size() > 0)
		{
			// Positions count from 1 and columns from 0, so an entry at position 0 or past the
			// widest line selects no column.
			int field = model.getEntries().get(model.selectedIndex).position - 1;
			if (field >= 0 && field < columns)
			{
				table.setColumnSelectionInterval(field, field);
				table.setRowSelectionInterval(0, rows.size() - 1);
			}
		}
		owner.onPageChanged(this);
	}
}
