/*
 * Shows the table model returned by SymbolTableModel.getInstance in a scrollable grid, with Color
 * cells drawn and edited by the shared color renderer and editor. The pane registers with the
 * model's listener and re-broadcasts each model event on its own listener, with itself as sender
 * and a null argument. As a result, outside code can listen to the pane instead of the model.
 * setEnsemble hands the ensemble to the model unchanged.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Shared.ColorCellEditor;
import com.BrasaLin.Windows.Shared.ColorCellRenderer;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SymbolTablePane extends JScrollPane implements GenericObjectListener.Listener {
    protected SymbolTableModel model = SymbolTableModel.getInstance();
    protected JTable table = new JTable();
    protected GenericObjectListener listener = new GenericObjectListener();
    protected JComboBox<String> symbolCombo = new JComboBox<String>();

    //________________________________________________________________________________________________________________________________________________________Object Methods

    public GenericObjectListener getListener() {return listener;}

    //________________________________________________________________________________________________________________________________________________________SymbolTablePane
    public SymbolTablePane() {
        super();
        try {
            setViewportView(table);

            model.getListener().addListener(this);
            table.setModel(model);
            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);

            table.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
            table.setDefaultEditor(Color.class, new ColorCellEditor());

            // The combo lists every point symbol by its toString, in declaration order.
            for (Java2D_PointSymbol symbol : Java2D_PointSymbol.values()) {
                symbolCombo.addItem(symbol.toString());
            }

            // Column 0 gets a minimum width of 90, and columns 1 to 3 are capped at 30. If the
            // model has fewer than four columns, getColumn throws, and the exception is logged.
            table.getColumnModel().getColumn(0).setMinWidth(90);
            table.getColumnModel().getColumn(1).setMaxWidth(30);
            table.getColumnModel().getColumn(2).setMaxWidth(30);
            table.getColumnModel().getColumn(3).setMaxWidth(30);
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    public void handleGenericObjectListener(Object sender, Object arg) {
        try {
            // The check compares references, so only events sent by this model are forwarded, and
            // their argument is replaced by null.
            if(sender==model) listener.broadcast(this,null);

        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    public void setEnsemble(Ensemble ensemble) {
        try {
            model.setEnsemble(ensemble);
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }
}
