package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Windows.ASCII.AsciiValue;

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
import javax.swing.SwingConstants;

public class FieldConfigWidget
    extends LinearLayoutWidget
    implements ItemListener, ActionListener {

  private static final String[] labelStrings;

  static {
    String[] decoded = new String[29];
    int count = unpackStrings(decoded, 0, "", '\u000e', 40);
    unpackStrings(decoded, count, "", '\u0004', 121);
    labelStrings = decoded;
  }

  // Splits a length-prefixed packed table into its entries and unmasks each one.
  private static int unpackStrings(String[] target, int count, String packed,
                                   char firstLength, int key) {

    int length = packed.length();
    int pos = 0;
    char chunkLength = firstLength;

    while (true) {

      char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();

      for (int j = 0; j < chars.length; j++) {
        chars[j] = (char) (chars[j] ^ (key ^ labelMask(j % 7)));
      }

      target[count++] = new String(chars).intern();

      pos += chunkLength;

      if (pos >= length) {
        return count;
      }

      chunkLength = packed.charAt(pos);
      pos++;
    }
  }

  private static int labelMask(int index) {

    switch (index) {
      case 0:
        return 35;
      case 1:
        return 19;
      case 2:
        return 110;
      case 3:
        return 101;
      case 4:
        return 34;
      case 5:
        return 34;
      default:
        return 48;
    }
  }

  public FieldConfigWidget(GeometryLoader geometry) {

    super(Direction.Vertical, 0, null);

    try {

      this.geometry = geometry;

      LinearLayoutWidget topRowFormat;
      LinearLayoutWidget topRowVert;

      topRowFormat = createHorizontal(2, null, 0);

      topRowVert = topRowFormat.createVertical(5, null, 0);

      resetButton = topRowVert
          .createButton(FieldConfigWidget.labelStrings[23], this, 0);
      addButton = topRowVert
          .createButton(FieldConfigWidget.labelStrings[21], this, 0);

      topRowFormat.createGapLabel(20);

      topRowVert = topRowFormat.createVertical(5, null, 0);

      deleteButton = topRowVert
          .createButton(FieldConfigWidget.labelStrings[17], this, 0);
      saveButton = topRowVert
          .createButton(FieldConfigWidget.labelStrings[18], this, 0);

      topRowFormat.createGapLabel(20);

      GridLayoutWidget configGrid;

      lengthCombo.addItem(FieldConfigWidget.labelStrings[15]);
      lengthCombo.addItem(FieldConfigWidget.labelStrings[25]);
      lengthCombo.addItem(FieldConfigWidget.labelStrings[28]);
      lengthCombo.addItem(FieldConfigWidget.labelStrings[24]);

      typeCombo.addItem(FieldConfigWidget.labelStrings[27]);
      typeCombo.addItem(FieldConfigWidget.labelStrings[0]);
      typeCombo.addItem(FieldConfigWidget.labelStrings[26]);
      typeCombo.addItem(FieldConfigWidget.labelStrings[11]);

      configGrid = topRowFormat.createGridLayoutWidget(2, 2);

      configGrid.addSimple(0, new JLabel(FieldConfigWidget.labelStrings[22]),
                           typeCombo);

      configGrid.addSimple(1, new JLabel(FieldConfigWidget.labelStrings[5]),
                           lengthCombo);

      typeCombo.addItemListener(this);
      lengthCombo.addItemListener(this);

      initializing = true;

      int defaultIndex = geometry.getParameters()
          .int_get(FieldConfigWidget.labelStrings[1], 1);

      defaultIndex = Math.max(defaultIndex, 0);

      defaultIndex = Math.min(defaultIndex, 3);

      lengthCombo.setSelectedIndex(defaultIndex);

      defaultIndex = geometry.getParameters()
          .int_get(FieldConfigWidget.labelStrings[7], 1);

      defaultIndex = Math.max(defaultIndex, 0);
      defaultIndex = Math.min(defaultIndex, 3);
      typeCombo.setSelectedIndex(defaultIndex);

      topRowFormat.addStretch(10);

      LinearLayoutWidget formatTable;
      LinearLayoutWidget column1Vert;
      LinearLayoutWidget column2Vert;

      formatTable = createHorizontal(0, null, 10);

      column1Vert = LinearLayoutWidget.vert(0, null);
      column2Vert = LinearLayoutWidget.vert(0, null);

      GridLayoutWidget column1Grid;
      GridLayoutWidget column2Grid;

      column1Grid = column1Vert
          .createGridLayoutWidget(0, FieldConfigWidget.labelStrings[19], 0);
      column2Grid = column2Vert
          .createGridLayoutWidget(0, FieldConfigWidget.labelStrings[14], 0);

      column1Vert.addStretch(10);
      column2Vert.addStretch(10);

      formatTable.addComponent(column1Vert, 10);
      formatTable.addComponent(column2Vert, 10);

      buildRows(column1Grid, firstRows);
      buildRows(column2Grid, secondRows);

      refresh();
      applyChanges();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);

    }
    initializing = false;

  }

  @Override
  public void itemStateChanged(ItemEvent e) {

    try {
      if (this.initializing) {
        return;
      }
      applyChanges();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected void applyChanges() {

    try {

      if (updating) {
        return;
      }
      geometry.getParameters().int_put(FieldConfigWidget.labelStrings[4],
                                       typeCombo.getSelectedIndex());

      geometry.getParameters().int_put(FieldConfigWidget.labelStrings[20],
                                       lengthCombo.getSelectedIndex());

      for (FieldRow row : firstRows) {
        row.saveRow();
      }

      for (FieldRow row : secondRows) {
        row.saveRow();
      }

      geometry.saveAsciiFiles();

      geometry.save();

      return;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    try {

      applyChanges();

      if (e.getSource() == saveButton) {

        AsciiValue file = geometry
            .getAsciiFile(FieldConfigWidget.labelStrings[2]);

        file.sort();

        refresh();

        applyChanges();
        return;
      }

      if (e.getSource() == deleteButton) {

        AsciiValue file = geometry
            .getAsciiFile(FieldConfigWidget.labelStrings[12]);

        file.deleteAllRecords();

        refresh();

        applyChanges();
        return;
      }

      if (e.getSource() == addButton) {

        return;
      }

      if (e.getSource() != resetButton) {
        return;
      }

      refresh();
      return;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected void refresh() {

    String configType = "";

    try {

      updating = true;

      configType = FieldConfigWidget.labelStrings[12];
      AsciiValue file = geometry
          .getAsciiFile(FieldConfigWidget.labelStrings[9]);

      loadRows(firstRows, file, configType);

      configType = FieldConfigWidget.labelStrings[2];
      file = geometry.getAsciiFile(FieldConfigWidget.labelStrings[10]);

      loadRows(secondRows, file, configType);

      updating = false;

    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    updating = false;

  }

  protected void loadRows(ArrayList<FieldRow> rows, AsciiValue values,
                          String configType) {

    try {
      ArrayList<AsciiValue.Entry> fields;

      fields = values.getEntries();
      int i;

      for (i = 0; i < fields.size(); i++) {

        AsciiValue.Entry entry = fields.get(i);

        rows.get(i).loadRow(configType, entry);

      }

      for (; i < rows.size(); i++) {

        rows.get(i).loadRow(configType, null);

        rows.get(i).setRowVisible(false);
      }

    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected void buildRows(GridLayoutWidget grid, ArrayList<FieldRow> rows) {

    try {

      int row = 0;

      int col = 0;

      grid.addComponent(new JLabel(" "), row, col++, 0.0, 1.0);

      grid.addComponent(
          new JLabel(FieldConfigWidget.labelStrings[13]), row, col++, 0.0,
          1.0);

      grid.addComponent(new JLabel(FieldConfigWidget.labelStrings[3]), row,
                        col++, 0.0, 1.0);

      grid.addComponent(new JLabel(FieldConfigWidget.labelStrings[6]), row,
                        col++, 0.0, 2.0);

      grid.addComponent(
          new JLabel(FieldConfigWidget.labelStrings[16]), row, col++, 0.0,
          1.0);

      grid.addComponent(
          new JLabel(FieldConfigWidget.labelStrings[8]), row, col++, 0.0,
          1.0);

      row++;

      FieldRow newRow;

      for (int i = 0; i < 40; i++) {

        col = 0;

        newRow = new FieldRow();
        rows.add(newRow);

        grid.addComponent(newRow.numberLabel, row, col++, 0.0, 1.0);

        grid.addComponent(newRow.highlightBox, row, col++, 0.0, 1.0);

        grid.addComponent(newRow.dataTypeCombo, row, col++, 0.0, 1.0);

        grid.addComponent(newRow.sizeField, row, col++, 0.0, 2.0);

        grid.addComponent(newRow.optionBox, row, col++, 0.0, 1.0);

        grid.addComponent(newRow.flagBox, row, col++, 0.0, 1.0);

        newRow.sizeField.addActionListener(this);

        newRow.highlightBox.addActionListener(this);

        newRow.optionBox.addActionListener(this);

        newRow.flagBox.addActionListener(this);

        newRow.dataTypeCombo.addItemListener(this);

        row++;
      }

    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected GeometryLoader geometry;

  protected Color selectedColor = new Color(200, 255, 200);

  protected Color defaultColor = new Color(255, 255, 200);

  protected ArrayList<FieldRow> firstRows = new ArrayList<FieldRow>();

  protected ArrayList<FieldRow> secondRows = new ArrayList<FieldRow>();

  protected JComboBox typeCombo = new JComboBox();

  protected JComboBox lengthCombo = new JComboBox();

  protected JButton resetButton;

  protected JButton addButton;

  protected JButton deleteButton;

  protected JButton saveButton;

  protected boolean initializing = false;

  protected boolean updating = false;

  protected class FieldRow {

    public FieldRow() {

      try {

        numberLabel.setOpaque(true);

        highlightBox.setOpaque(true);

        dataTypeCombo.addItem(FieldRow.rowStrings[0]);

        dataTypeCombo.addItem(FieldRow.rowStrings[1]);

        dataTypeCombo.addItem(FieldRow.rowStrings[2]);

        setRowVisible(false);
      }
      catch (Exception ex) {
        ExceptionMonitor.add(ex);
      }
    }

    public void saveRow() {

      try {

        if (field == null) {
          return;
        }

        try {

          field.position = Tools_Widget.extractInteger(sizeField, 1, 1, 239);

          field.highlight = highlightBox.isSelected();
          field.scaleCoordinate = optionBox.isSelected();
          field.scaleElevation = flagBox.isSelected();

          field.dataType = DataType.Int;

          if (dataTypeCombo.getSelectedIndex() == 0) {
            field.dataType = DataType.Int;
          }

        }
        catch (Exception ex) {
          throw (ex);
        }

        try {

          if (dataTypeCombo.getSelectedIndex() == 1) {
            field.dataType = DataType.Short;
          }

        }
        catch (Exception ex) {
          throw (ex);
        }

        try {

          if (dataTypeCombo.getSelectedIndex() == 2) {
            field.dataType = DataType.FloatIBM;
          }
        }
        catch (Exception ex) {
          throw (ex);
        }

        try {
          if (highlightBox.isSelected()) {
            highlightBox.setBackground(selectedColor);
          }
          else {
            highlightBox.setBackground(defaultColor);
          }

          return;
        }
        catch (Exception ex) {
          throw (ex);
        }

      }
      catch (Exception ex) {
        ExceptionMonitor.add(ex);
      }

    }

    public void loadRow(String configType, AsciiValue.Entry entry) {

      try {

        field = entry;

        if (field == null) {
          numberLabel.setText("");
          return;
        }

        try {

          setRowVisible(true);

          numberLabel.setText(field.name);

          sizeField.setText(Integer.toString(field.position));

          highlightBox.setSelected(field.highlight);

          optionBox.setSelected(field.scaleCoordinate);

          flagBox.setSelected(field.scaleElevation);

          dataTypeCombo.setSelectedIndex(0);

          if (field.dataType == DataType.Int) {
            dataTypeCombo.setSelectedIndex(0);
          }

        }
        catch (Exception ex) {
          throw (ex);
        }

        try {

          if (field.dataType == DataType.Short) {
            dataTypeCombo.setSelectedIndex(1);
          }
        }
        catch (Exception ex) {
          throw (ex);
        }

        try {

          if (field.dataType == DataType.FloatIBM) {
            dataTypeCombo.setSelectedIndex(2);
          }
        }
        catch (Exception ex) {
          throw (ex);
        }

      }
      catch (Exception ex) {
        ExceptionMonitor.add(ex);
      }
    }

    public void setRowVisible(boolean enabled) {

      try {

        numberLabel.setVisible(enabled);
        sizeField.setVisible(enabled);
        dataTypeCombo.setVisible(enabled);
        optionBox.setVisible(enabled);
        flagBox.setVisible(enabled);
        highlightBox.setVisible(enabled);

        if (!enabled) {
          field = null;
        }
      }
      catch (Exception ex) {
        ExceptionMonitor.add(ex);
      }
    }

    public JLabel numberLabel = new JLabel("", SwingConstants.LEFT);

    public JTextField sizeField = new JTextField();

    public JComboBox dataTypeCombo = new JComboBox();

    public JCheckBox highlightBox = new JCheckBox(" ");

    public JCheckBox optionBox = new JCheckBox(" ");

    public JCheckBox flagBox = new JCheckBox(" ");

    public AsciiValue.Entry field = null;

    private final static String[] rowStrings;

    static {
      String[] decoded = new String[3];
      unpackRowStrings(decoded, "", '\n');
      rowStrings = decoded;
    }

    // Splits a length-prefixed packed table into its entries and unmasks each one.
    private static void unpackRowStrings(String[] target, String packed,
                                         char firstLength) {

      int length = packed.length();
      int count = 0;
      int pos = 0;
      char chunkLength = firstLength;

      while (true) {

        char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();

        for (int j = 0; j < chars.length; j++) {
          chars[j] = (char) (chars[j] ^ (51 ^ rowMask(j % 7)));
        }

        target[count++] = new String(chars).intern();

        pos += chunkLength;

        if (pos >= length) {
          return;
        }

        chunkLength = packed.charAt(pos);
        pos++;
      }
    }

    private static int rowMask(int index) {

      switch (index) {
        case 0:
          return 7;
        case 1:
          return 119;
        case 2:
          return 126;
        case 3:
          return 53;
        case 4:
          return 97;
        case 5:
          return 121;
        default:
          return 117;
      }
    }

  }

}
