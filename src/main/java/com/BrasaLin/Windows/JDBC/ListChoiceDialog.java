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

public class ListChoiceDialog extends JDialog implements ActionListener, ListSelectionListener
{
	protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,
		null);
	protected JButton closeButton;
	protected JList itemList = new JList();
	protected ArrayList<String> items = new ArrayList<String>();
	protected DatabaseConnection connection;
	private static final String[] labels;

	static
	{
		// the labels are stored in one packed block
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int length = '\u0006';
		int key = 107;
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 35;
						break;
					case 2:
						mask = 71;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 6;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 71;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				break;
			length = packed.charAt(pos);
			pos++;
		}
		labels = decoded;
	}

	public ListChoiceDialog(Frame frame, String title, DatabaseConnection iconnection)
	{
		super(frame, title, true);
		closeButton = new JButton(labels[1]);

		try
		{
			connection = iconnection;
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new JScrollPane(itemList), labels[0]);
			itemList.addListSelectionListener(this);
			itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			items = iconnection.getTableNames();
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
		} catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent listselectionevent)
	{
		try
		{
			int i = itemList.getSelectedIndex();
			if (i >= 0)
			{
				SharedApplicationData.singleton().choice = items.get(i);
				dispose();
			}
		} catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		try
		{
			if (actionevent.getSource() != closeButton)
				return;
			SharedApplicationData.singleton().choice = null;
			dispose();
		} catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
}
