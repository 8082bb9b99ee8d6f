/*
 * Shows a modal list of the table names that a DatabaseConnection reports and hands the user's
 * pick back through SharedApplicationData's choice field. Clicking an entry stores that name and
 * closes the dialog, while the Close button stores null and closes it. Because the dialog is
 * modal, the constructor returns only after it is disposed, so a caller can read the choice right
 * after constructing it.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StringListDialog extends JDialog implements ActionListener, ListSelectionListener
{
	protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected JButton closeButton = new JButton(labels[0]);
	protected JList itemList;
	/**
	 * Holds the same names as the list's data, in the same order, so a selected index maps
	 * straight back to a table name.
	 */
	protected ArrayList<String> items = new ArrayList<String>();
	protected DatabaseConnection database;

	public StringListDialog(Frame owner, String title, DatabaseConnection database)
	{
		// Passing true makes the dialog modal, so setVisible at the end of the constructor blocks
		// until dispose is called.
		super(owner, title, true);
		itemList = new JList<Object>();
		try
		{
			this.database = database;
			getContentPane().setLayout(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(itemList);
			getContentPane().add(scrollPane, labels[1]);
			itemList.addListSelectionListener(this);
			// Single selection means getSelectedIndex names the one entry the user clicked.
			itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			items = database.tableNames();
			itemList.setListData(items.toArray());
			
			buttonPanel.addStretch(12);
			buttonPanel.addComponent(closeButton, 0);
			buttonPanel.addStretch(12);
			closeButton.addActionListener(this);
			getContentPane().add(buttonPanel, labels[2]);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(300, 380);
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Selecting an entry is enough to choose it; there is no confirm button. An index of -1,
	 * reported when the selection is cleared, is ignored.
	 */
	public void valueChanged(ListSelectionEvent evt)
	{
		try
		{
			int index = itemList.getSelectedIndex();
			if(index>=0)
			{
				SharedApplicationData.singleton().choice = items.get(index);
				dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			if(evt.getSource() == closeButton)
			{
				// Null tells the caller that no table was chosen.
				SharedApplicationData.singleton().choice = null;
				dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] labels;
	// Decodes the XOR-encoded label strings, stored as length-prefixed segments
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 5;
		int position = -1;
		// Each segment is XORed with 119 ^ mask, the mask cycling through seven values by
		// character index; the character after a segment gives the next segment's length.
		while(true)
		{
			position++;
			char[] chars = data.substring(position, Math.min(position + segmentLength, data.length())).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 60;
					break;
				case 4:
					mask = 85;
					break;
				case 5:
					mask = 63;
					break;
				default:
					mask = 96;
					break;
				}
				chars[i] = (char)(chars[i] ^ (119 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += segmentLength) < dataLength)
			{
				segmentLength = data.charAt(position);
				continue;
			}
			break;
		}
		labels = decoded;
	}
}
