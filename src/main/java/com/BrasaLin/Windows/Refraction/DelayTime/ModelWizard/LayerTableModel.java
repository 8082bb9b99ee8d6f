/*
 * Presents the layers of a DelayModel as a seven-column Swing table: name, type, four Boolean flag
 * columns and a last column holding the Layer object itself. Each row is fetched from the model on
 * every call, so the table keeps no copy of layer data. setValueAt writes edits straight into the
 * Layer, under rules that depend on the layer's type and on the layer above it. expandAllRows, the
 * ModelListener callback registered for in the constructor, pushes change events to the table
 * listeners.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class LayerTableModel implements TableModel, ModelListener
{
  /**
   * Header for the last column, set from the label table when the class loads; being public and
   * non-final, other code can read or replace it.
   */
  public static String selectorColumnName;
  DelayModel rows;
  ArrayList<TableModelListener> listeners = new ArrayList<>();
  
  private static final String[] labels;
  
  // Unpacks the encoded label table: entries are length-prefixed and spread over two packed strings.
  static {
    String[] decoded = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 7;
    int offset = -1;
    int seed = 116;
    boolean secondPart = false;
    while (true) {
      offset++;
      decoded[count++] = decode(packed.substring(offset, Math.min(offset + chunkLength, packed.length())), seed);
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      // When the first packed string is used up, the loop switches to the second one with its own
      // chunk length and seed; the secondPart flag ends the loop after that one.
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = 6;
      offset = -1;
      seed = 51;
      secondPart = true;
    }
    labels = decoded;
    selectorColumnName = labels[4];
  }
  
  /**
   * Registers for the model's change callbacks, which arrive in expandAllRows.
   */
  public LayerTableModel(DelayModel model) { this.rows = model;
    this.rows.addListener(this);
  }
  
  @Override
  public int getRowCount()
  {
    return this.rows.getSize();
  }
  
  @Override
  public int getColumnCount()
  {
    // getColumnName, getColumnClass and getValueAt handle indices 0 to 6 and fall back to an empty
    // name or null.
    return 7;
  }
  
  @Override
  public String getColumnName(int column)
  {
    // Headers come from the label table in a different order from the columns; column 6 uses
    // selectorColumnName.
    if (column == 0) return labels[2];
    if (column == 1) return labels[3];
    if (column == 2) return labels[6];
    if (column == 3) return labels[1];
    if (column == 4) return labels[0];
    if (column == 5) { return labels[5];
    }
    if (column == 6) {
      return selectorColumnName;
    }
    return "";
  }
  
  @Override
  public Class<?> getColumnClass(int column)
  {
    // Columns 2 to 5 report Boolean, so JTable's default renderer draws them as check boxes;
    // column 6 reports Layer, so a renderer or editor registered for that class handles it.
    if (column == 0) return String.class;
    if (column == 1) return ModelType.class;
    if (column == 2) return Boolean.class;
    if (column == 3) return Boolean.class;
    if (column == 4) return Boolean.class;
    if (column == 5) return Boolean.class;
    if (column == 6) {
      return Layer.class;
    }
    return null;
  }
  
  @Override
  public boolean isCellEditable(int row, int column)
  {
    // The type and Layer columns are always editable, and the two flag columns only for Refracting
    // layers; setValueAt likewise ignores flag edits for other types.
    if ((column == 1) || (column == 6)) { return true;
    }
    if ((column == 2) || (column == 3)) {
      Layer localLayerItem = this.rows.getElementAt(row);
      ModelType localLayerType = localLayerItem.getType();
      if (localLayerType == ModelType.Refracting) {
        return true;
      }
      return false;
    }
    
    return false;
  }
  
  @Override
  public Object getValueAt(int row, int column)
  {
    int i = DelayModel.getGuardA();
    Layer localLayerItem = this.rows.getElementAt(row);
    
    if (column == 0) return localLayerItem.getName();
    if (column == 1) return localLayerItem.getType();
    // For non-Refracting layers the flag columns show fixed values: for example, a Base layer
    // shows false in column 2 and true in column 3. Any type not listed yields null.
    if (column == 2) {
      ModelType localLayerType = localLayerItem.getType();
      if (localLayerType == ModelType.Refracting) return localLayerItem.getPrimaryFlag();
      if (localLayerType == ModelType.Base) return Boolean.valueOf(false);
      if (localLayerType == ModelType.Free) return Boolean.valueOf(true);
      if (localLayerType == ModelType.UpholeSurvey) return Boolean.valueOf(true);
      if (i != 0) return null; 
    }
    if (column == 3) {
      ModelType localLayerType = localLayerItem.getType();
      if (localLayerType == ModelType.Refracting) return localLayerItem.getSecondaryFlag();
      if (localLayerType == ModelType.Base) return Boolean.valueOf(true);
      if (localLayerType == ModelType.Free) return Boolean.valueOf(true);
      if (localLayerType == ModelType.UpholeSurvey) return Boolean.valueOf(true);
      if (i != 0) return null; }
    if (column == 4) {
      ModelType localLayerType = localLayerItem.getType();
      // Column 4 is true exactly for Refracting layers and is never editable.
      if (localLayerType == ModelType.Refracting) return Boolean.valueOf(true);
      return Boolean.valueOf(false);
    }
    if (column == 5) {
      return localLayerItem.getSourceFlag();
    }
    if (column == 6) {
      // Returning the Layer itself means an editor for this column gets the Layer object as its
      // value.
      return localLayerItem;
    }
    return null;
  }
  
  @Override
  public void setValueAt(Object value, int row, int column)
  {
    int i = DelayModel.getGuardB();
    // Edits go straight to the Layer and no TableModelEvent is fired here; the view refreshes only
    // when expandAllRows runs.
    Layer localLayerItem = this.rows.getElementAt(row);
    
    if (column == 1) {
      ModelType localLayerType = (ModelType)value;
      // Rows after the first may not be switched to UpholeSurvey; such an edit is dropped
      // silently, so only row 0 can take that type through this path.
      if ((row > 0) && 
        (localLayerType == ModelType.UpholeSurvey)) {
        return;
      }
      localLayerItem.setType(localLayerType);
      if (i == 0) return; }
    // A Refracting layer whose predecessor (getIndex() - 1 in its own model) is also Refracting
    // can only have its primary flag cleared; a true value is ignored. For example, with rows 0
    // and 1 both Refracting, ticking column 2 on row 1 changes nothing, while row 0 has no
    // predecessor and accepts either value.
    if (column == 2) {
      ModelType localLayerType = localLayerItem.getType();
      if (localLayerType == ModelType.Refracting) {
        int j = 0;
        int k = localLayerItem.getIndex();
        int m = k - 1;
        if (m >= 0) {
          Layer localLayerItem2 = localLayerItem.getModel().getElementAt(m);
          if (localLayerItem2.getType() == ModelType.Refracting) j = 1;
        }
        Boolean localBoolean = (Boolean)value;
        if (j != 0)
        {
          if (localBoolean.booleanValue() == false) {
            localLayerItem.setPrimaryFlag(localBoolean);
            if (i != 0) localLayerItem.setPrimaryFlag(localBoolean);
          }
        }
        else localLayerItem.setPrimaryFlag(localBoolean);
      }
      
      if (i == 0) return; }
    // The secondary flag has the mirror rule: below another Refracting layer it can only be set to
    // true, never cleared.
    if (column == 3) {
      ModelType localLayerType = localLayerItem.getType();
      if (localLayerType == ModelType.Refracting) {
        int j = 0;
        int k = localLayerItem.getIndex();
        int m = k - 1;
        if (m >= 0) {
          Layer localLayerItem2 = localLayerItem.getModel().getElementAt(m);
          if (localLayerItem2.getType() == ModelType.Refracting) j = 1;
        }
        Boolean localBoolean = (Boolean)value;
        if (j != 0)
        {
          if (localBoolean.booleanValue() == true) {
            localLayerItem.setSecondaryFlag(localBoolean);
            if (i != 0) localLayerItem.setSecondaryFlag(localBoolean);
          }
        }
        else localLayerItem.setSecondaryFlag(localBoolean);
      }
      
      if (i == 0) return; }
    if (column == 4) {
      ModelType localLayerType = localLayerItem.getType();
      if (localLayerType == ModelType.Refracting) {}
      if (i == 0) return; }
    if (column == 5) {
      Boolean localBoolean = (Boolean)value;
    }
  }
  
  @Override
  public void addTableModelListener(TableModelListener listener)
  {
    // Listeners are kept in registration order and duplicates are allowed; expandAllRows walks
    // this list.
    this.listeners.add(listener);
  }
  @Override
  public void removeTableModelListener(TableModelListener listener) {
    this.listeners.remove(listener);
  }
  
  @Override
  public void expandAllRows(Object sender, String reason)
  {
    int i = DelayModel.getGuardA();
    try {
      // Only callbacks whose sender is the wrapped DelayModel are acted on; other senders are
      // ignored.
      if (sender == this.rows) {
        // Three events follow: all rows changed, then an update of the row at index getSize(),
        // then an insert of rows getSize() - 1 to getSize() for all columns (-1 is ALL_COLUMNS, 1
        // is INSERT). With 5 layers, the last two events name row 5 and rows 4 to 5.
        TableModelEvent localTableModelEvent1 = new TableModelEvent(this);
        for (int j = 0; j < this.listeners.size(); j++) {
          TableModelListener localTableModelListener = this.listeners.get(j);
          localTableModelListener.tableChanged(localTableModelEvent1);
          // When getGuardA returns 0, the method stops after the first listener of the first
          // event.
          if (i == 0) return;
        }
        TableModelEvent localTableModelEvent2 = new TableModelEvent(this, this.rows.getSize());
        for (int k = 0; k < this.listeners.size(); k++) {
          TableModelListener localTableModelListener = this.listeners.get(k);
          localTableModelListener.tableChanged(localTableModelEvent2);
          if (i == 0) return;
        }
        TableModelEvent localTableModelEvent3 = new TableModelEvent(this, this.rows.getSize() - 1, this.rows.getSize(), -1, 1);
        for (int m = 0; m < this.listeners.size(); m++) {
          TableModelListener localTableModelListener = this.listeners.get(m);
          localTableModelListener.tableChanged(localTableModelEvent3);
          if (i == 0) return;
        }
      }
    } catch (Exception localException) {
      // A failing listener or model call is logged instead of propagating, and the remaining
      // notifications are skipped.
      ExceptionMonitor.add(localException);
    }
  }
  
  /**
   * Uses the same XOR scheme as the other label tables, but the per-position key is combined with
   * the seed passed in, so each packed part uses its own seed.
   */
  private static String decode(String paramString, int seed) {
    char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    int j;
    for (int k = 0; i > k; k++) {
      switch (k % 7) {
      case 0: 
        j = 33;
        break;
      case 1: 
        j = 29;
        break;
      case 2: 
        j = 100;
        break;
      case 3: 
        j = 105;
        break;
      case 4: 
        j = 77;
        break;
      case 5: 
        j = 95;
        break;
      
      default: 
        j = 8;
      }
      arrayOfChar[k] = ((char)(arrayOfChar[k] ^ (seed ^ j)));
    }
    
    return new String(arrayOfChar).intern();
  }
}
