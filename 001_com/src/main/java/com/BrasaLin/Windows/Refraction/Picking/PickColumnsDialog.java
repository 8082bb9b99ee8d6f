package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.PickCalculator;
import com.BrasaLin.Data.TraceTable.TraceTableSweep;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Windows.Shared.OptionsPanel;
import com.BrasaLin.Windows.Shared.ParameterPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class PickColumnsDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
	protected JButton expandButton = new JButton(label(31));
	protected JButton sweepButton;
	protected JButton applyButton = new JButton(label(12));
	protected JButton closeButton = new JButton(label(52));
	
	protected JRadioButton allColumnsRadio = new JRadioButton(label(10));
	protected JRadioButton selectedColumnsRadio = new JRadioButton(label(47));
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JCheckBox zeroStartCheck = new JCheckBox(label(15));
	protected JCheckBox includeEndCheck = new JCheckBox(label(33));
	protected OptionsPanel optionsPanel = new OptionsPanel();
	protected JCheckBox clampCheck = new JCheckBox(label(27));
	protected JTextField valueField = new JTextField("");
	protected JCheckBox rangeCheck = new JCheckBox(label(1));
	protected JComboBox<String> countCombo = new JComboBox<String>();
	
	protected ComboStringListWrapper xColumnCombo, yColumnCombo;
	protected JProgressBar progressBar;
	public boolean done;
	protected ArrayList<FilterRow> filterRows;
	protected static PickColumnsDialog instance;
	protected ArrayList<String> keyNames, valueNames, columnNamesWithNone, columnNames; 
	
	ParameterPanel rangeDialog; 
	
	protected LoopGuard picker;
	protected boolean pendingClear;
	
	private final static String[] LABELS;
	
	// decodes the packed label strings
	static 
	{
		String[] decoded = new String[58];
		int count = 0;
		
		count = unpack("", '\u001e', 115, decoded, count);
		count = unpack("", '\u0011', 34, decoded, count);
		
		LABELS = decoded;
		instance = null;
	}
	
	private static int unpack(String packed, char firstLength, int seed, String[] target, int count)
	{
		int length = packed.length();
		char chunkLength = firstLength;
		int pos = -1;
		
		while (true)
		{
			pos++;
			target[count++] = unscramble(packed.substring(pos, Math.min(pos + chunkLength, packed.length())), seed);
			
			if ((pos += chunkLength) >= length)
				return count;
			
			chunkLength = packed.charAt(pos);
		}
	}
	
	private static String unscramble(String chunk, int seed)
	{
		char[] chars = chunk.toCharArray();
		
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			
			switch (i % 7)
			{
				case 0:  mask = 109; break;
				case 1:  mask = 14; break;
				case 2:  mask = 54; break;
				case 3:  mask = 72; break;
				case 4:  mask = 14; break;
				case 5:  mask = 99; break;
				default: mask = 100; break;
			}
			
			chars[i] = (char)(chars[i] ^ (seed ^ mask));
		}
		
		return new String(chars).intern();
	}
	
	private final static String label(int ordinal)
	{
		return LABELS[ordinal];
	}
	
	public static PickColumnsDialog getInstance()
	{
		try 
		{
			if (instance == null)
				instance = new PickColumnsDialog();
			
			return instance; 
		} 
		catch (Exception ex0) 
		{ 
			ex0.printStackTrace(); 
			return null; 
		} 
	} 
	
	protected PickColumnsDialog() 
	{
		clear();
		
		try 
		{
			getContentPane().setLayout(new BorderLayout());
	
			LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			int gap = 3;
			
			GridLayoutWidget gridPanel = mainPanel.createGridLayoutWidget(gap, label(32), 0);	
			
			JLabel xLabel = new JLabel(label(22));
			JLabel yLabel = new JLabel(label(28));

			gridPanel.addSimple(0, xLabel, xColumnCombo);
			gridPanel.addSimple(1, yLabel, yColumnCombo);
			
			xColumnCombo.setPreferredSelected(label(41));
			yColumnCombo.setPreferredSelected(label(54));

			LinearLayoutWidget groupPanel = mainPanel.createVertical(gap, label(50), 0);			

			radioGroup.add(selectedColumnsRadio);
			radioGroup.add(allColumnsRadio);
			selectedColumnsRadio.addActionListener(this);
			allColumnsRadio.addActionListener(this);
			
			groupPanel.addComponent(selectedColumnsRadio, 0);
			groupPanel.addComponent(allColumnsRadio, 0);
			
			selectedColumnsRadio.setSelected(true);
			
			groupPanel = mainPanel.createVertical(gap, label(42), 0);	
			groupPanel.addComponent(clampCheck, 0);
			JLabel valueLabel = new JLabel(label(37));
			groupPanel.addHorzPair(valueLabel, 0, valueField, 9);

			groupPanel = mainPanel.createVertical(gap, label(49), 0);	

			groupPanel.addComponent(zeroStartCheck, 0);

			includeEndCheck.setSelected(true);
			groupPanel.addComponent(includeEndCheck, 0);

			countCombo.addItem(label(19));
			
			for(int i=1 ;i<10 ;i++)
				countCombo.addItem(String.format(label(3), i));
				
			countCombo.setSelectedIndex(0);
			countCombo.setEnabled(rangeCheck.isSelected());
			groupPanel.addHorzPair(rangeCheck, 0, countCombo, 10);
			rangeCheck.addActionListener(this);
			
			mainPanel.addComponent(buildFilterPanel(), 0);

			mainPanel.addComponent(optionsPanel, 0);
			
			progressBar.setMaximum(1000);
			mainPanel.addComponent(progressBar, 0);	
			mainPanel.addStretch(10);			

			// -------------------------------------------------------------
			
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			buttonPanel.addComponent(applyButton, 0);
			buttonPanel.addComponent(closeButton, 0);		
			applyButton.addActionListener(this);
			closeButton.addActionListener(this);
			
			buttonPanel.addStretch(10);
			
			buttonPanel.addComponent(expandButton, 0);
			expandButton.addActionListener(this);	
			
			// -------------------------------------------------------------
			
			getContentPane().add(mainPanel, label(4));
			getContentPane().add(buttonPanel, label(6));
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 100, getSize().height);
			setTitle(label(20));
			
			setLocationRelativeTo(null);
		} 
		catch (Exception ex0) 
		{ 
			ExceptionMonitor.add(ex0); 
		} 	
	}
	
	public JComponent buildFilterPanel()
	{
		try 
		{
			GridLayoutWidget panel = new GridLayoutWidget(0, label(35));	
			
			panel.addSimple(0, new JLabel(label(46)), new JLabel(label(13)), new JLabel(label(36)), new JLabel(label(5)));			

			for(int i=0 ;i<4 ;i++)
			{
				FilterRow row = new FilterRow();
				
				filterRows.add(row);
				
				panel.addSimple(i + 1, row.sourceCombo, row.valueCombo, row.minField, row.maxField);
			} 
				
			return panel;
		} 
		catch (Exception ex0) 
		{ 
			ExceptionMonitor.add(ex0); 
			return null; 
		} 	
	}	
	
	// ITraceTableScannerMonitor methods ---------------------------------------------
	
	@Override
	public void setPercentDone(double pct) 
	{
		try 
		{
			pct = Math.max(pct, 0);  
			pct = Math.min(pct, 99.99);
			
			progressBar.setValue((int)(pct * 10));
			progressBar.paintImmediately(0 , 0 , 500 , 30);		
		} 
		catch (Exception ex0) 
		{ 
			ExceptionMonitor.add(ex0); 
		} 	
	}

	public void setMessage(String msg) 
	{
	}
	
	// --------------------------------------------------------------------------------

	protected void refreshColumns()
	{
		try 
		{
			ITraceTable tt = RefractionContext.getInstance().getCurrentProject().traceTable();
			
			ArrayList<String> columns = null; 
			
			if (selectedColumnsRadio.isSelected())
				columns = tt.columns(label(53));
			else 
				columns = tt.columns(); 
			
			xColumnCombo.setStringArray(columns);
			yColumnCombo.setStringArray(columns);
			
			keyNames = RefractionContext.getInstance().getDatabase().getNames(label(39)); 
			valueNames = RefractionContext.getInstance().getDatabase().getNames(label(11)); 
			
			columnNamesWithNone = tt.columns();
			columnNamesWithNone.add(0, label(2));
			
			for (FilterRow row : filterRows)
				row.updateValues(); 		
		} 
		catch (Exception ex0) 
		{ 
			ExceptionMonitor.add(ex0); 
		} 	
	}
	
	public void showDialog(String parentColumn) 
	{ 
		try 
		{
			pendingClear = false;
			done = false;
			refreshColumns();
		
			try 
			{
				// preselect the given column
				if ((parentColumn != null) && (parentColumn.length() >= 1))
					xColumnCombo.setPreferredSelected(parentColumn);
			} 
			catch (Exception ex0) { ex0.printStackTrace(); }
			
			progressBar.setValue(0);	
			optionsPanel.reset();
			
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex0) 
		{ 
			ExceptionMonitor.add(ex0); 
		} 	
	} 
	
	protected boolean isConfirmable()
	{
		return true;
	}
		
	protected void runSweep()
	{
		try 
		{
			int result = JOptionPane.showConfirmDialog(this, label(9), label(56), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
	
			if (result == JOptionPane.OK_OPTION)
			{
				if (rangeDialog == null)
					rangeDialog = new ParameterPanel(null, label(14), label(24), label(57), label(45));

				rangeDialog.display();
				
				if (rangeDialog.accepted)
				{
					double startAngle = rangeDialog.getValue(0, 3000, 500, 10000);
					double numAngles = rangeDialog.getValue(1, 500, 100, 2000);
					double offsetMax = rangeDialog.getValue(2, startAngle + 100, startAngle + 50, 30000);
					double dAngle = (offsetMax - startAngle) / numAngles; 
					
					TraceTableSweep sweep = new TraceTableSweep();
					
					sweep.deltaAngle = dAngle;
					sweep.firstAngle = startAngle;
						
					ITraceTable traceTable = RefractionContext.getInstance().getCurrentProject().traceTable();
	
					sweep.run(traceTable, this);
					
					setCursor(Cursor.getDefaultCursor());
					progressBar.setValue(0);
				}
			} 			
		} 
		catch (Exception ex0) 
		{ 
			ExceptionMonitor.add(ex0); 
		} 	
	}
	
	@Override 
	public void actionPerformed(ActionEvent evt)
	{
		try 
		{
			RefractionContext rc = RefractionContext.getInstance();
			
			if ((evt.getSource() == allColumnsRadio) || (evt.getSource() == selectedColumnsRadio))
			{
				refreshColumns();
				return;
			} 
			else if (evt.getSource() == sweepButton)
			{
				runSweep();
			} 
			else if (evt.getSource() == expandButton)  
			{
				if (rc.getCurrentProject().traceTable().needToExpandTableMemory(DataType.Float)) 
					JOptionPane.showMessageDialog(null, label(17), label(29), JOptionPane.ERROR_MESSAGE);							
				else 
				{
					picker.display();
				
					if (picker.accepted)
					{
						refreshColumns();
						
						Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);	
					}
				}
			} 
			else if (evt.getSource() == rangeCheck)
			{
				countCombo.setEnabled(rangeCheck.isSelected());
			} 
			else if (evt.getSource() == applyButton)
			{
				ITraceTable traceTable = RefractionContext.getInstance().getCurrentProject().traceTable();
				
				String xColumnName = xColumnCombo.getSelectedString();
				String yColumnName = yColumnCombo.getSelectedString();
				
				boolean isSpecialColumnName = yColumnName.equalsIgnoreCase(label(43)) || 
						                      yColumnName.equalsIgnoreCase(label(44)) || 
						                      yColumnName.equalsIgnoreCase(label(51)) || 
						                      yColumnName.equalsIgnoreCase(label(26)) || 
						                      yColumnName.equalsIgnoreCase(label(23)) || 
						                      yColumnName.equalsIgnoreCase(label(40)); 
				
				if (isSpecialColumnName)
				{
					JOptionPane.showMessageDialog(null, label(38), label(18), JOptionPane.ERROR_MESSAGE);
					return;
				}
	
				int result = JOptionPane.showConfirmDialog(this, label(0) + yColumnName + "", label(21), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
				
				if (result != JOptionPane.OK_OPTION)
					return;
	
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				int targetDataPointPerBin = countCombo.getSelectedIndex();
				float startX = (zeroStartCheck.isSelected() ? 0 : -1.0e30f);
				
				PickCalculator op = new PickCalculator(traceTable, xColumnName, yColumnName, rangeCheck.isSelected(), targetDataPointPerBin, includeEndCheck.isSelected(), -1.0f, startX);
				
				op.clampEnabled = clampCheck.isSelected();
				op.clampValue = (float)Tools_Widget.extractDouble(valueField, 0, -20000.0, 20000.0);
				op.firstOption = optionsPanel.getFirstOption();
				op.secondOption = optionsPanel.getSecondOption();
				op.thirdOption = optionsPanel.getThirdOption();

				for (FilterRow row: filterRows)
				{
					double min = Tools_Widget.extractDouble(row.minField, 0, -1.0e20, 1.0e20);						
					double max = Tools_Widget.extractDouble(row.maxField, 0, -1.0e20, 1.0e20);
					final double epsilon = 0.00000001;
					
					if (row.sourceCombo.getSelectedIndex() == 1)
						op.addFilter(label(34), row.valueCombo.getSelectedString(), min - epsilon, max + epsilon);
					
					if (row.sourceCombo.getSelectedIndex() == 2)
						op.addFilter(label(7), row.valueCombo.getSelectedString(), min - epsilon, max + epsilon);
					
					if (row.sourceCombo.getSelectedIndex() == 3)
						op.addFilter(label(25), row.valueCombo.getSelectedString(), min - epsilon, max + epsilon);						
				}
								
				long t0 = System.currentTimeMillis();
	
				op.run(traceTable, this);
				
				long t1 = System.currentTimeMillis();
				
				double time = (t1 - t0) * 1.0e-3 / 60.0;
				double million = traceTable.rowCount() / (1.0e-5 + time) * 1.0e-6;
					
				System.out.println(label(8) + Double.toString(million) + label(16)); 
	
				pendingClear = yColumnName.equalsIgnoreCase(label(54));
				
				setCursor(Cursor.getDefaultCursor());
				progressBar.setValue(0);
	
				JOptionPane.showMessageDialog(null, label(30) + xColumnName + label(48) + yColumnName, label(55), JOptionPane.ERROR_MESSAGE);
				done = true;
				return;
			} 
			else if (evt.getSource() == closeButton)
			{
				if (pendingClear)
					RefractionController.getInstance().refreshPicks();
				
				pendingClear = false;
				dispose();
				return;
			}
		}
		catch (Exception ex0) 
		{ 
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex0); 
		} 		
	}
	
	protected void clear()
	{
		xColumnCombo = new ComboStringListWrapper();
		yColumnCombo = new ComboStringListWrapper();
		
		progressBar = new JProgressBar();
		done = false;
		filterRows = new ArrayList<FilterRow>();
		
		columnNames = new ArrayList<String>();
		
		picker = new LoopGuard();
		pendingClear = false;
	}
	
	protected class FilterRow implements ItemListener
	{
		public JComboBox<String> sourceCombo = new JComboBox<String>();
		public ComboStringListWrapper valueCombo = new ComboStringListWrapper();
		public JTextField minField = new JTextField("");
		public JTextField maxField = new JTextField("");	
		
		private final static String[] SOURCE_LABELS;
		
		// decodes the packed source labels
		static 
		{
			String[] decoded = new String[4];
			int count = 0;
			
			count = unpack("", '\u0004', 80, decoded, count);
			count = unpack("", '\n', 19, decoded, count);
			
			SOURCE_LABELS = decoded;
		}
		
		private static int unpack(String packed, char firstLength, int seed, String[] target, int count)
		{
			int length = packed.length();
			char chunkLength = firstLength;
			int pos = -1;
			
			while (true)
			{
				pos++;
				target[count++] = unscramble(packed.substring(pos, Math.min(pos + chunkLength, packed.length())), seed);
				
				if ((pos += chunkLength) >= length)
					return count;
				
				chunkLength = packed.charAt(pos);
			}
		}
		
		private static String unscramble(String chunk, int seed)
		{
			char[] chars = chunk.toCharArray();
			
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				
				switch (i % 7)
				{
					case 0:  mask = 6; break;
					case 1:  mask = 1; break;
					case 2:  mask = 106; break;
					case 3:  mask = 19; break;
					case 4:  mask = 100; break;
					case 5:  mask = 70; break;
					default: mask = 89; break;
				}
				
				chars[i] = (char)(chars[i] ^ (seed ^ mask));
			}
			
			return new String(chars).intern();
		}
		
		public FilterRow() 
		{
			try 
			{
				sourceCombo.addItem(SOURCE_LABELS[2]);
				sourceCombo.addItem(SOURCE_LABELS[1]);
				sourceCombo.addItem(SOURCE_LABELS[0]);
				sourceCombo.addItem(SOURCE_LABELS[3]);
				
				sourceCombo.addItemListener(this);
			} 
			catch (Exception ex0) { ex0.printStackTrace(); }				
		}
		
		@Override 
		public void itemStateChanged(ItemEvent evt)
		{
			try 
			{
				updateValues();
			} 
			catch (Exception ex0) { ExceptionMonitor.add(ex0); }					
		}
		
		public void updateValues()
		{
			try 
			{
				if (sourceCombo.getSelectedIndex() == 0)				
					valueCombo.setStringArray(columnNames);

				if (sourceCombo.getSelectedIndex() == 1)				
					valueCombo.setStringArray(columnNamesWithNone);

				if (sourceCombo.getSelectedIndex() == 2)				
					valueCombo.setStringArray(keyNames);

				if (sourceCombo.getSelectedIndex() == 3)				
					valueCombo.setStringArray(valueNames);						
			} 
			catch (Exception ex0) { ExceptionMonitor.add(ex0); }					
		}
	}
}
