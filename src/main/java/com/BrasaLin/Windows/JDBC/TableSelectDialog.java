package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableSelectDialog extends JDialog implements ActionListener, ListSelectionListener {
	protected LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected JButton okButton = new JButton(strings[1]);
	protected JButton cancelButton = new JButton(strings[3]);
	protected RowTable.RowTableModel tableModel;
	protected ArrayList<RowTable.RowItem> rows;
	protected JTable table;
	public int selectedIndex = -1;
	public boolean confirmed = false;
	public TableSelectDialog(RowTable.RowTableModel tableModel, ArrayList<RowTable.RowItem> rows) {
		try {
			this.tableModel = tableModel; this.rows = rows;
			getContentPane().setLayout(new BorderLayout());
			table = new JTable();
			table.setModel(tableModel);
			getContentPane().add(new JScrollPane(table), strings[0]);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(12);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(buttonLayout, strings[2]);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setSize(1200, 500);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setLocationRelativeTo(null);
			setVisible(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void itemChanged(ItemEvent ev) {
	}
	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			if (e.getSource() == table.getSelectionModel()) {
				selectedIndex = rows.size() - 1 - table.getSelectedRow();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			if (ev.getSource() == okButton) {
				confirmed = true;
				this.dispose();
			} else if (ev.getSource() == cancelButton) {
				this.dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String[] strings;
	
	// Decodes the class's string table.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0006';
		int position = -1;
		decode: while (true) {
			int key = 54;
			position++;
			String part = packed.substring(position, Math.min(position + partLength, packed.length()));
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0: 
						mask = 12;
						break;
					case 1: 
						mask = 97;
						break;
					case 2: 
						mask = 43;
						break;
					case 3: 
						mask = 127;
						break;
					case 4: 
						mask = 59;
						break;
					case 5: 
						mask = 72;
						break;
					default: 
						mask = 105;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				position += partLength;
				if (stage == 0) {
					if (position >= packedLength) {
						break decode;
					}
					partLength = packed.charAt(position);
				} else {
					if (position < packedLength) {
						partLength = packed.charAt(position);
						continue decode;
					}
					packed = "";
					packedLength = "".length();
					partLength = '\u0005';
					position = -1;
				}
				key = 58;
				position++;
				part = packed.substring(position, Math.min(position + partLength, packed.length()));
				stage = 0;
			}
		}
		strings = decoded;
	}
}
