/*
 * Modal dialog that writes chosen columns of the session's trace table, joined with the matching
 * shot and receiver metadata rows, to a text file with one line per trace. showDialog resets the
 * finished flag, fills the three column lists through loadColumns and shows the dialog. The export
 * button then runs exportData, which turns each list's selection into ColumnSelection entries with
 * buildSelections, writes a header line and the data lines, and reports progress through
 * setPercentDone. The name lists filled by loadColumns must stay in step with the list contents,
 * because selections are looked up by list index.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class ExportDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener
{
	/**
	 * These field initializers can read labels because static initialization, done by the block at
	 * the end of the class, finishes before any instance is built.
	 */
	protected JButton          exportButton  = new JButton(labels[5]);
	protected JButton          cancelButton  = new JButton(labels[3]);
	protected FilePathWidget   filePathWidget;
	protected JList            shotList      = new JList<String>();
	protected JList            receiverList  = new JList<String>();
	protected JList            traceList     = new JList<String>();
	protected JProgressBar     progressBar   = new JProgressBar();
	/**
	 * Set to false by each showDialog and to true only after exportData has closed the file, so a
	 * caller can check it once the modal dialog returns.
	 */
	public    boolean          finished      = false;		

	/**
	 * Each list holds names in the same order as its JList; buildSelections maps selected list
	 * indices back through it, so a list and its JList must be refreshed together, as loadColumns
	 * does.
	 */
	protected ArrayList<String> shotColumns;
	protected ArrayList<String> receiverColumns;
	protected ArrayList<String> traceColumns;
	
	public ExportDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
						
			LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// file path widget
			filePathWidget = new FilePathWidget(false, false, 0, labels[2], null);
			filePathWidget.pathSelectionOrOutputOnly = false;
			layoutWidget.addComponent(filePathWidget, 0);
			
			// shot, receiver, and trace column selections
			int rowIndex = 0;
			GridLayoutWidget gridWidget = layoutWidget.createGridLayoutWidget(3, null, 10);
			gridWidget.addComponent(new JLabel(labels[13]), 0, rowIndex, 0.0, 5.0);
			gridWidget.addComponent(new JScrollPane(shotList), 1, rowIndex, 10.0, 5.0);
			++rowIndex;
			gridWidget.addComponent(new JLabel(labels[12]), 0, rowIndex, 0.0, 5.0);
			gridWidget.addComponent(new JScrollPane(receiverList), 1, rowIndex, 10.0, 5.0);
			++rowIndex;
			gridWidget.addComponent(new JLabel(labels[17]), 0, rowIndex, 0.0, 5.0);
			gridWidget.addComponent(new JScrollPane(traceList), 1, rowIndex, 10.0, 5.0);
			
			// progress bar
			progressBar.setMaximum(1000);
			layoutWidget.addComponent(progressBar, 0);
						
			// add buttons
			LinearLayoutWidget buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonWidget.addComponent(exportButton, 0);
			buttonWidget.addComponent(cancelButton, 0);
			exportButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonWidget.addStretch(10);
						
			getContentPane().add(layoutWidget, labels[8]);
			getContentPane().add(buttonWidget, labels[16]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
   			// Enlarges the packed size by 50 pixels in width and 400 in height, giving the three
   			// column lists more visible rows than their preferred size.
   			setSize(getSize().width+50, getSize().height+400);
			setTitle(labels[6]);

			// center on screen
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			// A failure here is only recorded, so the dialog may be left partly built.
			ExceptionMonitor.add(e);
		}
	}
	
	///////////
	//       //
	// Updates
	//       //
	///////////

	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			// adjust percent (in case not exactly 0 or 100)
			percent = Math.max(percent, 0.0);
			// The bar's maximum is 1000, so the value is tenths of a percent, clamped to 99.99;
			// e.g. 37.5 percent becomes 375, and anything above 100 shows as 999.
			percent = Math.min(percent, 99.99);			
			
			// update UI
			progressBar.setValue((int) (10.0 * percent));
			// Paints at once because exportData runs on the event thread inside the button
			// handler, where an ordinary repaint request would wait until the export ends; only a
			// 500 by 30 pixel area from the bar's origin is painted.
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Ignores messages; only progress reaches the UI.
	 */
	public void setMessage(String message)
	{
	}
	
	////////////////
	//            //
	// Text Files
	//            //
	////////////////
	
	// obtain metadata database connection
	protected DatabaseConnection getMetadataTable()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			return session.getDatabase();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Returns null on failure, so the getColumnNames call in loadColumns then throws and
			// is caught there.
			return null;
		}
	}
	
	////////
	//    //
	// UI
	//    //
	////////
		
	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

	protected void loadColumns()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			// Trace names are loaded first; if a metadata lookup below fails, the shot or receiver
			// list keeps its earlier names together with its earlier contents, so each pair stays
			// consistent.
			ITraceTable traceTable = session.getProject().traceTable();

			// trace columns
			traceColumns = traceTable.columns();
			// setListData with the same array order keeps JList index i equal to traceColumns
			// index i.
			traceList.setListData(traceColumns.toArray());

			// shot columns
			shotColumns = getMetadataTable().getColumnNames(labels[11]);
			shotList.setListData(shotColumns.toArray());
			
			// receiver columns
			receiverColumns = getMetadataTable().getColumnNames(labels[4]);
			receiverList.setListData(receiverColumns.toArray());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	
	public void showDialog()
	{
		try
		{
			// Cleared before showing so a success from an earlier export is not reported again.
			finished = false;
			loadColumns();
			progressBar.setValue(0);
			// Blocks here until the modal dialog is hidden or disposed.
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void handleGenericObjectListener(Object sender, Object action)
	{
	}

	//////////
	//      //
	// Query
	//      //
	//////////

	protected class ColumnSelection
	{
		/**
		 * The name from the column list, plus the index and type the target table reports for that
		 * name; exportData reads values by columnIndex.
		 */
		public String   columnName;
		public int      columnIndex;
		public DataType columnType;
	}
	
	/**
	 * Converts the list's selected indices, in ascending order, into ColumnSelection entries
	 * resolved against a trace table; e.g. selecting rows 0 and 2 of a list built from [A, B, C]
	 * yields entries for A and C. With no selection the loop adds nothing and an empty list comes
	 * back; if a lookup throws, null is returned.
	 */
	public ArrayList<ColumnSelection> buildSelections(ArrayList<String> columnNames, JList<String> selectionList, ITraceTable metadataTable)
	{
		String[] enumValues = CalibrationAction.TraceConfig.getNames();		
		
		try
		{
			ArrayList<ColumnSelection> result = new ArrayList<ColumnSelection>();
						
			// get selections, and return on no selection
			int[] selectedRows = selectionList.getSelectedIndices();
			if (selectedRows == null)
			{
				return result;				
			}
			
			// add all selections to vector
			for (int i=0; i<selectedRows.length; ++i)
			{
				ColumnSelection columnSelection = new ColumnSelection();
				columnSelection.columnName  = columnNames.get(selectedRows[i]);
				columnSelection.columnIndex = metadataTable.column_indexOfColumn(columnSelection.columnName);
				columnSelection.columnType  = metadataTable.column_type(columnSelection.columnIndex);
				if (enumValues == null)
				{
				    return result;
				}
				result.add(columnSelection);
			}
			
			return result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}		
	}
	
	/**
	 * Same as the overload above for shot and receiver tables; the overload is chosen by the
	 * static type of the table passed in.
	 */
	public ArrayList<ColumnSelection> buildSelections(ArrayList<String> columnNames, JList<String> selectionList, Table_Abstract metadataTable)
	{
		String[] enumValues = CalibrationAction.TraceConfig.getNames();		

		
		try
		{
			ArrayList<ColumnSelection> result = new ArrayList<ColumnSelection>();
						
			// get selections, and return on no selection
			int selectedRows[] = selectionList.getSelectedIndices();
			if (selectedRows == null)
			{
				return result;				
			}
			
			// add all selections to vector
			for (int i=0; i<selectedRows.length; ++i)
			{
				ColumnSelection columnSelection = new ColumnSelection();
				columnSelection.columnName  = columnNames.get(selectedRows[i]);
				columnSelection.columnIndex = metadataTable.column_indexOfColumn(columnSelection.columnName);
				columnSelection.columnType  = metadataTable.column_type(columnSelection.columnIndex);
				if (enumValues == null)
					return result;
				result.add(columnSelection);
			}
			
			return result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}		
	}

	protected void exportData()
	{
		String[] enumValues = CalibrationAction.TraceConfig.getNames();		

		
		try
		{
			// get table data for quick access
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable traceTable = session.getProject().traceTable();
			// Positions of the shot and receiver key columns in the trace table; each trace row's
			// values there link it to a metadata row.
			int shotColumnIndex = traceTable.column_indexOfColumn(labels[0]);
			int recvColumnIndex = traceTable.column_indexOfColumn(labels[10]);
			Table_Abstract shotTable = session.shotTable();
			Table_Abstract receiverTable = session.receiverTable();
			HashMap_Integer shotMap = session.shotIndexMap();
			HashMap_Integer receiverMap = session.receiverIndexMap();
			
			// build final selection vectors
			ArrayList<ColumnSelection> selectedShotColumns     = buildSelections(shotColumns, shotList, shotTable);
			ArrayList<ColumnSelection> selectedReceiverColumns = buildSelections(receiverColumns, receiverList, receiverTable);
			ArrayList<ColumnSelection> selectedTraceColumns    = buildSelections(traceColumns, traceList, traceTable);
			
			// open writer
			String exportPath = filePathWidget.getPath();
			// FileWriter replaces any existing file at this path.
			BufferedWriter writer = new BufferedWriter(new FileWriter(exportPath));
			
			// write header
			boolean writtenColumn = false;
			for (ColumnSelection columnSelection : selectedShotColumns)
			{
				if (writtenColumn)
				{
					writer.write(labels[7]);
				}
				// Each group's header names get their own prefix, labels[14], labels[1] or
				// labels[9].
				writer.write(labels[14] + columnSelection.columnName); 
				writtenColumn = true;
				if (enumValues == null)
				{
				    break;
				}
			}
			for (ColumnSelection columnSelection : selectedReceiverColumns)
			{
				if (writtenColumn)
				{
					writer.write(labels[15]);
				}
				writer.write(labels[1] + columnSelection.columnName);
				writtenColumn = true;
				if (enumValues == null)
				{
				    break;
				}
			}
			for (ColumnSelection columnSelection : selectedTraceColumns)
			{
				if (writtenColumn)
				{
					writer.write(labels[15]);
				}
				writer.write(labels[9] + columnSelection.columnName);
				writtenColumn = true;
				if (enumValues == null)
				{
				    break;
				}
			}
			writer.newLine();

			// write all trace data
			for (int traceRowIndex=0; traceRowIndex<traceTable.rowCount(); ++traceRowIndex)
			{
				// get shot and receiver row index for fast access to metadata table
				int shotRowIndex = shotMap.get(traceTable.getInt(traceRowIndex, shotColumnIndex));
				// The integer key stored in the trace row is mapped through the session index map
				// to a row index in the shot or receiver table.
				int receiverRowIndex = receiverMap.get(traceTable.getInt(traceRowIndex, recvColumnIndex));
				
				// write all selected row values
				writtenColumn = false;
				if (enumValues == null)
				{
				    return;
				}
				for (ColumnSelection columnSelection : selectedShotColumns)
				{
					if (writtenColumn)
					{
						writer.write(labels[15]);
					}
					writer.write(shotTable.getString(shotRowIndex, columnSelection.columnIndex));
					writtenColumn = true;
					if (enumValues == null)
					{
					    break;
					}
				}
				for (ColumnSelection columnSelection : selectedReceiverColumns)
				{
					if (writtenColumn)
					{
						writer.write(labels[15]);
					}
					writer.write(receiverTable.getString(receiverRowIndex, columnSelection.columnIndex));
					writtenColumn = true;
					if (enumValues == null)
					{
					    break;
					}
				}
				for (ColumnSelection columnSelection : selectedTraceColumns)
				{
					if (writtenColumn)
					{
						writer.write(labels[15]);
					}
					writer.write(traceTable.getString(traceRowIndex, columnSelection.columnIndex));
					writtenColumn = true;
					if (enumValues == null)
					{
					    break;
					}
				}
				// Progress is reported only on rows 0, 10000, 20000 and so on; e.g. with 50000
				// rows, row 20000 reports 40 percent.
				if ((traceRowIndex % 10000) == 0)
				{
					setPercentDone(100.0 * traceRowIndex / traceTable.rowCount());
				}
				writer.newLine();
				if (enumValues == null)
				{
				    break;
				}
			}
			// Closing flushes the buffered lines; only after that is the export marked finished.
			writer.close();
			finished = true;
			// Disposing ends the modal wait in showDialog.
			dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/////////////////
	//             //
	// Interaction
	//             //
	/////////////////
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The source is compared by identity to tell which of the two buttons fired.
			if (e.getSource() == exportButton)
			{
				exportData();
			}
			else if (e.getSource() == cancelButton)
			{
				dispose();			
			}
		}
		catch (Exception ex)
		{
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Eighteen entries, read throughout the class by fixed index as button captions, the title,
	 * layout positions, table and column names, header prefixes and separators.
	 */
	private static final String[] labels;
	static
	{
		// Fills labels at class load: each entry is built from a run of characters taken from a
		// source string, transformed by character position with a block key, and interned.
		String[] d = new String[18];
		int di = 0;
		int dj,dn;
		char dx;
		char m;
		String dw = "";
		dn = dw.length();
		dx = 6;
		dj = -1;
		m = 77;
		while (true)
		{
			String ds = dw.substring(++dj, Math.min(dj + dx, dw.length()));
			char[] dc = ds.toCharArray();
			for (int i=0,z=dc.length;i<z;++i)
			{
				switch (i%7)
				{
					case 0 : dc[i] ^= (m^121); continue;
					case 1 : dc[i] ^= (m^81); continue;
					case 2 : dc[i] ^= (m^110); continue;
					case 3 : dc[i] ^= (m^41); continue;
					case 4 : dc[i] ^= (m^97); continue;
					case 5 : dc[i] ^= (m^92); continue;
					default : dc[i] ^= (m^42); continue;
				}
			}
			d[di++] = new String(dc).intern();
			// Each run's length after the first is read from the character that follows the
			// previous run.
			if ((dj += dx) < dn)
			{
				dx = dw.charAt(dj);
				continue;
			}
			// Two source blocks are read, each with its own key; the loop stops after the second.
			if (m == 91)
			{
				break;
			}
			// second encoded block uses another key
			dw = "";
			dn = dw.length();
			dx = 5;
			dj = -1;
			m = 91;
		}
		labels = d;
	}
}
