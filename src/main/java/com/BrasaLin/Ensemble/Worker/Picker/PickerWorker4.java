package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicker;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.PickerWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker4 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
   protected Ensemble ensemble = null;
   protected float[] samples = null;
   protected JTabbedPane tabs;
   protected SliderWidget thresholdSlider;
   protected JTextField pickNameField;
   protected PickerWidget pickWidget;
   protected JButton actionButton;
   protected JCheckBox optionCheckBox;
   protected JCheckBox filterEnabledCheckBox;
   protected JTextField filterWidthField;
   protected JCheckBox gapEnabledCheckBox;
   protected JTextField gapWidthField;
   protected JCheckBox filterCheckBox;
   protected JTextField minTimeField;
   protected JTextField maxTimeField;
   public boolean runRequested = false;
   protected String title;

   public PickerWorker4() {
      this.title = strings[55];

      try {
         this.acceptsInput = true;
         this.producesOutput = true;
         this.EnsembleOutputs_ID = strings[14];
         this.EnsembleOutputs_Name = strings[47];
         this.EnsembleOutputs_Description = strings[4];
         this.changeFont = true;
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
      }

   }

   public String uniqueID() {
      return strings[21];
   }

   public void handleParameterWidgetChanged(Object source) {
      try {
         this.saveParameters(true);
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
      }

   }

   public void getParametersFromWidget() {
      try {
         if (this.tabs == null) {
            return;
         }

         this.saveParameters(false);
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
      }

   }

   public boolean hasEditorWidget() {
      return true;
   }

   public JComponent editorWidget() throws Exception {
      int[] key = getDecodeKey();

      try {
         if (this.tabs == null) {
            RefractionSession session = RefractionSession.getInstance();
            boolean advanced = session.isAdvanced();
            this.tabs = new JTabbedPane();
            LinearLayoutWidget page = com.SoldeBex.Windows.Shared.LinearLayoutWidget.vert(3, null);
            this.tabs.addTab(strings[5], page);
            double threshold = this.parameters.double_get(strings[12], 0.8);
            this.thresholdSlider = new SliderWidget(this, null, strings[12], 0, threshold, 0.01, 1.0);
            this.thresholdSlider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(this.thresholdSlider, -1, null, true);
            page.addComponent(this.thresholdSlider, 0);
            this.pickNameField = new JTextField(strings[31]);
            this.pickNameField.addActionListener(this);
            this.pickNameField.setEnabled(false);
            this.pickWidget = new PickerWidget();
            this.pickWidget.getChangeListener().addListener(this);
            LinearLayoutWidget group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[7], 0);
            LinearLayoutWidget row = group.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            row.addComponent(new JLabel(strings[37]), 0);
            row.addComponent(this.pickNameField, 10);
            row.addComponent(new JLabel(strings[48]), 0);
            row.addComponent(this.pickWidget, 0);
            String buttonText = "";
            if (advanced) {
               buttonText = strings[38];
               if (key == null) {
                  buttonText = strings[25];
               }
            } else {
               buttonText = strings[25];
            }

            this.actionButton = page.createButton(buttonText, this, 0);
            page.addStretch(10);
            if (advanced) {
               page = com.SoldeBex.Windows.Shared.LinearLayoutWidget.vert(3, null);
               this.tabs.addTab(strings[44], page);
               this.filterEnabledCheckBox = new JCheckBox(strings[50]);
               boolean filterEnabled = this.parameters.bool_get(strings[52], false);
               this.filterEnabledCheckBox.setSelected(filterEnabled);
               this.filterEnabledCheckBox.addActionListener(this);
               double filterWidth = this.parameters.double_get(strings[15], 200.0);
               this.filterWidthField = new JTextField(Double.toString(filterWidth));
               this.filterWidthField.addActionListener(this);
               group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[36], 0);
               group.addComponent(new JLabel(strings[17]), 0);
               group.addComponent(this.filterWidthField, 10);
               group.addComponent(this.filterEnabledCheckBox, 0);
               this.gapEnabledCheckBox = new JCheckBox(strings[13]);
               this.gapEnabledCheckBox.addActionListener(this);
               boolean gapEnabled = this.parameters.bool_get(strings[27], false);
               this.gapEnabledCheckBox.setSelected(gapEnabled);
               this.gapWidthField = new JTextField();
               this.gapWidthField.addActionListener(this);
               this.gapWidthField.setText(strings[46]);
               if (this.parameters.double_exists(strings[40])) {
                  double gapWidth = this.parameters.double_get(strings[40], 100.0);
                  this.gapWidthField.setText(Double.toString(gapWidth));
               }

               group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[57], 0);
               group.addComponent(this.gapEnabledCheckBox, 0);
               group.addComponent(this.gapWidthField, 10);
               this.gapWidthField.setEditable(this.gapEnabledCheckBox.isSelected());
               this.gapWidthField.setEnabled(this.gapEnabledCheckBox.isSelected());
               group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[51], 0);
               this.optionCheckBox = new JCheckBox(strings[53]);
               boolean optionSelected = this.parameters.bool_get(strings[2], false);
               this.optionCheckBox.setSelected(optionSelected);
               this.optionCheckBox.addActionListener(this);
               group.addComponent(this.optionCheckBox, 0);
               group.addComponent(new JLabel(strings[49]), 0);
               page.addStretch(10);
            }

            page = com.SoldeBex.Windows.Shared.LinearLayoutWidget.vert(3, null);
            this.tabs.addTab(strings[18], page);
            GridLayoutWidget grid = page.createGridLayoutWidget(0, strings[41], 0);
            int gridRow = 0;
            this.filterCheckBox = new JCheckBox(strings[29]);
            this.filterCheckBox.setSelected(this.parameters.bool_get(strings[10], false));
            grid.addComponent(this.filterCheckBox, gridRow, 1, 1.0, 10.0);
            ++gridRow;
            this.minTimeField = new JTextField(this.parameters.string_get(strings[33], ""));
            this.maxTimeField = new JTextField(this.parameters.string_get(strings[39], strings[35]));
            grid.addSimple(gridRow++, new JLabel(strings[26]), this.minTimeField);
            grid.addSimple(gridRow++, new JLabel(strings[1]), this.maxTimeField);
            page.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this.tabs, -2, null, true);
         }
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
         throw e;
      }

      return this.tabs;
   }

   public void setFirstRunFlag() {
      try {
         this.parameters.bool_put(strings[32], true);
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
      }

   }

   public void handleGenericObjectListener(Object source, Object value) {
      try {
         if (source != this.pickWidget) {
            return;
         }

         if (AppContext.getInstance().autoApply) {
            this.broadcast(this, strings[34]);
         }
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
      }

   }

   protected void saveParameters(boolean notify) {
      try {
         try {
            this.parameters.double_put(strings[3], this.thresholdSlider.getDoubleValue());
            this.parameters.string_put(strings[22], this.pickNameField.getText());
            this.parameters.bool_put(strings[58], this.filterCheckBox.isSelected());
            this.parameters.double_put(strings[11], Tools_Widget.extractDouble(this.minTimeField, 0.0, 0.0, 1000000.0));
            this.parameters.double_put(strings[28], Tools_Widget.extractDouble(this.maxTimeField, 0.0, 0.0, 1000000.0));
            if (this.optionCheckBox != null) {
               this.parameters.bool_put(strings[16], this.optionCheckBox.isSelected());
            }
         } catch (Exception e) {
            throw e;
         }

         try {
            if (this.filterEnabledCheckBox != null) {
               this.parameters.bool_put(strings[30], this.filterEnabledCheckBox.isSelected());
            }
         } catch (Exception e) {
            throw e;
         }

         try {
            if (this.filterWidthField != null) {
               this.parameters.double_put(strings[43], Tools_Widget.extractDouble(this.filterWidthField, 200.0, 1.0, 1000.0));
            }
         } catch (Exception e) {
            throw e;
         }

         try {
            if (this.gapEnabledCheckBox != null) {
               this.parameters.bool_put(strings[56], this.gapEnabledCheckBox.isSelected());
               this.parameters.double_put(strings[20], Tools_Widget.extractDouble(this.gapWidthField, 100.0, 0.0, 200000.0));
               this.gapWidthField.setEditable(this.gapEnabledCheckBox.isSelected());
               this.gapWidthField.setEnabled(this.gapEnabledCheckBox.isSelected());
            }
         } catch (Exception e) {
            throw e;
         }

         try {
            if (notify) {
               this.broadcast(this, strings[23]);
            }
         } catch (Exception e) {
            throw e;
         }
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
      }

   }

   public String getColumnName() {
      try {
         return strings[24];
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
         return "";
      }
   }

   public void itemStateChanged(ItemEvent event) {
      try {
         this.saveParameters(true);
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
      }

   }

   public void actionPerformed(ActionEvent event) {
      try {
         if (this.actionButton == event.getSource()) {
            this.runRequested = false;
            this.saveParameters(false);
            this.broadcast(this, strings[45]);
            return;
         }

         this.saveParameters(true);
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
      }

   }

   protected void work(Ensemble input) throws Exception {
      try {
         boolean filterEnabled = false;
         double minTime = 0.0;
         double maxTime = 100000.0;
         boolean runningInGeoSpark = this.getIsRunningInGeoSpark();

         try {
            if (this.runOptions != null && this.runOptions.filterEnabled) {
               filterEnabled = this.parameters.bool_get(strings[10], false);
               minTime = this.parameters.double_get(strings[33], 0.0);
               maxTime = this.parameters.double_get(strings[39], 0.0);

               try {
                  if (filterEnabled) {
                     input.filter(strings[42], strings[8], minTime, maxTime);
                  }
               } catch (Exception e) {
                  throw e;
               }
            }
         } catch (Exception e) {
            throw e;
         }

         boolean advanced = false;
         if (!runningInGeoSpark) {
            RefractionSession session = RefractionSession.getInstance();
            advanced = session.isAdvanced();
         }

         this.ensemble = input;
         boolean adjust = this.parameters.bool_get(strings[2], false);
         double threshold = this.parameters.double_get(strings[12], 0.8);
         threshold = Math.max(threshold, 0.01);
         threshold = Math.min(threshold, 0.99);
         String pickName = strings[31];
         this.parameters.string_get(strings[6], PickType.Peak.name());
         this.parameters.bool_get(strings[19], false);
         boolean widthEnabled = this.parameters.bool_get(strings[52], false);
         double width = this.parameters.double_get(strings[15], 200.0);
         PickType pickType = AppContext.getInstance().getPickType();

         try {
            EnsemblePicker.computePicks(input, pickName, pickType, (float)threshold, widthEnabled, 0.0F, (float)width, filterEnabled, minTime, maxTime);
            if (adjust) {
               EnsemblePicker.adjustPicks(input, pickName, pickType);
            }
         } catch (Exception e) {
            throw e;
         }

         boolean gapEnabled = this.parameters.bool_get(strings[27], false);
         if (gapEnabled) {
            double gapWidth = this.parameters.double_get(strings[40], 100.0);
            EnsemblePicker.clampPicks(input, pickName, 0.0F, (float)gapWidth);
         }

         try {
            input.pickPlotData().addRequiredPick(pickName);
            if (!advanced) {
               input.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
            }
         } catch (Exception e) {
            throw e;
         }

         this.hasOutputPick = true;
         this.outputPickName = pickName;
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
         this.workSucceeded = false;
         this.errorMessage = e.getMessage();
      }

   }

   public int outputCount() {
      return 1;
   }

   public boolean outputValid(int index) throws Exception {
      try {
         if (index != 0) {
            return false;
         }
      } catch (Exception e) {
         throw e;
      }

      return this.ensemble != null;
   }

   public String outputName(int index) throws Exception {
      try {
         if (index == 0) {
            return strings[9];
         }
      } catch (Exception e) {
         throw e;
      }

      return strings[0];
   }

   public Ensemble output(int index) throws Exception {
      try {
         return index == 0 ? this.ensemble : null;
      } catch (Exception e) {
         throw e;
      }
   }

   public void reloadEditorWidgetFromParams() {
   }


private static final String[] strings;
private static int[] decodeKey;

public static void setDecodeKey(int[] key) {
  decodeKey = key;
}

public static int[] getDecodeKey() {
  return decodeKey;
}

// Decodes the XOR-encoded string table in two passes over length-prefixed chunks.
static {
  String[] localStrings = new String[59];
  int localIndex = 0;
  setDecodeKey(new int[3]);
  String source = "";
  int sourceLength = "".length();
  char chunkLength = '\u0005';
  int position = -1;
  outer:
  while (true) {
    int salt = 70;
    position++;
    String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
    int stage = -1;
    while (true) {
      char[] cArray = chunk.toCharArray();
      for (int k = 0; k < cArray.length; k++) {
        int mask;
        switch (k % 7) {
        case 0:
          mask = 24;
          break;
        case 1:
          mask = 56;
          break;
        case 2:
          mask = 36;
          break;
        case 3:
          mask = 42;
          break;
        case 4:
          mask = 20;
          break;
        case 5:
          mask = 25;
          break;
        default:
          mask = 46;
          break;
        }
        cArray[k] = (char) (cArray[k] ^ (salt ^ mask));
      }
      String decoded = new String(cArray).intern();
      localStrings[localIndex++] = decoded;
      if (stage == 0) {
        if ((position += chunkLength) < sourceLength) {
          chunkLength = source.charAt(position);
        } else {
          strings = localStrings;
          break outer;
        }
      } else {
        if ((position += chunkLength) < sourceLength) {
          chunkLength = source.charAt(position);
          continue outer;
        }
        source = "";
        sourceLength = "".length();
        chunkLength = '6';
        position = -1;
      }
      salt = 59;
      position++;
      chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
      stage = 0;
    }
  }
}
}
