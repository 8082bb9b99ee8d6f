package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyOptionsPanel extends LinearLayoutWidget
    implements WizardStep, ActionListener, GenericObjectListener.Listener {

  public SegyOptionsPanel(SegyImportSettings settings) {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    enableCheck = new JCheckBox(labels[33]);
    frequencyField = new JTextField(labels[34]);
    intervalField = new JTextField("");
    rangeCheck = new JCheckBox(labels[22]);
    rangeMinField = new JTextField("");
    rangeMaxField = new JTextField(labels[3]);
    limitCheck = new JCheckBox(labels[12]);
    limitLowField = new JTextField("");
    limitHighField = new JTextField("");
    customCountCheck = new JCheckBox(labels[5]);
    ascendingCheck = new JCheckBox(labels[2]);
    countField = new JTextField("");
    gainCheck = new JCheckBox(labels[24]);
    timeWindowField = new JTextField(labels[37]);
    delayField = new JTextField(labels[25]);
    extraCheck = new JCheckBox(labels[13]);
    extraField = new JTextField(labels[16]);
    extraSizeField = new JTextField(labels[11]);
    rowCount = 3;
    try {
      this.settings = settings;
      addComponent(createMainPanel(), 0);
      addComponent(createGainPanel(), 0);
      addComponent(createExtraPanel(), 0);
      addStretch(10);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public GenericObjectListener getListener() {
    return null;
  }

  @Override
  public boolean isComplete() {
    return true;
  }

  @Override
  public void reset() {
  }

  @Override
  public void handleGenericObjectListener(Object source, Object entity) {
    try {
      updateEnabledStates();
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
  }

  protected void updateEnabledStates() {
    try {
      boolean isMultichannel = settings.description.equalsIgnoreCase(labels[35]);
      boolean isAutoSave = enableCheck.isSelected();
      for (int row = 0; row < rowCount; row++) {
        try {
          rowChecks[row].setEnabled(enableCheck.isSelected());
          rowTypeBoxes[row].setEnabled(enableCheck.isSelected());
          rowFirstFields[row].setEnabled(enableCheck.isSelected());
          rowSecondFields[row].setEnabled(enableCheck.isSelected());
          rowThirdFields[row].setEnabled(enableCheck.isSelected());
        } catch (Exception e2) {
          throw e2;
        }
      }
      frequencyField.setEnabled(enableCheck.isSelected());
      intervalField.setEnabled(enableCheck.isSelected());
      countField.setEnabled(customCountCheck.isSelected());
      try {
        ascendingCheck.setEnabled(customCountCheck.isSelected());
        limitLowField.setEnabled(limitCheck.isSelected() && enableCheck.isSelected());
        limitHighField.setEnabled(limitCheck.isSelected() && enableCheck.isSelected());
        rangeMinField.setEnabled(rangeCheck.isSelected() && enableCheck.isSelected());
        rangeMaxField.setEnabled(rangeCheck.isSelected() && enableCheck.isSelected());
      } catch (Exception e3) {
        throw e3;
      }
      if (!isMultichannel || !isAutoSave) {
        gainCheck.setSelected(false);
        gainCheck.setEnabled(false);
      } else {
        gainCheck.setEnabled(true);
      }
      timeWindowField.setEnabled(isMultichannel && gainCheck.isSelected());
      delayField.setEnabled(isMultichannel && gainCheck.isSelected());
      extraCheck.setEnabled(isAutoSave);
      if (!isAutoSave) {
        extraCheck.setSelected(false);
      }
      extraSizeField.setEnabled(extraCheck.isSelected());
      extraField.setEnabled(extraCheck.isSelected());
      ArrayList<float[]> rows = new ArrayList<>();
      int r = 0;
      while (r < rows.size()) {
        float[] row = rows.get(r);
        r++;
      }
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      handleGenericObjectListener(null, null);
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
  }

  @Override
  public void applySettings() {
    try {
      try {
        settings.segments.clear();
        if (enableCheck.isSelected()) {
          for (int i = 0; i < rowCount; i++) {
            try {
              if (rowChecks[i].isSelected()) {
                SegyImportSettings.Segment segment = new SegyImportSettings.Segment();
                segment.step = rowTypeBoxes[i].getSelectedIndex();
                segment.sortOrder = Tools_Widget.extractInteger(rowFirstFields[i], 1, 1, 237);
                segment.minIndex =
                    Tools_Widget.extractInteger(rowSecondFields[i], 1, -999999999, 999999999);
                segment.maxIndex =
                    Tools_Widget.extractInteger(rowThirdFields[i], 1, -999999999, 999999999);
                settings.segments.add(segment);
              }
            } catch (Exception e2) {
              throw e2;
            }
          }
        }
      } catch (Exception e2) {
        e2.printStackTrace();
      }
      settings.reversePolarity = customCountCheck.isSelected();
      settings.enableFilter = ascendingCheck.isSelected();
      settings.stackFold = Tools_Widget.extractInteger(countField, 2, 2, 50);
      settings.autoSave = enableCheck.isSelected();
      settings.maxOffset =
          (float) Tools_Widget.extractDouble(frequencyField, 2000.0D, 200.0D, 10000.0D);
      settings.pickSpacing = (float) Tools_Widget.extractDouble(intervalField, 4.0D, 2.0D, 8.0D);
      settings.skipDuplicates = limitCheck.isSelected();
      settings.firstTrace = Tools_Widget.extractInteger(limitLowField, 0, 0, 50000);
      settings.sampleLimit = Tools_Widget.extractInteger(limitHighField, 0, 0, 510000);
      settings.trimEnds = rangeCheck.isSelected();
      settings.startOffset = (float) Tools_Widget.extractDouble(rangeMinField, 0.0D, 0.0D, 50000.0D);
      settings.endOffset =
          (float) Tools_Widget.extractDouble(rangeMaxField, 20000.0D, 0.0D, 510000.0D);
      settings.autoPick = gainCheck.isSelected();
      float minTime = (float) Tools_Widget.extractDouble(delayField, 200.0D, 40.0D, 1000.0D);
      settings.minTime = (0.5F * minTime);
      settings.maxTime = (float) Tools_Widget.extractDouble(timeWindowField, 5000.0D, 800.0D, 10000.0D);
      settings.invertData = extraCheck.isSelected();
      settings.gain = (float) Tools_Widget.extractDouble(extraField, 100.0D, 40.0D, 1000.0D);
      settings.threshold =
          (float) Tools_Widget.extractDouble(extraSizeField, 10.0D, 1.0D, 99.0D);
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
  }

  @Override
  public void refresh() {
    try {
      updateEnabledStates();
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
  }

  protected JComponent createMainPanel() {
    try {
      LinearLayoutWidget main = LinearLayoutWidget.vert(3, labels[9]);
      main.addComponent(new JLabel(labels[0]), 0);
      main.addComponent(enableCheck, 0);
      GridLayoutWidget grid = main.createGridLayoutWidget(0, 0);
      int row = 0;
      grid.addSimple(row++, new JLabel(labels[32]), frequencyField);
      grid.addSimple(row++, new JLabel(labels[6]), intervalField);
      grid.addSimple(row++, new JLabel(" "), rangeCheck);
      grid.addSimple(row++, new JLabel(labels[14]), rangeMinField);
      grid.addSimple(row++, new JLabel(labels[26]), rangeMaxField);
      grid.addSimple(row++, new JLabel(" "), limitCheck);
      grid.addSimple(row++, new JLabel(labels[38]), limitLowField);
      grid.addSimple(row++, new JLabel(labels[8]), limitHighField);
      grid.addSimple(row++, new JLabel(" "), customCountCheck);
      grid.addSimple(row++, new JLabel(labels[20]), countField);
      grid.addSimple(row++, new JLabel(" "), ascendingCheck);
      ascendingCheck.setSelected(true);
      countField.setEnabled(customCountCheck.isSelected());
      ascendingCheck.setEnabled(customCountCheck.isSelected());
      frequencyField.setEnabled(false);
      intervalField.setEnabled(false);
      rangeMinField.setEnabled(false);
      rangeMaxField.setEnabled(false);
      customCountCheck.addActionListener(this);
      enableCheck.addActionListener(this);
      rangeCheck.addActionListener(this);
      limitCheck.addActionListener(this);
      rowChecks = new JCheckBox[rowCount];
      rowTypeBoxes = new JComboBox[rowCount];
      rowFirstFields = new JTextField[rowCount];
      rowSecondFields = new JTextField[rowCount];
      rowThirdFields = new JTextField[rowCount];

      rowGrid = main.createGridLayoutWidget(0, labels[23], 0);
      row = 0;
      rowGrid.addSimple(row++, new JLabel(""), new JLabel(labels[28]),
          new JLabel(labels[30]), new JLabel(labels[39]), new JLabel(labels[21]),
          0, 1, 2, 2, 2);
      int index;
      for (index = 0; index < rowCount; index++) {
        try {
          rowChecks[index] = new JCheckBox(labels[29]);
          rowTypeBoxes[index] = new JComboBox();
          rowTypeBoxes[index].addItem(labels[15]);
          rowTypeBoxes[index].addItem(labels[31]);
          rowFirstFields[index] = new JTextField("");
          rowSecondFields[index] = new JTextField("");
          rowThirdFields[index] = new JTextField("");
          rowGrid.addSimple(row++, rowChecks[index], rowFirstFields[index],
              rowTypeBoxes[index], rowSecondFields[index], rowThirdFields[index], 0, 1, 2, 2,
              2);
        } catch (Exception e2) {
          throw e2;
        }
      }
      try {
        for (index = 0; index < rowCount; index++) {
          try {
            rowChecks[index].setEnabled(enableCheck.isSelected());
            rowTypeBoxes[index].setEnabled(enableCheck.isSelected());
            rowFirstFields[index].setEnabled(enableCheck.isSelected());
            rowSecondFields[index].setEnabled(enableCheck.isSelected());
            rowThirdFields[index].setEnabled(enableCheck.isSelected());
          } catch (Exception e2) {
            throw e2;
          }
        }
      } catch (Exception e2) {
        throw e2;
      }
      return main;
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
    return null;
  }

  protected JComponent createGainPanel() {
    try {
      JLabel heading = new JLabel(labels[7]);
      heading.setForeground(Color.red);
      LinearLayoutWidget tpanel = LinearLayoutWidget.vert(3, labels[4]);
      JLabel info = new JLabel(labels[1]);
      tpanel.addComponent(heading, 0);
      tpanel.addComponent(info, 0);
      tpanel.addComponent(gainCheck, 0);
      tpanel.addHorzPair(new JLabel(labels[10]), 0, timeWindowField, 10);
      tpanel.addHorzPair(new JLabel(labels[27]), 0, delayField, 10);
      timeWindowField.setEnabled(false);
      delayField.setEnabled(false);
      gainCheck.addActionListener(this);
      gainCheck.setEnabled(false);
      return tpanel;
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
    return null;
  }

  protected JComponent createExtraPanel() {
    try {
      JLabel heading = new JLabel(labels[17]);
      heading.setForeground(Color.red);
      LinearLayoutWidget tpanel = LinearLayoutWidget.vert(3, labels[19]);
      tpanel.addComponent(heading, 0);
      tpanel.addComponent(extraCheck, 0);
      tpanel.addHorzPair(new JLabel(labels[36]), 0, extraField, 10);
      tpanel.addHorzPair(new JLabel(labels[18]), 0, extraSizeField, 10);
      extraField.setEnabled(false);
      extraSizeField.setEnabled(false);
      extraCheck.addActionListener(this);
      extraCheck.setEnabled(false);
      return tpanel;
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
    }
    return null;
  }

  protected SegyImportSettings settings = null;
  protected JCheckBox enableCheck = null;
  protected JTextField frequencyField = null;
  protected JTextField intervalField = null;
  protected JCheckBox rangeCheck = null;
  protected JTextField rangeMinField = null;
  protected JTextField rangeMaxField = null;
  protected JCheckBox limitCheck = null;
  protected JTextField limitLowField = null;
  protected JTextField limitHighField = null;
  protected JCheckBox customCountCheck = null;
  protected JCheckBox ascendingCheck = null;
  protected JTextField countField = null;
  protected JCheckBox gainCheck = null;
  protected JTextField timeWindowField = null;
  protected JTextField delayField = null;
  protected JCheckBox extraCheck = null;
  protected JTextField extraField = null;
  protected JTextField extraSizeField = null;
  protected JCheckBox[] rowChecks = null;
  protected JComboBox[] rowTypeBoxes = null;
  protected JTextField[] rowFirstFields = null;
  protected JTextField[] rowSecondFields = null;
  protected JTextField[] rowThirdFields = null;
  protected GridLayoutWidget rowGrid = null;
  protected int rowCount = 3;

  // Decodes the packed string table in two passes, each with its own key.
  static {
    String[] decoded = new String[40];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = '7';
    int key = 46;
    boolean secondPass = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 27;
            break;
          case 1:
            mask = 113;
            break;
          case 2:
            mask = 46;
            break;
          case 3:
            mask = 90;
            break;
          case 4:
            mask = 31;
            break;
          case 5:
            mask = 120;
            break;
          default:
            mask = 36;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
      } else if (!secondPass) {
        packed = "";
        packedLength = "".length();
        chunkLength = '\u000e';
        pos = -1;
        key = 125;
        secondPass = true;
      } else {
        break;
      }
    }
    labels = decoded;
  }

  private static final String[] labels;
}
