/*
 * A scroll pane that shows the shared picking table model in a grid table, with Color columns
 * drawn and edited by dedicated renderer and editor classes. It listens to the model and relays
 * each model event as its own broadcast with itself as the source. Outside code can therefore
 * subscribe to the pane instead of the model. Loading an ensemble is handed straight to the model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ColorCellEditor;
import com.BrasaLin.Windows.Shared.TimeDialog;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PickingTablePane
extends JScrollPane
implements GenericObjectListener.Listener {
	
	// Variables
	protected PickingTableModel model;
	protected JTable table;
	protected GenericObjectListener notifier;
	protected JComboBox<String> symbolCombo;
	
	// Getters
	public GenericObjectListener getNotifier() { return notifier; }
	
	// PickingTablePane()
	public PickingTablePane() {
		RefractionSession[] data = PickingSession.getSessions();
		model = PickingTableModel.getInstance();
		table = new JTable();
		notifier = new GenericObjectListener();
		symbolCombo = new JComboBox<String>();
		
		try {
			setViewportView(table);
			model.getNotifier().addListener(this);
			table.setModel(model);
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			table.setDefaultRenderer(Color.class, new TimeDialog(true));
			table.setDefaultEditor(Color.class, new ColorCellEditor());
			
			// Adds one item per point symbol, in enum order.
			for(Java2D_PointSymbol symbol : Java2D_PointSymbol.values()) {
				symbolCombo.addItem(symbol.toString());
				if(data == null) return;
			}
			
			// The first column gets a minimum width and the next three are capped at 30 pixels,
			// which requires the model to have at least four columns.
			table.getColumnModel().getColumn(0).setMinWidth(90);
			table.getColumnModel().getColumn(1).setMaxWidth(30);
			table.getColumnModel().getColumn(2).setMaxWidth(30);
			table.getColumnModel().getColumn(3).setMaxWidth(30);
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} // PickingTablePane()
	
	// handleGenericObjectListener();
	public void handleGenericObjectListener(Object source, Object object) {
		try {
			// Events from any source other than the model are ignored.
			if(source == model)
				notifier.broadcast(this, null);
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} // handleGenericObjectListener()
	
	// loadEnsemble(Ensemble ensemble)
	public void loadEnsemble(Ensemble ensemble) {
		try {
			model.loadEnsemble(ensemble);
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} // loadEnsemble()
	
} // PickingTablePane{}
