/*
 * Shows an ensemble's pick-style list as a four-column Swing table: column 0 is the read-only
 * name, and columns 1 to 3 are the editable color, size and symbol. One shared instance is reached
 * through getInstance. loadEnsemble swaps in the ensemble's own list, so setValueAt writes
 * straight into the ensemble's pick styles. It then repaints the cell and broadcasts the changed
 * style through the notifier.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/** The picks an ensemble plots, one row each: name, color, size, symbol. Edits go back to the ensemble. */
public class PickingTableModel extends AbstractTableModel {

	private static final PickingTableModel instance = new PickingTableModel();

	protected GenericObjectListener notifier = new GenericObjectListener();
	protected ArrayList<EnsembleFirstBreakPickPlotData.PickStyle> picks = new ArrayList<EnsembleFirstBreakPickPlotData.PickStyle>();

	public static PickingTableModel getInstance() { return instance; }

	public GenericObjectListener getNotifier() { return notifier; }

	public void loadEnsemble(Ensemble ensemble) {
		// A null ensemble gives an empty list, so getRowCount returns 0. Otherwise the field
		// points at the ensemble's own picks list, not a copy, so edits made here change the
		// ensemble.
		picks = ensemble == null ? new ArrayList<EnsembleFirstBreakPickPlotData.PickStyle>() : ensemble.pickPlotData().picks;
		fireTableDataChanged();
	}

	public int getRowCount() { return picks.size(); }

	public int getColumnCount() { return 4; }

	public Class<?> getColumnClass(int column) {
		switch (column) {
		case 1: return Color.class;
		case 2: return Integer.class;
		case 3: return Java2D_PointSymbol.class;
		default: return String.class;
		}
	}

	/**
	 * Only the name column, index 0, is read-only.
	 */
	public boolean isCellEditable(int row, int column) { return column > 0; }

	public Object getValueAt(int row, int column) {
		EnsembleFirstBreakPickPlotData.PickStyle pick = picks.get(row);
		switch (column) {
		case 1: return pick.color;
		case 2: return pick.size;
		case 3: return pick.symbol;
		default: return pick.name;
		}
	}

	public void setValueAt(Object value, int row, int column) {
		EnsembleFirstBreakPickPlotData.PickStyle pick = picks.get(row);
		// The casts rely on getColumnClass: column 1 takes a Color, 2 an Integer and 3 a
		// Java2D_PointSymbol. A column-0 call changes nothing but still fires the update and
		// broadcasts.
		if (column == 1) pick.color = (Color) value;
		else if (column == 2) pick.size = (Integer) value;
		else if (column == 3) pick.symbol = (Java2D_PointSymbol) value;
		fireTableCellUpdated(row, column);
		// Listeners get the model as sender and the edited PickStyle as the parameter.
		notifier.broadcast(this, pick);
	}
}
