/*
 * Lets the user pick the delay mode of the shared RefractionSession in a modal dialog. The
 * constructor lays out an option group above an OK/Cancel row, with the options taken from the
 * descriptions of the first three DelayMode values. refresh clears confirmed, preselects the
 * session's current mode and shows the dialog. actionPerformed writes the chosen mode back to the
 * session on OK. Because the dialog is application-modal, refresh returns only after the dialog is
 * closed, so a caller can read confirmed right after the call.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class DelayModeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected com.BrasaLin.Refraction.RefractionSession host;
	protected com.BrasaLin.Windows.Shared.OptionGroupWidget optionGroup;
	protected JButton okButton;
	protected JButton cancelButton;
	/**
	 * Becomes true only after OK has stored the mode in the session; Cancel or closing the window
	 * leaves it false.
	 */
	public boolean confirmed;

	private static final String[] labels;

	static {
		String[] table = new String[6];
		int count = unpackLabels(table, 0, "", (char) 6, 47);
		unpackLabels(table, count, "", (char) 24, 74);
		labels = table;
	}

	// Decodes length-prefixed, XOR-masked chunks of packed into table, starting at index start.
	private static int unpackLabels(String[] table, int start, String packed, char firstLength, int seed) {
		int count = start;
		int length = packed.length();
		char chunkLength = firstLength;
		int pos = -1;
		while (true) {
			// pos starts at -1 and is incremented here so that the first chunk starts at index 0
			// and each later chunk starts one character past the length character read at the
			// bottom of the loop.
			pos++;
			char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 52;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 31;
						break;
					case 4:
						mask = 103;
						break;
					case 5:
						mask = 77;
						break;
					default:
						mask = 115;
						break;
				}
				// The mask cycles with period seven on the position within the chunk and restarts
				// at zero for each chunk, and it is combined with seed before the XOR.
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) {
				return count;
			}
			chunkLength = packed.charAt(pos);
		}
	}

	public DelayModeDialog() {
		super();

	    // The buttons are created before the try block so that the fields actionPerformed compares
	    // against are set even if building the layout throws.
	    okButton = new JButton(labels[5]);
	    cancelButton = new JButton(labels[3]);
	    confirmed = false;

	    try {
			// GUI

	    	host = com.BrasaLin.Refraction.RefractionSession.getInstance();

			getContentPane().setLayout(new BorderLayout());

	      LinearLayoutWidget col = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

	      optionGroup = new com.BrasaLin.Windows.Shared.OptionGroupWidget(
	    		  LinearLayoutWidget.Direction.Vertical, labels[4],
	    		  com.BrasaLin.Refraction.DelayTime.DelayModeChoice.DelayMode.values()[0].Description,
	    		  com.BrasaLin.Refraction.DelayTime.DelayModeChoice.DelayMode.values()[1].Description,
	    		  com.BrasaLin.Refraction.DelayTime.DelayModeChoice.DelayMode.values()[2].Description);

	      col.addComponent(optionGroup, 0);

	      LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

	      row.addComponent(okButton, 0);
	      row.addComponent(cancelButton, 0);
	      row.addStretch(10);

	      okButton.addActionListener(this);
	      cancelButton.addActionListener(this);

	      // Entries of the label table serve as the BorderLayout region names for the option
	      // column and the button row.
	      getContentPane().add(col, labels[0]);
	      getContentPane().add(row, labels[2]);

	      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

	      // Closing from the window frame only hides the dialog and leaves confirmed false, which
	      // the caller sees the same as Cancel.
	      setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

	      pack();

	      setTitle(labels[1]);

	      setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void refresh() {
		try {
		// Reset on every showing so that an OK from an earlier showing does not carry over.
		confirmed = false;

		try {
			com.BrasaLin.Refraction.DelayTime.DelayModeChoice.DelayMode dmc_dm = host.getDelayMode();
			int dmc_j = com.BrasaLin.Refraction.DelayTime.DelayModeChoice.indexOf(dmc_dm);
			// indexOf turns the mode into its position among the options, which were built in
			// values() order; actionPerformed maps the selected position back with fromIndex.
			optionGroup.setSelectedIndex(dmc_j);
		} catch (Exception ex) {
			// the dialog is still shown when the current mode cannot be preselected
		}

		setVisible(true);
		this.requestFocus();
		}catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object args) {
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == okButton) {
				int j = optionGroup.getSelectedIndex();
				com.BrasaLin.Refraction.DelayTime.DelayModeChoice.DelayMode dm = com.BrasaLin.Refraction.DelayTime.DelayModeChoice.fromIndex(j);
				// If setDelayMode throws, the outer catch logs the exception, and the dialog stays
				// open with confirmed still false.
				host.setDelayMode(dm);

				confirmed = true;
				dispose();
			}

			if (ae.getSource() == cancelButton) {
				dispose();
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
