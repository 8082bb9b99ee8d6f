package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class FilePickerDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener {
	protected JButton okButton;
	protected JButton cancelButton;
	protected FileChooserWidget pathField;

	public String selectedPath;
	public boolean confirmed;

	public FilePickerDialog() {
		okButton = new JButton(strings[0]);
		cancelButton = new JButton(strings[1]);

		confirmed = false;

		try {
			this.getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget center = LinearLayoutWidget.vert(
					3, null);

			pathField = new FileChooserWidget(false,
					3, strings[3], this);
			pathField.allowEmpty = true;

			center.addComponent(pathField, 0);

			LinearLayoutWidget bottom = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal,
					3, null);

			bottom.addComponent(okButton, 0);
			bottom.addComponent(cancelButton, 0);
			bottom.addStretch(10);

			this.getContentPane().add(center, strings[2]);
			this.getContentPane().add(bottom, strings[4]);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			this.setSize(new Dimension(300, 200));
			this.setTitle(strings[5]);
			this.setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog() {
		try {
			confirmed = false;
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {
				if (pathField.getPath() == null) {
					confirmed = false;
					return;
				}

				selectedPath = pathField.getPath();
				confirmed = true;
				dispose();
				return;
			}

			if (event.getSource() == cancelButton) {
				dispose();
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sourceObject,
			Object extraData) {
	}

	static private final String[] strings;
	static {
		String[] decoded = new String[6];
		int count = unpackStrings("", '\u0004', 46, decoded, 0);
		unpackStrings("", '\u0005', 122, decoded, count);
		strings = decoded;
	}

	// reads length-prefixed chunks from packed and stores each one decoded
	static private int unpackStrings(String packed, int length, int key,
			String[] out, int count) {
		int pos = -1;
		while (true) {
			pos++;
			out[count++] = decodeString(packed.substring(pos, Math.min(pos + length, packed.length())), key);
			pos += length;
			if (pos >= packed.length())
				return count;
			length = packed.charAt(pos);
		}
	}

	static private String decodeString(String chunk, int key) {
		int[] masks = { 52, 55, 73, 96, 39, 38, 113 };
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= key ^ masks[i % 7];
		return new String(chars).intern();
	}
}
