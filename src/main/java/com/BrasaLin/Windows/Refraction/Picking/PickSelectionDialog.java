package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Ties the trace table's traces to the session's shots (or receivers) by the keys of the mode: for each key, the
 * trace-table column that holds it and the station-table column it matches; the station found (the one whose keys
 * are equal, for coordinates the nearest) gives its id (the station table's first column) to the trace-table column
 * chosen last. A check writes nothing: it reports the traces whose station is not found or differs from the one
 * they hold. The chosen columns are kept in the project's parameters.
 */
public class PickSelectionDialog extends JDialog implements ActionListener {

	/** The keys picks are tied to stations by. */
	public enum Mode {
		FFIDPointNumber(2), FFID(1), Coords(2), CombinedLinePoint(1), LinePoint(2);

		final int keyCount;

		Mode(int keyCount) { this.keyCount = keyCount; }
	}

	protected Mode mode;
	protected boolean check;
	protected boolean shots;
	protected JComboBox<String>[] traceKeys;
	protected JComboBox<String>[] stationKeys;
	protected JComboBox<String> idColumn;
	protected JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
	protected JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	public boolean accepted;
	/** The rows of the traces the last run found no station for, or (check) a station other than the one they hold. */
	public ArrayList<Long> unmatched = new ArrayList<Long>();
	/** The number of traces the last run tied (check: found matching). */
	public long matched;

	/** check: only report; shots: tie to the shot table, otherwise to the receiver table. */
	@SuppressWarnings("unchecked")
	public PickSelectionDialog(boolean check, Mode mode, boolean shots) {
		this.mode = mode;
		this.check = check;
		this.shots = shots;
		setModal(true);
		setTitle(mode.name());
		traceKeys = new JComboBox[mode.keyCount];
		stationKeys = new JComboBox[mode.keyCount];
		try {
			ParameterTree parameters = RefractionSession.getInstance().getParameters();
			ITraceTable table = RefractionSession.getInstance().getProject().traceTable();
			String[] stationColumns = stations().column_listOfNames().toArray(new String[0]);
			JPanel keyPanel = new JPanel(new GridLayout(0, 2));
			for (int i = 0; i < traceKeys.length; i++) {
				traceKeys[i] = new JComboBox<String>(table.columns().toArray(new String[0]));
				traceKeys[i].setSelectedItem(parameters.string_get(key("T" + i)));
				stationKeys[i] = new JComboBox<String>(stationColumns);
				stationKeys[i].setSelectedItem(parameters.string_get(key("S" + i)));
				keyPanel.add(traceKeys[i]);
				keyPanel.add(stationKeys[i]);
			}
			idColumn = new JComboBox<String>(table.columns().toArray(new String[0]));
			idColumn.setSelectedItem(parameters.string_get(key("I")));
			keyPanel.add(idColumn);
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

	protected String key(String suffix) {
		return mode.name() + (shots ? 'S' : 'R') + suffix;
	}

	protected Table_Abstract stations() {
		RefractionSession session = RefractionSession.getInstance();
		return shots ? session.shotTable() : session.receiverTable();
	}

	public void showDialog() {
		accepted = false;
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/** Ties (or checks) every trace by the chosen columns; fills unmatched and matched. */
	public void apply() throws Exception {
		unmatched.clear();
		matched = 0;
		ITraceTable traces = RefractionSession.getInstance().getProject().traceTable();
		Table_Abstract stations = stations();
		int count = traceKeys.length;
		int[] traceColumns = new int[count];
		int[] stationColumns = new int[count];
		for (int k = 0; k < count; k++) {
			traceColumns[k] = traces.column_indexOfColumn((String) traceKeys[k].getSelectedItem());
			stationColumns[k] = stations.column_indexOfColumn((String) stationKeys[k].getSelectedItem());
		}
		int target = traces.column_indexOfColumn((String) idColumn.getSelectedItem());

		// the station of each key (exact keys), or of each position already met (coordinates)
		HashMap<String, Integer> stationOfKey = new HashMap<String, Integer>();
		if (mode != Mode.Coords)
			for (int s = 0; s < stations.row_count(); s++) {
				StringBuilder keyText = new StringBuilder();
				for (int k = 0; k < count; k++)
					keyText.append((float) stations.getDouble(s, stationColumns[k])).append('/');
				stationOfKey.put(keyText.toString(), stations.getInt(s, 0));
			}

		for (long r = 0; r < traces.rowCount(); r++) {
			StringBuilder keyText = new StringBuilder();
			for (int k = 0; k < count; k++)
				keyText.append(traces.getFloat(r, traceColumns[k])).append('/');
			Integer station = stationOfKey.get(keyText.toString());
			if (station == null && mode == Mode.Coords && stations.row_count() > 0) {
				station = nearest(stations, stationColumns, traces.getFloat(r, traceColumns[0]), traces.getFloat(r, traceColumns[1]));
				stationOfKey.put(keyText.toString(), station);
			}
			if (station == null || (check && traces.getInt(r, target) != station)) {
				unmatched.add(r);
				continue;
			}
			if (!check)
				traces.putInt(r, target, station);
			matched++;
		}
		if (!check)
			traces.saveCurrentSection();
	}

	// the id of the station nearest to x, y
	protected int nearest(Table_Abstract stations, int[] columns, double x, double y) throws Exception {
		int best = 0;
		double bestDistance = Double.MAX_VALUE;
		for (int s = 0; s < stations.row_count(); s++) {
			double dx = stations.getDouble(s, columns[0]) - x;
			double dy = stations.getDouble(s, columns[1]) - y;
			if (dx * dx + dy * dy < bestDistance) {
				bestDistance = dx * dx + dy * dy;
				best = s;
			}
		}
		return stations.getInt(best, 0);
	}

	public void actionPerformed(ActionEvent event) {
		try {
			setVisible(false);
			if (event.getSource() != okButton)
				return;
			ParameterTree parameters = RefractionSession.getInstance().getParameters();
			for (int i = 0; i < traceKeys.length; i++) {
				parameters.string_put(key("T" + i), (String) traceKeys[i].getSelectedItem());
				parameters.string_put(key("S" + i), (String) stationKeys[i].getSelectedItem());
			}
			parameters.string_put(key("I"), (String) idColumn.getSelectedItem());
			RefractionSession.getInstance().saveParameters();
			accepted = true;
			apply();
			if (!check)
				Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
			StringBuilder report = new StringBuilder(matched + " / " + unmatched.size());
			for (int i = 0; i < unmatched.size() && i < 20; i++)
				report.append('\n').append(unmatched.get(i));
			JOptionPane.showMessageDialog(null, report.toString(), getTitle(), unmatched.isEmpty() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
