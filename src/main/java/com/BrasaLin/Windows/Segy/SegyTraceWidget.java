/*
 * Shows the trace headers of a file held by a Segy object. The file's traces start after a
 * 3600-byte prefix, and each begins with a 240-byte header. A format combo, a 1-based trace number
 * field and a 0-based slider pick a window of 10 consecutive traces. reloadTraces reads those
 * headers into TraceTableModel and fills an Ensemble for a second table, then broadcasts on this
 * widget's own listener. The shared updating flag makes every event handler ignore events while
 * the widget itself is changing its controls. Segy change notifications reset the slider range and
 * trigger a reload.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.TablePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class SegyTraceWidget extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener, ItemListener, ChangeListener 
{
	protected Segy segy;
	protected Ensemble ensemble;
	/**
	 * Set to true while this class changes its own controls, so stateChanged, itemStateChanged and
	 * actionPerformed return at once; stateChanged, actionPerformed and
	 * handleGenericObjectListener clear it again at their end.
	 */
	protected boolean updating;
	protected TraceTableModel traceModel;
	/**
	 * Fired after every reload with this widget as sender, so other code can read
	 * getFirstTraceHeader for the new window.
	 */
	protected GenericObjectListener listener;

	protected TablePanel binaryHeaderTable;
	protected TablePanel ensembleTable;
	
	protected JTextField traceField;
	protected JSlider traceSlider;
	protected JComboBox<String> formatCombo;
	
	public GenericObjectListener getListener()
	{
		return listener;
	}

	/** Shows the headers of another file. */
	public void setSegy(Segy segy)
	{
		this.segy = segy;
		this.segy.getListenerController().addListener(this);
		handleGenericObjectListener(segy, null);
	}

	public SegyTraceWidget(Segy segy)
	{
		super(Direction.Vertical, 3, null);
		
		// Keeps the combo's item listener from reacting while the combo is filled and its first
		// entry selected; the constructor itself loads no traces.
		updating = true;
		binaryHeaderTable = new TablePanel();
		ensembleTable = new TablePanel();
		traceField = new JTextField("");
		traceSlider = new JSlider();
		formatCombo = new JComboBox<>();

		traceModel = new TraceTableModel();
		listener = new GenericObjectListener();
		ensemble = new Ensemble();
		
		try {
		this.segy = segy;
		this.segy.getListenerController().addListener(this);
	
		LinearLayoutWidget controls = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);

		controls.addComponent(formatCombo, 0);
		// The order of these four entries must match the index tests in itemStateChanged: 0 Int, 1
		// Short, 2 Float, 3 FloatIBM.
		formatCombo.addItem(strings[41]);
		formatCombo.addItem(strings[32]);
		formatCombo.addItem(strings[34]);
		formatCombo.addItem(strings[51]);
		 
		formatCombo.setSelectedIndex(0);
		formatCombo.addItemListener(this);
		// Matches the combo's initial selection of index 0.
		traceModel.setDataType(DataType.Int);
		
		traceField.setMinimumSize(new Dimension(100, 13));
		traceField.addActionListener(this);
		
		controls.addComponent(traceField, 2);
		controls.addComponent(traceSlider, 10);
		traceSlider.addChangeListener(this);

		JTabbedPane tabs = new JTabbedPane();
		
		String html = buildHeaderHtml();

		// buildHeaderHtml returns an empty string on failure, so the HTML tab is added only when
		// real content was built.
		if (html.length() > 10)
		{
			JEditorPane editor = new JEditorPane();
			editor.setContentType(strings[9]);
			editor.setEditable(false);
			editor.setText(html);
			tabs.addTab(strings[57], new JScrollPane(editor));
		}
		
		tabs.addTab(strings[3], binaryHeaderTable);
		tabs.addTab(strings[17], ensembleTable);
		
		addComponent(tabs, 10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	

	/**
	 * Wraps the three values between four fixed pieces from the strings table; on any exception it
	 * logs and returns an empty string.
	 */
	protected String formatField(String fullName, String abbr, String unit)
	{
		try {
		return strings[33] + fullName + strings[62] + abbr + strings[53] + unit + strings[5];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}

	/**
	 * Appends a fixed opening, then 18 rows built by formatField, then a fixed closing, all taken
	 * from the strings table.
	 */
	protected String buildHeaderHtml()
	{
		try {
	    String html = strings[24];
	    
	    html += strings[43];
	  	html += strings[58];
	  	html += strings[61];
	  	html += strings[40];
	  	html += strings[52];
	  	html += strings[25];
	 	html += strings[42];

	  	html += strings[54];
	 	html += strings[6];
	  	html += strings[47];
	  	html += strings[55];
	  	html += strings[12];
	  	html += strings[29];
	  	html += strings[46];
	  	html += strings[20];
	  	html += strings[44];
	  
	    html += formatField(strings[28], strings[30], strings[56]);
	    html += formatField(strings[11], strings[13], strings[15]);
	    html += formatField(strings[7], strings[49], strings[35]);
	    html += formatField(strings[7], strings[48], strings[35]);
	    html += formatField(strings[7], strings[45], strings[35]);
	    html += formatField(strings[7], strings[14], strings[8]);
	    html += formatField(strings[7], strings[65], strings[1]);
	    html += formatField(strings[7], strings[16], strings[10]);
	    html += formatField(strings[7], strings[64], strings[0]);
	    html += formatField(strings[59], strings[26], strings[35]);
	    html += formatField(strings[2], strings[4], strings[35]);
	    html += formatField(strings[2], strings[31], strings[35]);
	    html += formatField(strings[2], strings[27], strings[35]);
	    html += formatField(strings[2], strings[22], strings[37]);
	    html += formatField(strings[2], strings[39], strings[38]);
	    html += formatField(strings[2], strings[66], strings[36]);
	    html += formatField(strings[2], strings[18], strings[21]);
	    html += formatField(strings[2], strings[19], strings[63]);
	    
	    html += strings[23];
	    
	    html += strings[50];
	    
	  	html += strings[60];
	  	
	  	
	  	return html;
	  	
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}
	
	/**
	 * Returns the model's own array, which the next successful loadTraces overwrites in place.
	 */
	public byte[] getFirstTraceHeader()
	{
		return traceModel.getFirstTrace();
	}
	
	/**
	 * The field holds a 1-based number, so "5" gives index 4; text that does not parse is logged
	 * and gives 0.
	 */
	public int getTraceIndex()
	{
		try {
		return Integer.parseInt(traceField.getText()) - 1;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return 0;
	}

	protected void reloadTraces()
	{
		try {
		// Clears the table first, so an unreadable file or a failed load leaves the table empty
		// instead of showing stale headers.
		binaryHeaderTable.getTable().setModel(new DefaultTableModel());

		if (!segy.isFileOK())
			return;

		int index = Integer.parseInt(traceField.getText()) - 1;
		int stride = segy.bytesPerTrace();


		
		// Reads up to 10 headers starting at the 0-based index, using the byte order from the
		// binary header and the per-trace size as the step between them.
		traceModel.loadTraces(segy.fileName(), index, segy.binaryHeader().byteOrder, stride);
		

		binaryHeaderTable.getTable().setModel(traceModel);

		// The ensemble is filled separately, and its failures are ignored, so the header table and
		// the broadcast still happen when it cannot be built.
		try
		{
			ensemble.clearTraces(false);
			segy.populateEnsemble(ensemble, index, 10, true, true);
			ensembleTable.getTable().setModel(new EnsembleTableModel(index, ensemble));
		} catch (Exception e) { }

		listener.broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent e)
	{
		try {
		if (updating)
			return;

		updating = true;

		// The slider value is 0-based and the field 1-based, so value 0 shows "1".
		traceField.setText(Integer.toString(1 + traceSlider.getValue()));
		reloadTraces();

		updating = false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try {
		if (updating)
			return;

		// Only the model's data type changes; the cached header bytes are reinterpreted and no
		// file read is needed.
		if (formatCombo.getSelectedIndex() == 0)
			traceModel.setDataType(DataType.Int);
		
		if (formatCombo.getSelectedIndex() == 1)
			traceModel.setDataType(DataType.Short);
		
		if (formatCombo.getSelectedIndex() == 2)
			traceModel.setDataType(DataType.Float);
		
		if (formatCombo.getSelectedIndex() == 3)
			traceModel.setDataType(DataType.FloatIBM);
		
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
		if (updating)
			return;

		updating = true;

		// A value of 0 or less puts the slider at 0, but the field text is left as typed, so
		// reloadTraces still parses it. "0" gives index -1, and loadTraces then skips that offset
		// below 3600.
		int index = Integer.parseInt(traceField.getText()) - 1;
		index = Math.max(index, 0);
		traceSlider.setValue(index);
		
		reloadTraces();
		updating = false;
		
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object forwardMe)
	{
		try {
		// Only notifications from the current Segy are handled.
		if (sender != segy)
			return;

		updating = true;

		formatCombo.setEnabled(segy.isFileOK());
		traceSlider.setEnabled(segy.isFileOK());
		traceField.setEnabled(segy.isFileOK());

		if (!segy.isFileOK())
			return;


		// Set range of traces
		int traceCount = segy.traceCount();
		
		// The slider's maximum is traceCount - 8. Its value is lowered first so the field keeps
		// matching it. With 100 traces the maximum is 92, the field shows 93, and the 10-trace
		// window starting there has only 8 traces inside the file, giving 8 columns.
		if (traceSlider.getValue() > traceCount - 8)
		{
			int val = traceCount - 8;
			val = Math.max(val, 0);
			traceSlider.setValue(val);
			traceField.setText(Integer.toString(1 + val));
		}

		traceSlider.setMaximum(traceCount - 8);


		reloadTraces();
		updating = false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Holds up to 10 reused 240-byte buffers. Column 0 labels the byte position and columns 1 to
	 * traceCount show one trace each. Each row index is used directly as a byte offset into the
	 * header.
	 */
	public class TraceTableModel extends AbstractTableModel
	{
		protected ArrayList<String> columnLabels;
		protected ArrayList<String> startLabels;
		protected ArrayList<String> endLabels;
		/**
		 * Allocated once with 10 entries; loadTraces refills them in order, so traceCount never
		 * exceeds 10.
		 */
		protected ArrayList<ByteBuffer> traceBuffers;
		protected DataType dataType;
		protected int traceCount;
		/**
		 * Scratch space for one header read; firstTrace keeps a copy of the first header read in
		 * the latest load.
		 */
		protected byte readBuffer[];
		protected byte []firstTrace;

		private static final String[] labels;

		static
		{
			String[] decoded = new String[8];
			int count = decodeStrings(decoded, 0, "", '\b', 110, new int[] {124, 81, 102, 2, 125, 85, 70});
			decodeStrings(decoded, count, "", (char) 5, 69, new int[] {124, 81, 102, 2, 125, 85, 70});
			labels = decoded;
		}

		public TraceTableModel()
		{
			columnLabels = new ArrayList<String>();
			traceBuffers = new ArrayList<ByteBuffer>();
			dataType = DataType.Int;
			traceCount = 0;
			readBuffer = new byte[240];
			firstTrace = new byte[240];
			startLabels = new ArrayList<String>();
			endLabels = new ArrayList<String>();
			
			try {
			for (int a=0; a < 10; a++)
			{
				columnLabels.add(labels[4]);
				traceBuffers.add(ByteBuffer.allocate(240));
			}
			
			for (int a=1; a <= 240; a++)
			{
				// Each label gets the 1-based first byte and the last byte of a 2-byte or 4-byte
				// value; for a = 1 the pairs are 1 and 2, and 1 and 4.
				startLabels.add(String.format(labels[5], a, a + 1));
				endLabels.add(String.format(labels[7], a, a + 3));
			}
			
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		public void clear()
		{
			try {
			traceCount = 0;
			fireTableStructureChanged();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public void setDataType(DataType type)
		{
			try {
			dataType = type;
			fireTableStructureChanged();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public void loadTraces(String fileName, int firstTrace, ByteOrder endian, int stride)
		{
			try {
			traceCount = 0;

			RandomAccessFile file = new RandomAccessFile(fileName, "");

			if (file.length() < 3600)
			{
				file.close();
				return;
			}

			long maxoffset = file.length();

			for (int a=firstTrace; a < firstTrace + 10; a++)
			{
				// The long cast keeps stride times index from overflowing int; with stride 4240
				// and a = 2 the offset is 3600 + 8480 = 12080.
				long offset = 3600L + stride * (long)a;

				//Make sure I'm within range
				if (offset >= 3600L && offset < maxoffset)
				{
					file.seek(offset);

					if (file.read(readBuffer, 0, 240) != 240)
						continue;

					ByteBuffer buffer = traceBuffers.get(traceCount);
					// rewind plus a 240-byte put overwrites the whole buffer, and the byte order
					// set next applies to the later getShort, getInt and getFloat calls.
					buffer.rewind();
					buffer.put(readBuffer);
					buffer.order(endian);
					columnLabels.set(traceCount, Integer.toString(a + 1));
					
					// Copied only for the first header read in this call; if none is read, the
					// earlier contents stay.
					if (traceCount == 0)
						System.arraycopy(readBuffer, 0, this.firstTrace, 0, 240);

					++traceCount;
				}
			}

			file.close();
			fireTableStructureChanged();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public byte []getFirstTrace()
		{
			return firstTrace;
		}
		
		@Override
		public String getColumnName(int index)
		{
			try {
			if (index == 0)
				return labels[6]; 
				
			return columnLabels.get(index - 1);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
			return labels[2];
		}

		@Override
		public int getRowCount()
		{
			// Short values need 2 bytes, so the last row is offset 238 and there are 239 rows;
			// 4-byte types end at offset 236, giving 237 rows.
			if (dataType == DataType.Short)
				return 239;
			
			return 237;
		}
		
		@Override
		public int getColumnCount()
		{
			return 1 + traceCount;
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			try {
			// The label list is chosen by value width, so each row's label names the bytes that
			// value covers.
			if (col == 0)
			{
				if (dataType == DataType.Short)
					return startLabels.get(row);
				
				return endLabels.get(row);
			}
			
			int index = col - 1;

			if (index < 0 || index >= traceCount)
				return labels[1]; 

			ByteBuffer buffer = traceBuffers.get(index);

			// Reads at the absolute offset row, so neighbouring rows overlap: row 0 covers bytes 0
			// to 3 and row 1 covers bytes 1 to 4 for Int.
			if (dataType == DataType.Short)
				return Integer.toString(buffer.getShort(row));
			else if (dataType == DataType.Int)
				return Integer.toString(buffer.getInt(row));
			else if (dataType == DataType.Float)
				return Float.toString(buffer.getFloat(row));
			else if (dataType == DataType.Long)
				return Long.toString(buffer.getLong(row));
			else if (dataType == DataType.FloatIBM)
			{
				float val = Tools_ByteArray.extractFloatUsingIBM(buffer.array(), row); 
				return Float.toString(val);
			}
			else
				return labels[0]; 
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
			
			return labels[3]; 
		}
	}
	
	/**
	 * Column 0 shows the sample row number and each later column shows one ensemble trace's
	 * samples as strings.
	 */
	public class EnsembleTableModel extends AbstractTableModel
	{
		protected Ensemble ensemble;
		protected int firstTraceNumber;

		private static final String[] labels;

		static
		{
			String[] decoded = new String[2];
			decodeStrings(decoded, 0, "", (char) 5, 54, new int[] {115, 14, 4, 35, 12, 41, 39});
			labels = decoded;
		}
		
		public EnsembleTableModel(int firstTraceNumber, Ensemble ensemble)
		{
			this.ensemble = ensemble;
			this.firstTraceNumber = firstTraceNumber;
		}
		
		@Override
		public String getColumnName(int index)
		{
			try {
			if (index < 1)
				return " "; 
			
			// firstTraceNumber is the 0-based index, so adding the 1-based column gives the
			// 1-based trace number; index 4 with column 1 shows "5".
			return Integer.toString(index + firstTraceNumber);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
			
			return labels[0]; 
		}

		@Override
		public int getRowCount() 
		{
			try {
			if (ensemble == null)
				return 0;
			
			if (ensemble.traceCount() < 1)
				return 0;
			
			// The row count comes from the first trace's data length only, and the same row range
			// is used for every column.
			return ensemble.trace(0).data().length();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public int getColumnCount() 
		{
			try {
			if (ensemble == null)
				return 0;
			
			if (ensemble.traceCount() < 1)
				return 0;
			
			return 1 + ensemble.traceCount();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public Object getValueAt(int row, int col) 
		{
			try {
			if (ensemble == null)
				return labels[1]; 
			
			if (ensemble.traceCount() < 1)
				return labels[0]; 
			
			if (col < 1)
				return Integer.toString(row);
			
			
			return ensemble.trace(col - 1).data().getStringValue(row);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
			
			return labels[0]; 
		}
    }
	
	/**
	 * Filled once in the static block below; every strings[n] lookup in this class uses these
	 * slots.
	 */
	private static final String[] strings;

	static
	{
		String[] decoded = new String[67];
		int count = decodeStrings(decoded, 0, "", '(', 4, new int[] {49, 46, 99, 70, 16, 66, 27});
		decodeStrings(decoded, count, "", '\n', 117, new int[] {49, 46, 99, 70, 16, 66, 27});
		strings = decoded;
	}

	// Decodes length-prefixed, XOR-masked strings from data into target starting at slot count; returns the next free slot
	private static int decodeStrings(String[] target, int count, String data, char firstLength, int key, int[] mask)
	{
		// The first chunk's length is passed in, and each later chunk is preceded in data by one
		// char giving its length. Each char is XORed with key XOR mask[i % 7], so position 7 in a
		// chunk reuses mask[0].
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray();
			for (int a = 0; a < chars.length; a++)
				chars[a] = (char) (chars[a] ^ (key ^ mask[a % 7]));
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length())
				return count;
			length = data.charAt(pos);
			pos++;
		}
	}
}
