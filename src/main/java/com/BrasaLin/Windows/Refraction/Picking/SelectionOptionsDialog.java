/*
 * A modal dialog that shows three public check boxes and an OK button, with two mutually exclusive
 * radio buttons added above them when the constructor flag is set. A caller builds the dialog,
 * calls showDialog, and then reads accepted and the public check boxes and radio buttons. The OK
 * button is the only control that sets accepted to true. Closing the window only hides it. All
 * labels and layout positions are read from the strings table filled by the static initializer.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class SelectionOptionsDialog
		extends JDialog
		implements ActionListener {
	/**
	 * These initializers can index strings because the static initializer finishes before any
	 * instance is built. The button created here is replaced in the constructor.
	 */
	protected JButton okButton = new JButton(strings[1]);
	public JCheckBox firstCheckBox = new JCheckBox(strings[8]);
	public JCheckBox secondCheckBox = new JCheckBox(strings[9]);
	public JCheckBox thirdCheckBox = new JCheckBox(strings[4]);
	public JRadioButton firstRadioButton = new JRadioButton(strings[6]);
	public JRadioButton secondRadioButton = new JRadioButton(strings[10]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	/**
	 * showDialog resets this to false, and only the OK handler sets it to true.
	 */
	public boolean accepted = false;
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u001c';
		int pos = -1;
		outer: while (true) {
			int key = 58;
			pos++;
			String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u001c';
								pos = -1;
								break;
						}
						key = 32;
						pos++;
						chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 45;
							break;
						case 1:
							mask = 15;
							break;
						case 2:
							mask = 74;
							break;
						case 3:
							mask = 45;
							break;
						case 4:
							mask = 126;
							break;
						case 5:
							mask = 77;
							break;
						default:
							mask = 63;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public SelectionOptionsDialog(
			boolean includeModeOptions) {
		super();
		try {
			this.getContentPane()
					.setLayout(new BorderLayout());
			// The three check boxes are replaced with newly labelled ones before checkLayout adds
			// them. If they were swapped after that point, the boxes on screen would not be the
			// public fields that the caller reads.
			if (includeModeOptions) {
				LinearLayoutWidget radioLayout = new LinearLayoutWidget(
						LinearLayoutWidget.Direction.Vertical,
						3,
						null);
				radioLayout.addComponent(
						this.firstRadioButton,
						0);
				radioLayout.addComponent(
						this.secondRadioButton,
						0);
				radioLayout.addComponent(
						new JLabel(" "),
						0);

				// The group keeps only one radio button selected at a time. Selecting the first
				// one here means one is always selected.
				this.radioGroup.add(this.firstRadioButton);
				this.radioGroup.add(this.secondRadioButton);
				this.firstRadioButton.setSelected(true);

				this.firstCheckBox = new JCheckBox(strings[7]);
				this.secondCheckBox = new JCheckBox(strings[0]);
				this.thirdCheckBox = new JCheckBox(strings[12]);

				this.getContentPane()
						.add(
								radioLayout,
								strings[5]);
			}

			LinearLayoutWidget checkLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical,
					3,
					null);

			checkLayout.addComponent(this.firstCheckBox,
				0);
			checkLayout.addComponent(this.secondCheckBox,
				0);
			checkLayout.addComponent(this.thirdCheckBox,
				0);

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal,
					3,
					null);

			// The field now refers to the button that the layout created with this dialog as its
			// listener. actionPerformed recognises OK by comparing against this reference.
			this.okButton = buttonLayout.createButton(
					strings[11],
					this,
					0);

			buttonLayout.addStretch(10);

			this.getContentPane()
					.add(
							checkLayout,
							strings[13]);
			this.getContentPane()
					.add(
							buttonLayout,
							strings[2]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing the window hides the dialog without touching accepted, so the caller sees
			// false.
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.pack();
			this.setTitle(strings[3]);
			this.setLocationRelativeTo(
					null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * setVisible on an application-modal dialog blocks until the dialog is hidden or disposed.
	 * requestFocus runs only after that call returns.
	 */
	public void showDialog() {
		try {
			this.accepted = false;
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(
			ActionEvent e) {
		try {
			// Events from any source other than the OK button are ignored.
			if (e.getSource() == this.okButton) {
				this.accepted = true;
				this.dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

}
