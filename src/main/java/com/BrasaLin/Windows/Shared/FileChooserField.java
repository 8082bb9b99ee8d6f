/*
 * Puts a label, a text field and a browse button in one row of a grid layout, and keeps the
 * field's background matched to whether its text names an existing file. Choosing a file with the
 * button writes the path into the field. That edit, like typing, fires the document listener
 * methods, which recolor the field and then broadcast this object to the registered listeners.
 * Callers therefore hear about every change through one channel, whether the path was typed or
 * chosen.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileChooserField implements DocumentListener, ActionListener
{
	/**
	 * On each text change this receives this object; the listener given to the constructor is
	 * registered here.
	 */
	protected GenericObjectListener listeners = new GenericObjectListener();
	
	public JTextField pathField = new JTextField();
	public JLabel label = new JLabel();
	/**
	 * browseText is set in a static block, which finishes before any instance exists, so the
	 * button gets its final text.
	 */
	public JButton browseButton = new JButton(browseText);
	
	// When on, the field is colored to show whether it holds an existing file path.
	public boolean validateEnabled = true;
	
	/**
	 * The pale red used when the text does not name an existing file.
	 */
	protected Color invalidColor = new Color(255, 200, 200);
	
	private static final String browseText;
	
	// Decodes the embedded button text
	static
	{
		char[] chars = "".toCharArray();
		
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			switch (index % 7)
			{
				case 0:	key = 35;	break;
				case 1:	key = 15;	break;
				case 2:	key = 99;	break;
				case 3:	key = 110;	break;
				case 4:	key = 70;	break;
				case 5:	key = 94;	break;
				default:	key = 100;	break;
			}
			// Each character is XORed with a key picked by its position modulo 7, combined with a
			// fixed value, so the key pattern repeats every seven characters.
			chars[index] = (char) (chars[index] ^ (29 ^ key));
		}
		
		browseText = new String(chars).intern();
	}
	
	public FileChooserField(GridLayoutWidget gridLayout, int col, String labelText, GenericObjectListener.Listener listener)
	{
		try
		{
			// Set Labels
			label.setText(labelText);
			
			gridLayout.addSimple(col, label, pathField, browseButton, 0, 10, 0);
			
			// The listeners are attached only after the row is laid out. The first color is then
			// set directly, because no document event has fired yet.
			pathField.getDocument().addDocumentListener(this);
			browseButton.addActionListener(this);
			
			listeners.addListener(listener);
			
			// Finally, refresh the field color.
			refreshFieldColor();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public GenericObjectListener getListeners()
	{
		return listeners;
	}
	
	public boolean fileExists()
	{
		try
		{
			String path = pathField.getText();
			// The current text is checked on every call and nothing is cached.
			return Tools_FileSystem.exists_file(path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == browseButton)
			{
				String fileName = Tools_Chooser.getFileName();
				
				try
				{
					// A null result leaves the field and the listeners untouched. A non-null
					// result fires the document events, which recolor the field and broadcast.
					if (fileName != null)   pathField.setText(fileName);
				}
				catch (Exception ex1){throw wrapException(ex1);}
			}
		}
		catch (Exception ex){ExceptionMonitor.add(ex);}
	}

	protected void refreshFieldColor()
	{
		try
		{
			// Changing validateEnabled does not recolor the field by itself; the color updates on
			// the next text change.
			if (!validateEnabled)
			{
				pathField.setBackground(Color.white);
				return;
			}
			
			if (!fileExists())	pathField.setBackground(invalidColor);
			else				pathField.setBackground(Color.white);
		}
		catch (Exception e){ExceptionMonitor.add(e);}
	}

	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			refreshFieldColor();
			// The field is recolored before the broadcast, so listeners find it already colored
			// for the new text.
			listeners.broadcast(this, null);
		}
		catch (Exception ex){ExceptionMonitor.add(ex);}
	}

	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			refreshFieldColor();
			listeners.broadcast(this, null);
		}
		catch (Exception ex){ExceptionMonitor.add(ex);}
	}

	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			// Attribute changes also lead to a broadcast, even when the text itself is the same.
			refreshFieldColor();
			listeners.broadcast(this, null);
		}
		catch (Exception ex){ExceptionMonitor.add(ex);}
	}

	// Returns the exception unchanged
	private static Exception wrapException(Exception e)
	{
		return e;
	}
}
