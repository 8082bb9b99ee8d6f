package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class JdbcPlotPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame {
   protected class SeriesRow {
      public JCheckBox redCheck;
      public JCheckBox blueCheck;
      public ComboStringListWrapper valueCombo;
      protected com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer redPaintable;
      protected com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer bluePaintable;

      private static final String[] labels;

      // decodes the checkbox labels
      static {
         String[] decoded = new String[2];
         int count = 0;
         String data = "";
         int chunkLength = '\u0003';
         int position = -1;
         while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
               int mask;
               switch (i % 7) {
                  case 0:
                     mask = 119;
                     break;
                  case 1:
                     mask = 42;
                     break;
                  case 2:
                     mask = 89;
                     break;
                  case 3:
                     mask = 38;
                     break;
                  case 4:
                     mask = 98;
                     break;
                  case 5:
                     mask = 16;
                     break;
                  default:
                     mask = 36;
                     break;
               }
               chars[i] = (char) (chars[i] ^ (100 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= data.length()) {
               break;
            }
            chunkLength = data.charAt(position);
         }
         labels = decoded;
      }

      public SeriesRow(ActionListener checkListener, GenericObjectListener.Listener listListener) {
         boolean halted = FlowControl.isHalted();
         redCheck = new JCheckBox(labels[0]);
         blueCheck = new JCheckBox(labels[1]);
         valueCombo = new ComboStringListWrapper();
         redCheck.addActionListener(checkListener);
         blueCheck.addActionListener(checkListener);
         valueCombo.listener().addListener(listListener);
         if (halted) {
            com.BrasaLin.Refraction.RefractionSession.setFlags(new int[3]);
         }
      }
   }

   protected ArrayList<SeriesRow> seriesRows;
   protected com.BrasaLin.Windows.Java2D.StyleChooser blueSettings;
   protected com.BrasaLin.Windows.Java2D.StyleChooser redSettings;
   protected JTextField thicknessField;
   protected JComboBox<String> seriesCombo;
   protected ComboStringListWrapper categoryCombo;
   protected JButton loadButton;
   protected JButton plotButton;
   protected int seriesCount;
   protected com.BrasaLin.Windows.Java2D.MultiSeriesPlot chart;

   private static final String[] strings;

   // decodes the string table; the second block uses a different key
   static {
      String[] decoded = new String[21];
      int count = 0;
      String data = "";
      int key = 105;
      int chunkLength = '\n';
      int position = -1;
      boolean secondBlock = false;
      while (true) {
         position++;
         char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
         for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 21;
                  break;
               case 1:
                  mask = 10;
                  break;
               case 2:
                  mask = 79;
                  break;
               case 3:
                  mask = 8;
                  break;
               case 4:
                  mask = 85;
                  break;
               case 5:
                  mask = 94;
                  break;
               default:
                  mask = 17;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < data.length()) {
            chunkLength = data.charAt(position);
         } else if (!secondBlock) {
            data = "";
            key = 78;
            chunkLength = '\u0019';
            position = -1;
            secondBlock = true;
         } else {
            break;
         }
      }
      strings = decoded;
   }

   @Override
   public String getTitle() {
      return strings[3];
   }

   @Override
   public String getHelpKey() {
      return strings[1];
   }

   @Override
   public String getDescription() {
      return strings[8];
   }

   @Override
   public boolean isFrameEnabled() {
      return false;
   }

   public JdbcPlotPanel() {
      super(HORIZONTAL_SPLIT);
      seriesRows = new ArrayList<SeriesRow>();
      blueSettings = new com.BrasaLin.Windows.Java2D.StyleChooser();
      redSettings = new com.BrasaLin.Windows.Java2D.StyleChooser();
      thicknessField = new JTextField("");
      seriesCombo = new JComboBox<String>();
      seriesCount = 5;
      categoryCombo = new ComboStringListWrapper();
      try {
         chart = new com.BrasaLin.Windows.Java2D.MultiSeriesPlot(seriesCount);
         chart.setWindowCount(3);
         chart.setLinked(false);
         setLeftComponent(buildControlPanel());
         setRightComponent(chart);
         reloadData();
      }catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   protected JComponent buildControlPanel() {
      boolean active = FlowControl.isActive();
      try {
         LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
         loadButton = layout.createButton(strings[10], this, 0);
         plotButton = layout.createButton(strings[11], this, 0);
         GridLayoutWidget grid = layout.createGridLayoutWidget(0, strings[18], 0);
         int column = 0;
         grid.addSimple(column++, new JLabel(strings[13]), seriesCombo);
         grid.addSimple(column++, new JLabel(strings[20]), categoryCombo);
         grid.addSimple(column++, new JLabel(strings[6]), thicknessField);
         grid.addSimple(column++, new JLabel(strings[2]), blueSettings);
         grid.addSimple(column++, new JLabel(strings[14]), redSettings);
         categoryCombo.setPreferredSelected(strings[4]);
         categoryCombo.listener().addListener(this);
         seriesCombo.addItemListener(this);
         grid = layout.createGridLayoutWidget(0, strings[5], 0);
         for (int i = 0; i < seriesCount; ++i) {
            seriesCombo.addItem(Integer.toString(i + 1));
            SeriesRow row = new SeriesRow(this, this);
            grid.addSimple(i, row.valueCombo, row.redCheck, row.blueCheck, 10, 0, 0);
            row.blueCheck.setSelected(true);
            row.redCheck.setSelected(true);
            seriesRows.add(row);
            if (!active) return layout;
         }
         seriesCombo.setSelectedIndex(2);
         layout.addStretch(10);
         Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
         return layout;
      }catch (Exception e) {
         ExceptionMonitor.add(e);
      }
      return null;
   }

   protected void plot() {
      boolean halted = FlowControl.isHalted();
      try {
         for (int i = 0; i <= seriesCombo.getSelectedIndex(); ++i) {
            drawSeries(i);
            if (halted) return;
         }
         chart.refresh();
      }catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   protected void drawSeries(int index) {
      try {
         com.BrasaLin.Refraction.RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();
         SeriesRow row = seriesRows.get(index);
         com.BrasaLin.Windows.Java2D.MapCanvas canvas = chart.getCanvas(index);
         canvas.getView().setMode(com.BrasaLin.Windows.Java2D.PlotView.PlotViewMode.Normal);
         canvas.clearLayers();

         String category = categoryCombo.getSelectedString();
         String value = row.valueCombo.getSelectedString();

         if (row.redCheck.isSelected()) {
            canvas.addPaintable(new com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions(), -9999);
            String query = String.format(strings[15], category, value, strings[16], strings[9]);
            Table_Abstract table = session.getDatabase().query(strings[7], query, Pecos.C);
            row.redPaintable = new com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer();
            row.redPaintable.visible = true;
            row.redPaintable.setTable(table);
            row.redPaintable.setXColumn(category);
            row.redPaintable.setYColumn(value);
   
            row.redPaintable.size = Tools_Widget.extractInteger(thicknessField, 3, 1, 500);
            row.redPaintable.style = redSettings.getSelectedStyle();
            row.redPaintable.color = Color.RED;
   
            canvas.addPaintable(row.redPaintable, -9999);
         }
         
         if (row.blueCheck.isSelected()) {
            String query = String.format(strings[19], category, value, strings[0], strings[17]);
            Table_Abstract table = session.getDatabase().query(strings[12], query, Pecos.C);
            row.bluePaintable = new com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer();
            row.bluePaintable.visible = true;
            row.bluePaintable.setTable(table);
            row.bluePaintable.setXColumn(category);
            row.bluePaintable.setYColumn(value);
   
            row.bluePaintable.size = Tools_Widget.extractInteger(thicknessField, 3, 3, 21);
            row.bluePaintable.style = blueSettings.getSelectedStyle();
            row.bluePaintable.color = Color.BLUE;

            canvas.addPaintable(row.bluePaintable, -9999);
         }
      }catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   protected void reloadData() {
      boolean active = FlowControl.isActive();
      try {
         com.BrasaLin.Refraction.RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();
         com.BrasaLin.JDBC.DatabaseConnection connection = session.getDatabase();
         ArrayList<String> names = connection.commonColumns(strings[12], strings[7]);
         for (SeriesRow row : seriesRows) {
            row.valueCombo.setStringArray(names);
            if (!active) return;
         }
         categoryCombo.setStringArray(names);
      }catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   public void handleGenericObjectListener(Object sender, Object signator) {
   }

   @Override
   public void itemStateChanged(final ItemEvent e) {
      try {
         if (e.getSource() == seriesCombo) {
            chart.setWindowCount(seriesCombo.getSelectedIndex() + 1);
         }
      }catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      try {
         com.BrasaLin.Refraction.RefractionSession.getInstance();
         if (e.getSource() == loadButton) {
            reloadData();
         }else if (e.getSource() == plotButton) {
            plot();
         }
      }catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
}
