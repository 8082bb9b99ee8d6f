/*
 * Shows a delay model's layers in an editable table, with a layer widget below it that follows the
 * table's selection. The constructor wires everything to one DelayModel: it backs a JList, the
 * LayerTableModel behind the JTable, and the selection listener, which maps the selected row back
 * to a layer through getElementAt. Column 1 gets a combo-box editor offering every ModelType. Two
 * columns found by header name get a custom renderer and a checkbox editor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class ModelTablePanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep, DocumentListener {
    /**
     * Shared source of layers; the selection listener reads it through ModelTablePanel.this so it
     * always sees this field.
     */
    DelayModel model;
    private JList<Layer>list;
    JTable table;         
    LayerTableModel tableModel;  
    ModelLayerWidget layerWidget=new ModelLayerWidget();
    ArrayList < ModelEntry > entries=new ArrayList < ModelEntry > ();
    /**
     * Header identifiers filled once at class load; entry 0 picks the column given
     * ModelCellRenderer, entry 1 the column given the checkbox editor.
     */
    private static final String[] columnNames;
    // decodes the obfuscated column name table
    static{
        String[] decoded=new String[2];
        int count=0;
        String encoded="";
        int encodedLength="".length();
        char chunkLength='\t';
        int position=-1;
        while(true){
            position++;
            char[] chars=encoded.substring(position,Math.min(position+chunkLength, encoded.length())).toCharArray();
            for(int index=0;index<chars.length;index++){
                int mask;
                switch(index%7){
                    case 0:
                        mask=35;
                        break;
                    case 1:
                        mask=20;
                        break;
                    case 2:
                        mask=111;
                        break;
                    case 3:
                        mask=58;
                        break;
                    case 4:
                        mask=38;
                        break;
                    case 5:
                        mask=53;
                        break;
                    default:
                        mask=9;
                        break;
                }
                chars[index]=(char)(chars[index]^(61^mask));
            }
            decoded[count++]=new String(chars).intern();
            if((position+=chunkLength)<encodedLength){
                chunkLength=encoded.charAt(position);
                continue;
            }
            break;
        }
        columnNames=decoded;
    }
    public ModelTablePanel(DelayModel model) {
        super(LinearLayoutWidget.Direction.Vertical,3,null);
        try{
            this.model=model;
            list=new JList<Layer>(model);
            tableModel=new LayerTableModel(model);
            table=new JTable(tableModel);
            // This column is taken by position, unlike the two below, which JTable looks up by
            // identifier.
            TableColumn typeColumn=table.getColumnModel().getColumn(1);
            JComboBox < ModelType > typeBox=new JComboBox < ModelType > ();
            ModelType[] types=ModelType.values();       
            for(int i=0;i<types.length;i++){
                typeBox.addItem(types[i]);
            }
            typeColumn.setCellEditor(new DefaultCellEditor(typeBox));
            // JTable.getColumn throws IllegalArgumentException when no column has this identifier;
            // the catch below then reports it and the remaining setup steps are skipped.
            table.getColumn(columnNames[0]).setCellRenderer(new ModelCellRenderer());
            table.getColumn(columnNames[1]).setCellEditor(new CheckBoxCellEditor(new JCheckBox()));
            JScrollPane scrollPane=new JScrollPane(table);
            this.addComponent(scrollPane,10);
            this.addComponent(layerWidget,0);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent e){
                    // getSelectedRow returns -1 when the selection is cleared, so the guard keeps
                    // getElementAt from receiving -1; with no row sorter installed, view row n is
                    // model row n.
                    if(table.getSelectedRow()>=0) layerWidget.selectItem(ModelTablePanel.this.model.getElementAt(table.getSelectedRow()));
                }
            });
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        
    }   
    @Override
    public void actionPerformed(ActionEvent e){
        
    }
    @Override
    public void itemStateChanged(ItemEvent arg0) {
        
    }
    @Override
    public GenericObjectListener getListener(){
        return null;
    }
    @Override
    public boolean isComplete(){
        return true;
    }
    @Override
    public void reset(){

    }
    @Override
    public void refresh(){
    }
    @Override
    public void applySettings(){
    }
    @Override
    public void changedUpdate(DocumentEvent arg0) {
        
    }
    @Override
    public void insertUpdate(DocumentEvent arg0) {
        
    }
    @Override
    public void removeUpdate(DocumentEvent arg0) {
        
    }

}
