package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Windows.ASCII.AsciiFile;
import com.BrasaLin.Windows.ASCII.AsciiFile.ColumnSpec;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FieldEditorWidget extends LinearLayoutWidget implements ItemListener, ActionListener
{
  protected GeometryLoader model;
  protected Color okColor = new Color(200, 255, 200);
  protected Color warnColor = new Color(255, 255, 200);
  protected ArrayList<FieldRow> primaryRows = new ArrayList<FieldRow>();
  protected ArrayList<FieldRow> secondaryRows = new ArrayList<FieldRow>();
  protected JComboBox firstCombo = new JComboBox();
  protected JComboBox secondCombo = new JComboBox();
  protected JButton reloadButton;
  protected JButton applyOnlyButton;
  protected JButton upperFileButton;
  protected JButton lowerFileButton;
  protected boolean suppressEvents = false;
  protected boolean updating = false;
  private static final String[] texts;

  // decodes the stored texts
  static
    {
    String[] decoded = new String[29];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\u000e';
    int position = -1;
    int key = 47;
    boolean lastSource = false;
    while(true)
      {
      position++;
      char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
      for(int n = 0; n < chars.length; n++)
        {
        int mask;
        switch(n % 7)
          {
          case 0:
            mask = 10;
            break;
          case 1:
            mask = 42;
            break;
          case 2:
            mask = 107;
            break;
          case 3:
            mask = 23;
            break;
          case 4:
            mask = 73;
            break;
          case 5:
            mask = 53;
            break;
          default:
            mask = 122;
            break;
          }
        chars[n] = (char)(chars[n] ^ (key ^ mask));
        }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if(position < sourceLength)
        {
        chunkLength = source.charAt(position);
        continue;
        }
      if(lastSource)
        {
        texts = decoded;
        break;
        }
      // continue with the second source
      source = "";
      sourceLength = "".length();
      chunkLength = '\u000b';
      position = -1;
      key = 96;
      lastSource = true;
      }
    }
  
  public FieldEditorWidget(GeometryLoader _model)
  {
    super(LinearLayoutWidget.Direction.Vertical, 0, null);
    try
      {
      model = _model;
      LinearLayoutWidget horiz1 = createHorizontal(2, null, 0);
      LinearLayoutWidget vertical = horiz1.createVertical(5, null, 0);
      reloadButton = vertical.createButton(texts[27], this, 0);
      applyOnlyButton = vertical.createButton(texts[20], this, 0);
      horiz1.createGapLabel(20);
      vertical = horiz1.createVertical(5, null, 0);
      upperFileButton = vertical.createButton(texts[7], this, 0);
      lowerFileButton = vertical.createButton(texts[18], this, 0);
      horiz1.createGapLabel(20);
      
      secondCombo.addItem(texts[23]);
      secondCombo.addItem(texts[17]);
      secondCombo.addItem(texts[15]);
      secondCombo.addItem(texts[10]);
      
      firstCombo.addItem(texts[13]);
      firstCombo.addItem(texts[0]);
      firstCombo.addItem(texts[19]);
      firstCombo.addItem(texts[22]);
      
      GridLayoutWidget cmbGrid = horiz1.createGridLayoutWidget( 2, 2);
      cmbGrid.addSimple(0, new JLabel(texts[11]), firstCombo);
      cmbGrid.addSimple(1, new JLabel(texts[5]), secondCombo);
      firstCombo.addItemListener(this);
      secondCombo.addItemListener(this);
      
      // now restore the current values from the parameter tree
      suppressEvents = true;
      
      int tempVal;
      tempVal = _model.getParameters().int_get(texts[4], 1);
      tempVal = Math.max(tempVal, 0);
      tempVal = Math.min(tempVal, 3);
      secondCombo.setSelectedIndex(tempVal);
      
      tempVal = _model.getParameters().int_get(texts[16], 1);
      tempVal = Math.max(tempVal, 0);
      tempVal = Math.min(tempVal, 3);
      firstCombo.setSelectedIndex(tempVal);
      
      // add next row, which will have the primaries and secondaries
      horiz1.addStretch(10);
      LinearLayoutWidget rowLayout = createHorizontal(0, null, 10);
      LinearLayoutWidget vColumn1 = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget vColumn2 = LinearLayoutWidget.vert(0, null);
      GridLayoutWidget primGrid = vColumn1.createGridLayoutWidget( 0, texts[8], 0);
      GridLayoutWidget secGrid= vColumn2.createGridLayoutWidget( 0, texts[12], 0);
      vColumn1.addStretch(10);
      vColumn2.addStretch(10);
      rowLayout.addComponent(vColumn1, 10);
      rowLayout.addComponent(vColumn2, 10);
      buildGrid(primGrid, primaryRows);
      buildGrid(secGrid, secondaryRows);
      reload();
      apply();
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }

    suppressEvents = false;
  }
  
  @Override
  public void itemStateChanged(ItemEvent e) 
  {
    try
      {
      if(suppressEvents)
        return;
      apply();
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
  }
  
  protected void apply() 
  {
    try
      {
      if(updating)
        return;
      
      model.getParameters().int_put(texts[28], firstCombo.getSelectedIndex());
      model.getParameters().int_put(texts[14], secondCombo.getSelectedIndex());
      
      for(FieldRow row: primaryRows) 
        row.applyToField();
      for(FieldRow row: secondaryRows)
        row.applyToField();
      
      model.rebuildFields();
      model.refreshView();
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
  }

  @Override
  public void actionPerformed(ActionEvent evt) 
  {
    try
      {
      apply();
      if(evt.getSource() == lowerFileButton)
        {
        model.getFile(texts[24]).resetColumns();
        reload();
        apply();
        return;
        }
      if(evt.getSource() == upperFileButton)
        {
        model.getFile(texts[6]).updateColumns();
        reload();
        apply();
        return;
        }
      if(evt.getSource() == applyOnlyButton)
        return;
      if(evt.getSource() == reloadButton)
        {
        reload();
        return;
        }
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
  }
  
  protected void reload() 
  {
    try
      {
      updating = true;
      fillRows(primaryRows, model.getFile(texts[1]), texts[1]);
      fillRows(secondaryRows, model.getFile(texts[2]), texts[2]);
      updating = false;
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    updating = false;
  }
  
  protected void fillRows( ArrayList<FieldRow> rowList, AsciiFile file, String filename) 
  {
    try
      {
      ArrayList<ColumnSpec> fieldList = file.getColumns();
      int i;
      for(i = 0; i < fieldList.size(); i++) 
        {
        ColumnSpec f = fieldList.get(i);
        rowList.get(i).bindField(filename, f);
        }
      
      for(; i < rowList.size(); i++) 
        {
        rowList.get(i).bindField(filename, null);
        rowList.get(i).setRowVisible(false);
        }
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
  }
  
  protected void buildGrid( GridLayoutWidget g, ArrayList<FieldRow> rowList) 
  {
    try
      {
      int row = 0;
      g.addComponent(new JLabel(" "), row, 0, 0.0, 1.0);
      g.addComponent(new JLabel(texts[9]), row, 1, 0.0, 1.0);
      g.addComponent(new JLabel(texts[25]), row, 2, 0.0, 1.0);
      g.addComponent(new JLabel(texts[21]), row, 3, 0.0, 2.0);
      g.addComponent(new JLabel(texts[3]), row, 4, 0.0, 1.0);
      g.addComponent(new JLabel(texts[26]), row, 5, 0.0, 1.0);
      row += 1;
      int counter;
      for(counter = 0; counter < 40; counter++) 
        {
        FieldRow cr = new FieldRow();
        rowList.add(cr);
        g.addComponent(cr.label, row, 0, 0.0, 1.0);
        g.addComponent(cr.highlightBox, row, 1, 0.0, 1.0);
        g.addComponent(cr.typeCombo, row, 2, 0.0, 1.0);
        g.addComponent(cr.valueField, row, 3, 0.0, 2.0);
        g.addComponent(cr.flagBox, row, 4, 0.0, 1.0);
        g.addComponent(cr.lockBox, row, 5, 0.0, 1.0);
        cr.valueField.addActionListener(this);
        cr.highlightBox.addActionListener(this);
        cr.flagBox.addActionListener(this);
        cr.lockBox.addActionListener(this);
        cr.typeCombo.addItemListener(this);
        row += 1;
        }
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
  }
  
  protected class FieldRow 
  {
    public JLabel label = new JLabel( "", 2);
    public JTextField valueField = new JTextField();
    public JComboBox typeCombo = new JComboBox();
    public JCheckBox highlightBox = new JCheckBox(" ");
    public JCheckBox flagBox = new JCheckBox(" ");
    public JCheckBox lockBox = new JCheckBox(" ");
    public ColumnSpec field = null;
    private static final String[] typeLabels;

    // decodes the stored data type labels
    static 
      {
      String[] decoded = new String[3];
      int count = 0;
      String source = "";
      int sourceLength = "".length();
      char chunkLength = '\n';
      int position = -1;
      while(true)
        {
        position++;
        char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
        for(int n = 0; n < chars.length; n++)
          {
          int mask;
          switch(n % 7)
            {
            case 0:
              mask = 18;
              break;
            case 1:
              mask = 84;
              break;
            case 2:
              mask = 83;
              break;
            case 3:
              mask = 83;
              break;
            case 4:
              mask = 63;
              break;
            case 5:
              mask = 50;
              break;
            default:
              mask = 88;
              break;
            }
          chars[n] = (char)(chars[n] ^ (59 ^ mask));
          }
        decoded[count++] = new String(chars).intern();
        position += chunkLength;
        if(position < sourceLength)
          {
          chunkLength = source.charAt(position);
          continue;
          }
        typeLabels = decoded;
        break;
        }
      }
    
    public FieldRow() 
      {
      try
        {
        label.setOpaque(true);
        highlightBox.setOpaque(true);
        typeCombo.addItem(typeLabels[2]);
        typeCombo.addItem(typeLabels[0]);
        typeCombo.addItem(typeLabels[1]);
        setRowVisible(false);
        }
      catch(Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
    
    public void applyToField() 
      {
      try
        {
        if(field == null)
          return;

        field.position = Tools_Widget.extractInteger(valueField, 1, 1, 239);
        field.highlighted = highlightBox.isSelected();
        field.flagged = flagBox.isSelected();
        field.locked = lockBox.isSelected();
        
        field.dataType = DataType.Int;
        
        if (typeCombo.getSelectedIndex() == 0)
          {
          field.dataType = DataType.Int;         
          }
        if (typeCombo.getSelectedIndex() == 1)
          {
          field.dataType = DataType.Short;         
          }
        if (typeCombo.getSelectedIndex() == 2)
          {
          field.dataType = DataType.FloatIBM;         
          }
        
        if(highlightBox.isSelected())
          highlightBox.setBackground(okColor);
        else
          highlightBox.setBackground(warnColor);
        }
      catch(Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
    
    public void bindField( String filename, ColumnSpec newField) 
      {
      try
        {
        field = newField;
        if(field == null) 
          {
          label.setText("");
          return;
          }

        setRowVisible(true);
        label.setText(field.title);
        valueField.setText(Integer.toString(field.position));
        highlightBox.setSelected(field.highlighted);
        flagBox.setSelected(field.flagged);
        lockBox.setSelected(field.locked);
        typeCombo.setSelectedIndex(0);
        if (field.dataType == DataType.Int)
          {
          typeCombo.setSelectedIndex(0);         
          }
        if (field.dataType == DataType.Short)
          {
          typeCombo.setSelectedIndex(1);         
          }
        if (field.dataType == DataType.FloatIBM)
          {
          typeCombo.setSelectedIndex(2);         
          }
        }
      catch(Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
    
    public void setRowVisible(boolean visible) 
      {
      try
        {
        label.setVisible(visible);
        valueField.setVisible(visible);
        typeCombo.setVisible(visible);
        flagBox.setVisible(visible);
        lockBox.setVisible(visible);
        highlightBox.setVisible(visible);
        if(!visible) 
          field = null;
        }
      catch(Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
    
  }
  
}
