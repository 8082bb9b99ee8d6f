/*
 * Shows an editor panel where the user types a numeric value, picks one column from a combo box
 * and can select several columns in a list. The column names come from the trace table of the
 * active model in RefractionContext. Button presses, Enter in the value field and parameter-widget
 * changes all go through applyParameters, which copies the widget state into the worker's
 * parameters and can broadcast the change. The panel must be built by editorWidget before
 * applyParameters or getParametersFromWidget do anything. The work step does not transform data:
 * it keeps the ensemble it was given and hands it on as the only output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ColumnPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	/**
	 * Set only by work and returned as output 0; while it is null, outputValid(0) reports false.
	 */
	protected Ensemble outputEnsemble = null;
	
	/**
	 * Built lazily by editorWidget. While it is null none of the input widgets exist, so the
	 * parameter methods return without touching them.
	 */
	protected LinearLayoutWidget editorLayout;
	
	protected JList columnList;
	protected JComboBox columnCombo;
	protected JTextField valueField;
	
	protected JButton refreshButton;
	protected JButton applyButton;
	
	/**
	 * Holds the list last fetched by refreshColumns; both the combo box and the list are filled
	 * from it.
	 */
	protected ArrayList<String> columnNames;
	
	private static final String[] STRINGS;
	
	// Decodes the encoded string table, which is stored in two blocks.
	static
	{
		// Each pass takes the chunkLength characters after offset. It XORs every character with
		// salt XOR a mask chosen by the character's position mod 7, then interns the result into
		// the next slot. The character just after a chunk gives the next chunk's length. When the
		// first source runs out, the loop moves to a second source with its own salt and first
		// length, and assigns STRINGS only after that second source ends.
		String[] table = new String[16];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\r';
		int offset = -1;
		int salt = 59;
		boolean secondPart = false;
		while(true)
		{
			offset++;
			char[] chars = source.substring(offset, Math.min(offset + chunkLength, source.length())).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 45;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 68;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 53;
						break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
			}
			table[count++] = new String(chars).intern();
			offset += chunkLength;
			if(offset < sourceLength)
			{
				chunkLength = source.charAt(offset);
				continue;
			}
			if(secondPart)
			{
				STRINGS = table;
				break;
			}
			source = "";
			sourceLength = "".length();
			chunkLength = '\u001e';
			offset = -1;
			salt = 33;
			secondPart = true;
		}
	}
	
	public ColumnPicker()
	{
		try
		{
			// A failure here is logged rather than thrown, so the worker is still constructed.
			workerName = STRINGS[3];
			workerGroup = STRINGS[4];
			workerDescription = STRINGS[9];
			configurable = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return STRINGS[13];
	}
	
	/**
	 * Any change reported by a parameter widget is applied and broadcast straight away.
	 */
	public void handleParameterWidgetChanged(Object source)
	{
		try 
		{
			applyParameters(true);
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override 
	public void actionPerformed(ActionEvent e) 
	{
		try 
		{
			if(e.getSource() == applyButton)
			{
				applyParameters(true);
			}
			else if(e.getSource() == refreshButton)
			{
				refreshColumns();
			}
			else if(e.getSource() == valueField)
			{
				applyParameters(true);
			}
		} 
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * getParametersFromWidget calls this with broadcast false, so in that case only the stored
	 * values change and no notification is sent.
	 */
	protected void applyParameters(boolean broadcast)
	{
		try 
		{
			if(editorLayout == null)
			{
				return;
			}
			
			double value = Tools_Widget.extractDouble(valueField, 12.0, 6.0, 1000.0);
			parameters.double_put(STRINGS[1], value);
			
			// If the combo box is empty, getSelectedItem returns null and toString throws. The
			// exception is logged, but the numeric value stored just above stays in the
			// parameters.
			String columnName = columnCombo.getSelectedItem().toString();
			parameters.string_put(STRINGS[15], columnName);
			
			columnList.getSelectedIndices();
			
			
			if(broadcast)
			{
				broadcast(this, STRINGS[7]);
			}
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}
	

	
	@Override
	public void getParametersFromWidget()
	{
		try 
		{
			if(editorLayout == null)
			{
				return;
			}
			applyParameters(false);
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception 
	{
		try 
		{
			if(editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				GridLayoutWidget paramLayout = editorLayout.createGridLayoutWidget(3, 0);
				
				int row = 0;
				// row is incremented after each use, so the refresh button, the value field and
				// the column combo take grid rows 0, 1 and 2.
				refreshButton = paramLayout.createButton(STRINGS[6], this, row++, 1);
				
				// The field starts from the stored parameter, with 10.0 when nothing is stored.
				double value = parameters.double_get(STRINGS[8], 10.0);
				valueField = new JTextField(Double.toString(value));
				valueField.addActionListener(this);
				paramLayout.addSimple(row++, new JLabel(STRINGS[11]), valueField);
				
				columnCombo = new JComboBox();
				paramLayout.addSimple(row++, new JLabel(STRINGS[5]), columnCombo);
				
				editorLayout.createGapLabel(20);
			
				editorLayout.createLabel(STRINGS[14], 2, 0);
				
				columnList = new JList();
				columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 
				editorLayout.addComponent(new JScrollPane(columnList), 10);
				
				applyButton = editorLayout.createButton(STRINGS[0], this, 0);
				
				editorLayout.addStretch(10);
				
				// Must run last, because it fills columnCombo and columnList, which are created
				// above.
				refreshColumns();
			}
			return editorLayout;
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Clears both widgets, then sets the list data in one call and adds names to the combo one at
	 * a time. If the model lookup throws, the error is logged and both widgets keep their current
	 * contents.
	 */
	protected void refreshColumns()
	{
		String token = PickerState.token();
		try 
		{
			columnNames = RefractionContext.getInstance().activeModel().traceTable().columns(STRINGS[10]);
			
			columnCombo.removeAllItems();
			
			columnList.removeAll();
			columnList.setListData(columnNames.toArray());
			for(String columnName : columnNames)
			{
				columnCombo.addItem(columnName);
				if(token != null)
				{
					return;
				}
			}
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Keeps the input ensemble unchanged as the output.
	 */
	protected void work(Ensemble ens) throws Exception
	{
		try 
		{
			outputEnsemble = ens;
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int outputCount() 
	{
		return 1;
	}

	/**
	 * Only index 0 can be valid, and only after work has run.
	 */
	public boolean outputValid(int i) throws Exception 
	{
		try 
		{
			if (i != 0)
			{
				return false;
			}
			
			return outputEnsemble != null;
		} 
		catch (Exception e) 
		{
			throw passThrough(e);
		}
	}

	/**
	 * Index 0 gets its own name; every other index gets a shared fallback name.
	 */
	public String outputName(int i) throws Exception 
	{
		try 
		{
			if (i == 0)
			{
				return STRINGS[12];
			}
		} 
		catch (Exception e) 
		{
			throw passThrough(e);
		}
		return STRINGS[2];
	}

	@Override
	public Ensemble output(int i) throws Exception 
	{
		try 
		{
			if (i == 0)
			{
				return outputEnsemble;
			}
			return null;
		} 
		catch (Exception e) 
		{
			throw passThrough(e);
		}
	}

	public void reloadEditorWidgetFromParams() {}

	// Hands the exception back unchanged so it can be rethrown.
	private static Exception passThrough(Exception e)
	{
		return e;
	}

}
