package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/** Chooses the trace-table columns that tie picks to shots for one key kind, and keeps them in the project's parameters. */
public class PickSelectionDialog extends JDialog implements ActionListener {

	/** The keys picks are tied to shots by. */
	public enum Mode {
		FFIDPointNumber(2), FFID(1), Coords(2), CombinedLinePoint(1), LinePoint(2);

		final int keyCount;

		Mode(int keyCount) { this.keyCount = keyCount; }
	}

	protected Mode mode;
	protected boolean receivers;
	protected boolean shots;
	protected JComboBox<String>[] keys;
	protected JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
	protected JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	public boolean accepted;

	@SuppressWarnings("unchecked")
	public PickSelectionDialog(boolean receivers, Mode mode, boolean shots) {
		this.mode = mode;
		this.receivers = receivers;
		this.shots = shots;
		setModal(true);
		setTitle(mode.name());
		keys = new JComboBox[mode.keyCount];
		try {
			ParameterTree parameters = RefractionSession.getInstance().getParameters();
			ITraceTable table = RefractionSession.getInstance().getProject().traceTable();
			JPanel keyPanel = new JPanel(new GridLayout(0, 1));
			for (int i = 0; i < keys.length; i++) {
				keys[i] = new JComboBox<String>(table.columns().toArray(new String[0]));
				keys[i].setSelectedItem(parameters.string_get(key(i)));
				keyPanel.add(keys[i]);
			}
			JPanel buttons = new JPanel();
			buttons.add(okButton);
			buttons.add(cancelButton);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(keyPanel, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			pack();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected String key(int index) {
		return mode.name() + (receivers ? 'R' : 'S') + (shots ? 'S' : 'T') + index;
	}

	public void showDialog() {
		accepted = false;
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {
				ParameterTree parameters = RefractionSession.getInstance().getParameters();
				for (int i = 0; i < keys.length; i++)
					parameters.string_put(key(i), (String) keys[i].getSelectedItem());
				RefractionSession.getInstance().saveParameters();
				accepted = true;
			}
			setVisible(false);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
