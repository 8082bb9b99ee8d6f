/*
 * Edits a table cell through a button instead of the check box handed to the superclass.
 * getTableCellEditorComponent paints the button in the table's colours and records the cell value.
 * A button click fires editing-stopped, and getCellEditorValue then acts on the recorded value.
 * The editing flag links these steps: it is set when the button is shown and cleared by
 * stopCellEditing and getCellEditorValue, so the value-specific action runs only when editing ends
 * through the button.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class CheckBoxCellEditor
  extends DefaultCellEditor
{
  /**
   * The component the table actually shows; the JCheckBox given to the constructor is only held by
   * DefaultCellEditor.
   */
  protected JButton editorButton = new JButton();
  
  private String displayText;
  private boolean editing;
  private Object editingValue;
  
  public CheckBoxCellEditor(JCheckBox checkBox)
  {
    super(checkBox);
    // Opaque is needed for the background colour set in getTableCellEditorComponent to be painted.
    this.editorButton.setOpaque(true);
    this.editorButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Calls fireEditingStopped directly rather than stopCellEditing, so editing stays true
        // when JTable's editingStopped asks getCellEditorValue for the value.
        CheckBoxCellEditor.this.fireEditingStopped();
      }
    });
  }
  
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    int i = DelayModel.getGuardA();
    // When getGuardA returns 0, a selected cell still gets the table's normal colours.
    if (isSelected) {
      this.editorButton.setForeground(table.getSelectionForeground());
      this.editorButton.setBackground(table.getSelectionBackground());
      if (i == 0) {
        this.editorButton.setForeground(table.getForeground());
        this.editorButton.setBackground(table.getBackground());
      }
    } else {
      this.editorButton.setForeground(table.getForeground());
      this.editorButton.setBackground(table.getBackground());
    }
    
    // A null value shows as empty text; the text is kept so getCellEditorValue can return it.
    this.displayText = (value == null ? "" : value.toString());
    this.editorButton.setText(this.displayText);
    this.editing = true;
    this.editingValue = value;
    return this.editorButton;
  }
  
  @Override
  public Object getCellEditorValue()
  {
    int i = DelayModel.getGuardA();
    // The labelled block lets each branch skip the closing message dialog with break check.
    check:
    if (this.editing) {
      // For a Layer, this opens a LayerEditor on it and then renames it from the message table;
      // when getGuardA is nonzero, the dialog below is skipped.
      if ((this.editingValue instanceof Layer)) {
        Layer localLayerItem = (Layer)this.editingValue;
        new LayerEditor(localLayerItem).open();
        localLayerItem.setName(messages[0]);
        if (i != 0) break check;
      }
      // For a LoopGuard, the model that owns its layer is refreshed instead.
      if ((this.editingValue instanceof LoopGuard)) {
        ((LoopGuard)this.editingValue).getLayerItem().getModel().refresh();
        if (i != 0) break check;
      }
      // Reached for any other value, or whenever getGuardA returns 0.
      JOptionPane.showMessageDialog(this.editorButton, this.displayText + messages[1]);
    }
    // Clearing the flag makes later calls return only the text, and JTable.setValueAt receives a
    // String, never the Layer itself.
    this.editing = false;
    return new String(this.displayText);
  }
  
  @Override
  public boolean stopCellEditing() { this.editing = false;
    return super.stopCellEditing();
  }
  @Override
  protected void fireEditingStopped() {
    super.fireEditingStopped();
  }
  


  private static final String[] messages;
  
  // Unpacks the encoded message table: entries are length-prefixed in one packed string.
  static {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 9;
    int offset = -1;
    while (true) {
      offset++;
      decoded[count++] = decode(packed.substring(offset, Math.min(offset + chunkLength, packed.length())));
      if ((offset += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(offset);
    }
    messages = decoded;
  }
  
  /**
   * Each character is XORed with 118 combined with a key that cycles every seven positions, so
   * position 7 reuses the key of position 0; the result is interned.
   */
  private static String decode(String paramString) { char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    int j;
    for (int k = 0; i > k; k++) {
      switch (k % 7) {
      case 0: 
        j = 120;
        break;
      case 1: 
        j = 62;
        break;
      case 2: 
        j = 56;
        break;
      case 3: 
        j = 15;
        break;
      case 4: 
        j = 122;
        break;
      case 5: 
        j = 59;
        break;
      
      default: 
        j = 2;
      }
      arrayOfChar[k] = ((char)(arrayOfChar[k] ^ (118 ^ j)));
    }
    
    return new String(arrayOfChar).intern();
  }
}
