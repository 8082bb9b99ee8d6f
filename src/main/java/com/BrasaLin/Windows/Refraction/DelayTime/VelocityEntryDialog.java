/*
 * Shows one row per layer of the session's delay-time model, and the user sets a layer's velocity
 * by pressing that row's button. The constructor builds the grid, adds a centred Close button, and
 * shows the modal dialog itself, so creating the object blocks until the dialog is closed.
 * actionPerformed finds which row's button fired and parses that row's field. It then runs two
 * database updates formatted with the layer's velocity column name and the value, refreshes the
 * session, and records the change in the session history. rowButtons and rowFields are parallel
 * lists indexed by layer number minus one.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class VelocityEntryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton closeButton;
	protected ArrayList<JButton> rowButtons;
	protected ArrayList<JTextField> rowFields;

	private static final String[] labels;

	static {
		String[] table = new String[11];
		int count = unpackLabels(table, 0, "", (char) 29, 58);
		unpackLabels(table, count, "", (char) 3, 59);
		labels = table;
	}

	// Decodes length-prefixed, XOR-masked chunks of packed into table, starting at index start.
	private static int unpackLabels(String[] table, int start, String packed, char firstLength, int seed) {
		int count = start;
		int length = packed.length();
		char chunkLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 23;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 27;
						break;
					case 4:
						mask = 26;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 12;
						break;
				}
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

	public VelocityEntryDialog() {
		super();
		// If AppState reports no sessions, the loop below returns right after laying out the first
		// row, before the Close button is added and before the dialog is shown.
		com.BrasaLin.Refraction.RefractionSession[] sessions = AppState.getSessions();

	    closeButton = new JButton(labels[8]);

	    rowButtons = new ArrayList<JButton>();
	    rowFields = new ArrayList<JTextField>();
	    try {
	    	// GUI

	    	getContentPane().setLayout(new BorderLayout());

	    	com.BrasaLin.Refraction.RefractionSession.getInstance();
	    	int nzVel = com.BrasaLin.Refraction.RefractionSession.getInstance().getDelayTimeCalculator().getModel().layerCount();

	    	GridLayoutWidget grid = new GridLayoutWidget(3);

	    	// Layer numbers run from 1 to layerCount. A count of zero adds no rows, leaving only
	    	// the Close button.
	    	for (int zIndex = 1; zIndex <= nzVel; zIndex++) {
				// The caption is the label template formatted with the 1-based layer number.
				String rowCaption = String.format(labels[4], zIndex);

				JTextField rowField = new JTextField(labels[10]);
				JButton rowButton = new JButton(labels[2]);

				rowButton.addActionListener(this);
				// The button and its field are appended together so that both sit at index zIndex
				// - 1, which actionPerformed relies on to pair them.
				rowButtons.add(rowButton);
				rowFields.add(rowField);

				grid.addComponent(new JLabel(rowCaption), zIndex - 1, 0, 1.0, 0.0);

				grid.addComponent(rowField, zIndex - 1, 1, 1.0, 2.0);

				grid.addComponent(rowButton, zIndex - 1, 2, 1.0, 0.0);

				if (sessions == null) {
					return;
				}
			}

	    	LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	    	buttonsLayout.addStretch(10);
	    	buttonsLayout.addComponent(closeButton, 0);
	    	buttonsLayout.addStretch(10);

	    	closeButton.addActionListener(this);

	    	getContentPane().add(grid, labels[5]);
	    	getContentPane().add(buttonsLayout, labels[3]);

	    	setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

	    	// Unlike the other delay dialogs, closing from the frame disposes this one, since each
	    	// instance is built for a single showing.
	    	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	    	pack();

	    	// Widens the packed size by 100 pixels and keeps the packed height.
	    	setSize(getSize().width + 100, getSize().height);

	    	setTitle(labels[0]);

	    	setLocationRelativeTo(null);

	    	// setVisible blocks here because the dialog is modal, so the constructor returns only
	    	// after the user closes it.
	    	setVisible(true);
	    	this.requestFocus();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object args) {

	}

	public void actionPerformed(ActionEvent ae) {
		// When sessions is null, the loop below exits at once, so only the Close button still has
		// an effect.
		com.BrasaLin.Refraction.RefractionSession[] sessions = AppState.getSessions();

		try {
	    	com.BrasaLin.Refraction.RefractionSession app = com.BrasaLin.Refraction.RefractionSession.getInstance();

			// Each row button is compared with the event source. For example, the third row's
			// button matches at zIndex 2, and zIndex + 1 = 3 is the layer number passed to
			// getColNameVel.
			for (int zIndex = 0; zIndex < rowButtons.size(); zIndex++) {
				if (sessions == null) {
					break;
				}

				boolean isRowButton = ae.getSource() == rowButtons.get(zIndex);

				if (isRowButton) {
					double velovity = Tools_Widget.extractDouble(rowFields.get(zIndex), 2000.0, 10.0, 50000.0);

					String colName = Pecos.getColNameVel(zIndex + 1);

					String logEntry = String.format(labels[7], colName, velovity);
					// The two statements run in this order, each formatted with the same column
					// name and velocity.
					app.getDatabase().executeUpdate(logEntry);

					logEntry = String.format(labels[6], colName, velovity);
					app.getDatabase().executeUpdate(logEntry);

					// update runs after both statements, so the session reflects the stored
					// velocity before the history is written.
					app.update();

					History history = app.getHistory();
					history.addWithTime(labels[1]);
					String velocityString = Double.toString(velovity);
					// The history receives a timestamped entry and then a line joining the column
					// name, a separator from the label table and the velocity text.
					history.add((colName + labels[9] + velocityString));
				}
			}

			if (ae.getSource() == closeButton) {
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
