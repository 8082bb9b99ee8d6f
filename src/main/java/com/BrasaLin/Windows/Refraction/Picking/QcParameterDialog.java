package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class QcParameterDialog
		extends JDialog
		implements ActionListener {
	protected JButton okButton = new JButton(strings[14]);
	protected JButton cancelButton = new JButton(strings[2]);
	protected JTextField primaryValueField = new JTextField(strings[1]);
	protected JTextField secondaryValueField = new JTextField("");

	protected JCheckBox useSecondaryCheckBox = new JCheckBox(strings[4]);
	protected JCheckBox useOptionCheckBox = new JCheckBox(strings[17]);
	protected JTextField optionValueField = new JTextField(strings[0]);
	public boolean accepted = false;
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[22];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0003';
		int pos = -1;
		outer: while (true) {
			int key = 117;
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
								chunkLength = 'D';
								pos = -1;
								break;
						}
						key = 126;
						pos++;
						chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 114;
							break;
						case 1:
							mask = 74;
							break;
						case 2:
							mask = 117;
							break;
						case 3:
							mask = 48;
							break;
						case 4:
							mask = 109;
							break;
						case 5:
							mask = 81;
							break;
						default:
							mask = 122;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public QcParameterDialog() {
		try {
			this.getContentPane()
					.setLayout(new BorderLayout());
			LinearLayoutWidget layout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical,
					3,
					null);
			layout.createLabel(
					strings[20],
					0,
					0);
			GridLayoutWidget gridLayout = layout.createGridLayoutWidget(
					3,
					strings[6],
					0);

			gridLayout.addSimple(
					0,
					new JLabel(strings[15]),
					primaryValueField);

			gridLayout.addSimple(
					1,
					new JLabel(""),
					useSecondaryCheckBox);

			gridLayout.addSimple(
					2,
					new JLabel(strings[11]),
					secondaryValueField);

			useSecondaryCheckBox.setSelected(false);
			useSecondaryCheckBox.addActionListener(this);
			secondaryValueField.setEnabled(useSecondaryCheckBox.isSelected());

			gridLayout = layout.createGridLayoutWidget(
					3,
					strings[21],
					0);

			gridLayout.addSimple(
					0,
					new JLabel(""),
					useOptionCheckBox);

			gridLayout.addSimple(
					1,
					new JLabel(strings[10]),
					optionValueField);

			useOptionCheckBox.addActionListener(this);
			optionValueField.setEnabled(useOptionCheckBox.isSelected());

			layout.addStretch(10);

			LinearLayoutWidget buttonRow = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal,
					3,
					null);

			cancelButton = buttonRow.createButton(
					strings[5],
					this,
					0);

			okButton = buttonRow.createButton(
					strings[8],
					this,
					0);

			buttonRow.addStretch(10);

			getContentPane().add(
					layout,
					strings[18]);

			this.getContentPane()
					.add(
							buttonRow,
							strings[7]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.pack();
			this.setSize(
					this.getSize()
							.width + 100,
					this.getSize()
							.height);
			this.setTitle(strings[19]);
			this.setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog() {
		try {
			this.accepted = false;
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean shouldAcceptInput() {
		return true;
	}

	public void runQcAction() {
		try {
			double primary = Tools_Widget.extractDouble(primaryValueField,
				100.0,
				20.0,
				1000.0);
			double secondary = Tools_Widget.extractDouble(secondaryValueField,
				5.0,
				1.0,
				50.0);
			QcAction qcAction = new QcAction();
			qcAction.windowWidth = primary;
			qcAction.threshold = secondary;
			qcAction.thresholdEnabled = useSecondaryCheckBox.isSelected();
			qcAction.optionEnabled = useOptionCheckBox.isSelected();
			qcAction.optionValue = Tools_Widget.extractDouble(optionValueField,
				150.0,
				50.0,
				2000.0);

			qcAction.parameters.double_put(strings[13],
				primary);
			qcAction.parameters.double_put(strings[3],
				secondary);
			qcAction.parameters.bool_put(strings[12],
				this.useSecondaryCheckBox.isSelected());

			RefractionSession.getInstance()
					.runAction(qcAction);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(
			ActionEvent e) {
		RefractionSession[] curSessions = PickingSession.getSessions();
		try {
			this.secondaryValueField.setEnabled(this.useSecondaryCheckBox.isSelected());
			this.optionValueField.setEnabled(useOptionCheckBox.isSelected());

			if (e.getSource() == this.useSecondaryCheckBox) {
				if (this.useSecondaryCheckBox.isSelected()) {
					this.okButton.setText(strings[16]);
					if (curSessions != null) {
						return;
					}
				}

				this.okButton.setText(strings[9]);
			}

			if (e.getSource() == this.okButton) {
				this.accepted = true;
				this.dispose();
			}

			if (e.getSource() != this.cancelButton) {
				return;
			}

			this.dispose();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

}
