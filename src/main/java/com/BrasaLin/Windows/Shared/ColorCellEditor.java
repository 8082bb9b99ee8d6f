package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener 
{
	Color selectedColor;
	JButton button;
	JColorChooser colorChooser;
	JDialog dialog;
	protected static final String pickCommand;

	private static final String[] strings;

	public ColorCellEditor() 
	{
		try
		{
			button = new JButton();
			button.setActionCommand(strings[0]);
			button.addActionListener(this);
			button.setBorderPainted(false);
			
			colorChooser = new JColorChooser();
			dialog = JColorChooser.createDialog(button,strings[1],true,colorChooser,this,null);
		}
		catch(Exception ex){ex.printStackTrace();}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			if(strings[2].equals(e.getActionCommand())) 
			{
				button.setBackground(selectedColor);
				colorChooser.setColor(selectedColor);
				dialog.setVisible(true);
				fireEditingStopped();
			}
			else
			{
				selectedColor = colorChooser.getColor();
			}
		}
		catch(Exception ex){ex.printStackTrace();}
	}

	@Override
	public Object getCellEditorValue() 
	{
		return selectedColor;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row, int column) 
	{
		selectedColor = (Color)value;
		return button;
	}

	// Decodes the string table.
	static
	{
		String[] strArray = new String[3];
		int intVal = 0;
		String str1 = "";
		int str1Length = str1.length();
		char ch = '\u0004';
		int rand = -1;
		while (true)
		{
			rand++;
			String str2 = str1.substring(rand, Math.min(rand + ch, str1.length()));	
			char[] charArray = str2.toCharArray();
			int arrayLength = charArray.length;
			char[] randomStrArray = charArray;
			int specialNumber = 127;
			for (int strPosition = 0; arrayLength > strPosition; strPosition++)
			{
				char cs = randomStrArray[strPosition];
				int xorIndex;
				switch (strPosition % 7)
				{
					case 0:
						xorIndex = 118;
						break;
					case 1:
						xorIndex = 15 * 7 / 15 + 39;
						break;
					case 2:
						xorIndex = 28 / 2 + 11;
						break;
					case 3:
						xorIndex = 77;
						break;
					case 4:
						xorIndex = 94 - 31 + 22;
						break;
					case 5:
						xorIndex = 189 / 9 + 49;					
						break;
					default:
						xorIndex = 160 / 2;
				}
				int xorValue = xorIndex ^ specialNumber;
				int charInt = (int)cs;
				int newValue = charInt ^ xorValue;
				randomStrArray[strPosition] = (char)newValue;	
			}	
			String newStr = new String(randomStrArray).intern();						
			strArray[intVal++] = newStr;
			rand += ch;
			if (str1Length <= rand) break;
			ch = str1.charAt(rand);
		}
		strings = strArray;
		pickCommand = strings[2];
	}	
	
}
