/*
 * Lets the user edit the delay scheme and the delay value of the shared RefractionSession in a
 * modal dialog. The constructor builds an option group from the descriptions of the first three
 * DelayScheme values, a captioned text field for the value, and an OK/Cancel row. refresh clears
 * confirmed, copies the session's current value and scheme into the controls, and shows the
 * dialog. Because the dialog is application-modal, that call returns only once the dialog is
 * closed. On OK, actionPerformed stores the scheme and then the parsed value in the session and
 * sets confirmed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class DelayValueDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected com.BrasaLin.Refraction.RefractionSession host;
	protected com.BrasaLin.Windows.Shared.OptionGroupWidget optionGroup;
	protected JTextField valueField;
	protected JButton okButton;
	protected JButton cancelButton;
	/**
	 * Set only on OK, after both the scheme and the value were stored; Cancel and closing the
	 * window leave it false.
	 */
	public boolean confirmed;

	private static final String[] labels;

	static {
		String[] table = new String[8];
		int count = unpackLabels(table, 0, "", (char) 6, 28);
		unpackLabels(table, count, "", (char) 30, 72);
		labels = table;
	}

	// Decodes length-prefixed, XOR-masked chunks of packed into table, starting at index start.
	private static int unpackLabels(String[] table, int start, String packed, char firstLength, int seed) {
		int count = start;
		int length = packed.length();
		char chunkLength = firstLength;
		int pos = -1;
		while (true) {
			// Starting pos at -1 makes the first chunk begin at index 0 and each later chunk begin
			// just after the length character read at the end of the previous pass.
			pos++;
			char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 64;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 14;
						break;
				}
				// Each character is XORed with seed combined with a mask that repeats every seven
				// positions inside a chunk.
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

	public DelayValueDialog() {
		super();

	    // The controls are created before the try block so that these fields are non-null even if
	    // building the layout fails.
	    valueField = new JTextField(labels[7]);
	    okButton = new JButton(labels[1]);
	    cancelButton = new JButton(labels[3]);
	    confirmed = false;

	    try {
			// GUI

	    	host = com.BrasaLin.Refraction.RefractionSession.getInstance();

			getContentPane().setLayout(new BorderLayout());

	      LinearLayoutWidget col = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
	      
	      optionGroup = new com.BrasaLin.Windows.Shared.OptionGroupWidget(
	    		  LinearLayoutWidget.Direction.Vertical, labels[6],
	    		  com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice.DelayScheme.values()[0].Description,
	    		  com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice.DelayScheme.values()[1].Description,
	    		  com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice.DelayScheme.values()[2].Description);
	      
	      col.addComponent(optionGroup, 0);
          col.addHorzPair(new JLabel(labels[5]), 0, valueField, 11);

	      LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

	      row.addComponent(okButton, 0);
	      row.addComponent(cancelButton, 0);
	      row.addStretch(10);

	      okButton.addActionListener(this);
	      cancelButton.addActionListener(this);

	      // Label table entries act as the BorderLayout region names for the input column and the
	      // button row.
	      getContentPane().add(col, labels[0]);
	      getContentPane().add(row, labels[4]);

	      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

	      // Closing from the window frame only hides the dialog, so confirmed stays false, the
	      // same as Cancel.
	      setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

	      pack();

	      setTitle(labels[2]);

	      setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void refresh() {
		try {
		// Cleared on each showing so that an earlier OK does not leak into this one.
		confirmed = false;

		try {
			double dve_v = host.getDelayValue();
			// The value is shown through Double.toString, so for example 5000 appears as 5000.0.
			// The value and the scheme each have their own catch, so a failure in one still lets
			// the other be preloaded.
			valueField.setText(Double.toString(dve_v));
		} catch (Exception ex) {
			// the dialog is still shown when the current value cannot be read
		}
		
		try {
			com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice.DelayScheme dsc_ds = host.getDelayScheme();
			int dsc_j = com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice.indexOf(dsc_ds);
			// indexOf gives the option position matching the values() order used to build the
			// group; actionPerformed reverses this with fromIndex.
			optionGroup.setSelectedIndex(dsc_j);
		} catch (Exception ex) {
			// the dialog is still shown when the current scheme cannot be preselected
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
				com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice.DelayScheme ds = com.BrasaLin.Refraction.DelayTime.DelaySchemeChoice.fromIndex(j);
				// The scheme is stored before the value is parsed. If parsing or storing the value
				// then throws, the scheme change has already taken effect while the dialog stays
				// open and confirmed stays false.
				host.setDelayScheme(ds);
				
				double dv = Tools_Widget.extractDouble(valueField, 5000.0, 100.0, 12000.0);
				host.setDelayValue(dv);
				
				// Reached only when both setters returned normally, just before the dialog is
				// disposed.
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
