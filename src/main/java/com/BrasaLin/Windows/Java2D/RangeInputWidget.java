package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RangeInputWidget extends GridLayoutWidget implements ActionListener
	{
protected GenericObjectListener listeners;
protected JCheckBox checkBox;
protected JTextField minField;
protected JTextField maxField;
protected ParameterBinder binder;
protected boolean updating;

private static final String[] labels;
// decodes the string table: each block is prefixed by its length, the second table uses another key
static
	{
	String[] decoded = new String[8];
	int index = 0;
	String text = "";
	int end = text.length();
	char key = '\u0003';
	int position = -1;
	int current = 29;
	int state = -1;
	while (true)
		{
		position++;
		String block = text.substring(position, Math.min(position + key, text.length()));
		char[] outputChars = block.toCharArray();
		int outputLength = outputChars.length;
		int mask = current;
		int offset = 0;
		while (outputLength > offset)
			{
			char variable = outputChars[offset];
			switch (offset % 7)
				{
				case 0:
					outputChars[offset] = (char)(variable ^ mask ^ 114);
					break;
				case 1:
					outputChars[offset] = (char)(variable ^ mask ^ 99);
					break;
				case 2:
					outputChars[offset] = (char)(variable ^ mask ^ 62);
					break;
				case 3:
					outputChars[offset] = (char)(variable ^ mask ^ 30);
					break;
				case 4:
					outputChars[offset] = (char)(variable ^ mask ^ 114);
					break;
				case 5:
					outputChars[offset] = (char)(variable ^ mask ^ 39);
					break;
				default:
					outputChars[offset] = (char)(variable ^ mask ^ 57);
					break;
				}
			offset++;
			}
		decoded[index++] = new String(outputChars).intern();
		position += key;
		if (position < end)
			{
			key = text.charAt(position);
			continue;
			}
		if (state == 0)
			{break;}
		text = "";
		end = text.length();
		key = '\u0003';
		position = -1;
		current = 85;
		state = 0;
		}
	labels = decoded;
	}

public GenericObjectListener getListeners()
	{return listeners;}

public RangeInputWidget(String title, String checkLabel)
	{
	super(0,title);
	this.listeners=new GenericObjectListener();
	this.minField=new JTextField("");
	this.maxField=new JTextField(labels[5]);
	this.binder=new ParameterBinder();
	this.updating=false;
	try
		{
		checkBox=new JCheckBox(checkLabel);
		checkBox.setSelected(false);
		checkBox.addActionListener(this);
		minField.addActionListener(this);
		maxField.addActionListener(this);
		int row=0;
		addComponent(checkBox,row,0,1.0,2.0,1,2);
		row++;
		addComponent(new JLabel(labels[0]),row,0,1.0,0.0);
		addComponent(minField,row,1,1.0,10.0);
		row++;
		addComponent(new JLabel(labels[6]),row,0,1.0,0.0);
		addComponent(maxField,row,1,1.0,10.0);
		row++;
		binder.bindCheckBox(labels[3],checkBox,false);
		binder.bindTextField(labels[7],minField,labels[2]);
		binder.bindTextField(labels[4],maxField,labels[1]);
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}

public void setParameters(ParameterTree tree,String id)
	{
	try
		{binder.load(tree.ParameterTree_get(id));}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}

public void refresh()
	{
	try
		{binder.refresh();}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}

public void setValues(double min,double max)
	{
	try
		{
		updating=true;
		minField.setText(Tools_Strings.doubleToString(min,Math.abs(max-min),true));
		maxField.setText(Tools_Strings.doubleToString(max,Math.abs(max-min),true));
		checkBox.setSelected(true);
		updating=false;
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	updating=false;
	}

public void setDisplayValues(double min,double max)
	{
	try
		{
		minField.setText(Tools_Strings.doubleToString(min,Math.abs(max-min),true));
		maxField.setText(Tools_Strings.doubleToString(max,Math.abs(max-min),true));
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}

public double getMinValue()
	{return Tools_Widget.extractDouble(minField,0.0,-1.0E20,1.0E20);}

public double getMaxValue()
	{return Tools_Widget.extractDouble(maxField,0.0,-1.0E20,1.0E20);}

public boolean isChecked()
	{return checkBox.isSelected();}

@Override
public void actionPerformed(ActionEvent e)
	{
	try
		{
		if(updating)
			{return;}
		listeners.broadcast(this,null);
		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}
	}
	}
