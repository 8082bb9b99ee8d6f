package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographyProfile;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AreaEventHandler;
import com.BrasaLin.Windows.Java2D.MapLayers;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MultiSeriesPlot;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDialog;
import com.BrasaLin.Windows.Shared.ChangeNotifier;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FwiPanel extends JSplitPane 
    implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, ChangeNotifier.Enable, ApplicationFrame
{
  @Override
  public String getTitle()
  {
    return(STRINGS[28]);
  }

  @Override
  public String getSubtitle()
  {
    return(STRINGS[37]);
  }

  @Override
  public String getIconName()
  {
    return(STRINGS[22]);
  }

  @Override
  public boolean isDockable()
  {
    return(true);
  }

  protected DisplayOptionsPanel shotPanel = new DisplayOptionsPanel(true);
  protected DisplayOptionsPanel receiverPanel = new DisplayOptionsPanel(false);
  protected MultiSeriesPlot plot;
  protected AreaEventHandler pickEvents = new AreaEventHandler();

  protected JButton tomographyButton;
  protected ComboStringListWrapper fileCombo = new ComboStringListWrapper();

  protected boolean suppressEvents = true;

  protected JLabel offsetLabel = new JLabel("",4);
  protected JLabel intervalLabel = new JLabel("",4);

  protected JLabel shotCountLabel = new JLabel("",4);
  protected JLabel receiverCountLabel = new JLabel("",4);
  protected JLabel sampleCountLabel = new JLabel("",4);
  protected JLabel traceCountLabel = new JLabel("",4);

  protected JTextField headerField;
  protected JTextField pathField;
  protected JTextField velocityField;
  protected JTextField offsetField;

  protected JButton openButton;

  protected JTextField logField;
  protected JButton reloadButton;

  protected ComboStringListWrapper columnCombo;
  protected JTextField minFreqField;
  protected JTextField maxFreqField;
  protected JCheckBox filterCheck;

  protected DefaultListModel<String> listModel;
  protected JList<String> listView;
  protected JButton clearButton;

  protected JTextField depthField;
  protected JButton runButton;
  protected JCheckBox selectedCheck;

  protected JButton saveButton;
  protected ButtonGroup buttonGroup;
  protected JRadioButton linearRadio;
  protected JRadioButton gridRadio;
  protected JLabel statusLabel;
  protected JTextField resultNameField;
  protected JTextField stepField;  
  protected JTextField startField;
  protected JTextField minField;  
  protected JTextField maxField;
  protected JCheckBox saveCheck;

  protected JCheckBox stackCheck;
  protected JTextField stackWeightField;  
  protected JCheckBox timeCheck;
  protected JTextField timeWeightField;

  protected TomographyDialog tomography;
  protected String resultName;

  private static String[] stringTable;
  private static final String[] STRINGS;

  public FwiPanel()
  {
      super(JSplitPane.HORIZONTAL_SPLIT);

      headerField = new JTextField(STRINGS[90]);
      pathField = new JTextField(STRINGS[43]);
      velocityField = new JTextField(STRINGS[87]);
      offsetField = new JTextField(STRINGS[56]);
      logField = new JTextField("");

      minFreqField = new JTextField(STRINGS[78]);
      maxFreqField = new JTextField(STRINGS[35]);
      filterCheck = new JCheckBox(STRINGS[63]);

      listModel = new DefaultListModel<String>();
      listView = new JList<String>();
      depthField = new JTextField(STRINGS[83]);
      selectedCheck = new JCheckBox(STRINGS[18]);
      buttonGroup = new ButtonGroup();
      linearRadio = new JRadioButton(STRINGS[92]);
      gridRadio = new JRadioButton(STRINGS[4]);
      statusLabel = new JLabel(" ");
      resultNameField = new JTextField(STRINGS[79]);
      stepField = new JTextField(STRINGS[14]);
      startField = new JTextField(STRINGS[19]);
      minField = new JTextField(STRINGS[75]);
      maxField = new JTextField(STRINGS[54]);
      saveCheck = new JCheckBox(STRINGS[80]);
      stackCheck = new JCheckBox(STRINGS[66]);
      stackWeightField = new JTextField("");          
      timeCheck = new JCheckBox(STRINGS[29]);
      timeWeightField = new JTextField(STRINGS[48]);

      try
      {
          setLeftComponent(createLeftPanel());
          setRightComponent(createRightPanel());
          Messenger.singleton().addListener(this);

          reloadFileList();
          loadSelectedFile();
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
      }
  }

  protected ComboStringListWrapper createTraceColumnCombo()
  {
      try
      {
          ComboStringListWrapper combo = new ComboStringListWrapper(STRINGS[59]);          
          ITraceTable traceTable = RefractionContext.singleton().modelFacade().traceTable();
          ArrayList<String> columns = traceTable.columns(STRINGS[5]);
          combo.setStringArray(columns);
          combo.listener().addListener(this);
          return(combo);
      }
      catch(Exception e)
      {
          ExceptionMonitor.add(e);
          return(null);
      }
  }

  protected JComponent createRightPanel()
  {
      try
      {
          JTabbedPane tabs = new JTabbedPane();
          tabs.addTab(STRINGS[70], receiverPanel);

          plot = new MultiSeriesPlot(2);
          tabs.addTab(STRINGS[40], plot);
          
          return(tabs);
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
           return(null);
      }
  }

  protected JComponent createLeftPanel()
  {
      try
      {
          JTabbedPane tabs = new JTabbedPane();
          tabs.addTab(STRINGS[77], createTopPanel());
          tabs.addTab(STRINGS[30], createInputPanel());
          tabs.addTab(STRINGS[61], createOptionsPanel());
          tabs.addTab(STRINGS[34], createDepthPanel());
          tabs.addTab(STRINGS[91], createListPanel());
          return(tabs);
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
           return(null);
      }
  }

  protected JComponent createListPanel()
  {
      try
      {
          LinearLayoutWidget panel = LinearLayoutWidget.vert(0,null);
          clearButton = panel.createButton(STRINGS[12], this, 0);
          JScrollPane scroll = new JScrollPane(listView);
          panel.addComponent(scroll, 10);
          return(panel);
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
           return(null);
      }
  }

  protected void clearList()
  {
      try
      {
          listModel.clear();
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
      }
  }

  protected JComponent createOptionsPanel()
  {
      try
      {
          LinearLayoutWidget panel = LinearLayoutWidget.vert(0,null);

          buttonGroup.add(linearRadio);
          buttonGroup.add(gridRadio);
          linearRadio.setSelected(true);          
          linearRadio.addActionListener(this);
          gridRadio.addActionListener(this);

          GridLayoutWidget grid = panel.createGridLayoutWidget(3, STRINGS[50], 0);
          int col = 0;
          grid.addSimple(col++,linearRadio,startField);
          grid.addSimple(col++,gridRadio,stepField);
          startField.setEnabled(linearRadio.isSelected());
          stepField.setEnabled(gridRadio.isSelected());

          grid = panel.createGridLayoutWidget(0, STRINGS[67], 0);
          col = 0;
          grid.addSimple(col++,new JLabel(STRINGS[69]), minField);
          grid.addSimple(col++,new JLabel(STRINGS[81]), maxField);

          String text = STRINGS[24];
          LinearLayoutWidget stackRow = panel.createVertical(0, STRINGS[86], 0);
          stackRow.addComponent(new JLabel(text, SwingConstants.CENTER), 0);
          stackRow.addComponent(stackCheck,0);
          stackCheck.setSelected(true);
          stackRow.addHorzPair(new JLabel(STRINGS[10]), 0, stackWeightField, 10);
                    
          text = STRINGS[36];
          LinearLayoutWidget timeRow = panel.createVertical(0, STRINGS[20], 0);
          timeRow.addComponent(new JLabel(text, SwingConstants.CENTER), 0);          
          timeRow.addComponent(timeCheck,0);
          timeCheck.setSelected(false);
          timeRow.addHorzPair(new JLabel(STRINGS[45]), 0, timeWeightField, 10);
          
          panel.addHorzPair(new JLabel(STRINGS[88]), 0, resultNameField, 10);
          panel.addComponent(saveCheck,0);
          saveButton = panel.createButton(STRINGS[25], this, 0);
          
          panel.addComponent(statusLabel, 0);
          panel.addStretch(10);
          
          return(panel);
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
           return(null);
      }
  }

  protected JComponent createInputPanel()
  {
      try
      {
          LinearLayoutWidget panel = LinearLayoutWidget.vert(0,null);

          openButton = new JButton(STRINGS[47]);
          openButton.addActionListener(this);

          reloadButton = new JButton(STRINGS[42]);

          reloadButton.addActionListener(this);

          columnCombo = createTraceColumnCombo();

          GridLayoutWidget grid = panel.createGridLayoutWidget(3, STRINGS[62], 0);
          int col = 0;          
          grid.addSimple(col++,new JLabel(" "),filterCheck);
          grid.addSimple(col++,new JLabel(STRINGS[8]), minFreqField);
          grid.addSimple(col++,new JLabel(STRINGS[0]), maxFreqField);

          grid = panel.createGridLayoutWidget(3, STRINGS[1], 0);
          col = 0;  
          grid.addSimple(col++,new JLabel(STRINGS[23]), headerField);
          grid.addSimple(col++,new JLabel(STRINGS[49]), pathField);
          grid.addSimple(col++,new JLabel(STRINGS[7]), velocityField);
          grid.addSimple(col++,new JLabel(STRINGS[65]), offsetField);
          grid.addSimple(col++,new JLabel(STRINGS[72]), columnCombo);
          grid.addSimple(col++,new JLabel(" "),openButton);                    
          grid.addSimple(col++,new JLabel(STRINGS[38]), logField);
          grid.addSimple(col++,new JLabel(" "),reloadButton);

          int cores = Runtime.getRuntime().availableProcessors();
          if(cores<=2)
          {
              reloadButton.setEnabled(false);
              logField.setEnabled(false);
              JLabel warning = new JLabel(STRINGS[93]);
              warning.setForeground(Color.red);
              grid.addComponent(warning, col++, 0, 1.0, 1.0, 1, 2);
          }

          panel.addStretch(10);
          return(panel);
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
           return(null);
      }
  }

  protected JComponent createDepthPanel()
  {
      try
      {
          LinearLayoutWidget panel = LinearLayoutWidget.vert(3,null);

          LinearLayoutWidget row = panel.createVertical(0, STRINGS[71], 0);
          JLabel warning = new JLabel(STRINGS[2], SwingConstants.CENTER);
          warning.setForeground(Color.red);
          row.addComponent(warning, 0);
          row.addHorzPair(new JLabel(STRINGS[31]), 0, depthField, 10);
          row.addComponent(selectedCheck,0);
          selectedCheck.setSelected(true);
          runButton = row.createButton(STRINGS[64],this,0);

          Tools_FontChanger.changeSizeOfFont(panel,-2, null, true);
          panel.addStretch(10);
          return(panel);
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
           return(null);
      }
  }

  protected JComponent createTopPanel()
  {
      try
      {
          LinearLayoutWidget panel = LinearLayoutWidget.vert(0,null);
          LinearLayoutWidget row = panel.createHorizontal(0,STRINGS[55], 0);
          row.addComponent(fileCombo, 10);
          fileCombo.listener().addListener(this);
          tomographyButton = row.createButton(STRINGS[51], this, 0);

          GridLayoutWidget grid = panel.createGridLayoutWidget(0,STRINGS[76], 0);
          int col = 0;
          grid.addSimple(col++,new JLabel(STRINGS[15]), offsetLabel);
          grid.addSimple(col++,new JLabel(STRINGS[52]), intervalLabel);
          grid.addSimple(col++,new JLabel(STRINGS[9]), shotCountLabel);
          grid.addSimple(col++,new JLabel(STRINGS[44]), receiverCountLabel);
          grid.addSimple(col++,new JLabel(STRINGS[26]), sampleCountLabel); 
          grid.addSimple(col++,new JLabel(STRINGS[41]), traceCountLabel);

          JLabel title = new JLabel(STRINGS[16], SwingConstants.CENTER);
          title.setForeground(Color.blue);
          title.setBorder(BorderFactory.createRaisedBevelBorder());
          panel.addComponent(title, 0);
          panel.addComponent(shotPanel, 11);

          shotPanel.basemapView.canvas().enableAreaSelection();
          shotPanel.basemapView.canvas().setEventHandler(pickEvents);
          pickEvents.addListener(this);

          return(panel);
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
           return(null);
      }
  }

  protected void reloadFileList()
  {
      try
      {
          suppressEvents = true;
          String dir = RefractionContext.singleton().fileRoot();          
          ArrayList<String> subdirs = Tools_FileSystem.subdirectories(dir, false);
          ArrayList<String> names = new ArrayList<>();

          for(String name : subdirs)
          {
              if(!name.equalsIgnoreCase(STRINGS[74]))
                  names.add(name);
          }

          fileCombo.setStringArray(names);
          suppressEvents = false;
      }
      catch(Exception e)
      {
           ExceptionMonitor.add(e);
      }
  }

  protected void refreshInfo()
  {
      try
      {
          FwiModel model = RefractionContext.singleton().getFwiModel();

          shotPanel.a();
          receiverPanel.a();
          clearList();

          if(model==null)
          {
              offsetLabel.setText("");
              intervalLabel.setText("");
              shotCountLabel.setText("");
              receiverCountLabel.setText("");
              sampleCountLabel.setText("");
              traceCountLabel.setText("");
              return;
          }

          offsetLabel.setText(Double.toString(model.offset()));
          intervalLabel.setText(Double.toString(model.interval()));

          shotCountLabel.setText(Integer.toString(model.shotCount()));
          receiverCountLabel.setText(Integer.toString(model.receiverCount()));
          sampleCountLabel.setText(Integer.toString(model.sampleCount()));

          // estimated size in megabytes, 8 bytes per value
          double cells = (double)model.shotCount() * (double)model.receiverCount() * (double)model.sampleCount();
          double bytes = 8.0 * cells;
          double megabytes = bytes * 1e-6;
          int highmb = 1 + (int)megabytes;
          traceCountLabel.setText(Integer.toString(highmb));

          shotPanel.b();
          receiverPanel.b();
      }
      catch(Exception e)
      {
          ExceptionMonitor.add(e);
      }
  }
  
  protected void loadSelectedFile()
  {
      try
      {
          String selected = fileCombo.getSelectedString();

          if(selected==null)
            return;

          if(selected.length()<1)
            return;

          FwiModel model = new FwiModel(selected);
          RefractionContext.singleton().setFwiModel(model);
          refreshInfo();          
      }
      catch(Exception e)
      {
          ExceptionMonitor.add(e);
      }
  }

  protected void runTomography()
  {
      try
      {
          if(tomography==null)
              tomography = new TomographyDialog(TomographyDialog.EikonalMethod.FWI3D, TomographyDialog.EikonalPickMode.Linear);

          tomography.showDialog();

          if(tomography.accepted)
          {
              reloadFileList();

              FwiModel model = RefractionContext.singleton().getFwiModel();

              if(model!=null)
              {
                  suppressEvents = true;
                  fileCombo.setPreferredSelected(model.name());
                  suppressEvents = false;
              }

              refreshInfo();
          }
      }
      catch(Exception e)
      {
          ExceptionMonitor.add(e);
      }
  }
  

  protected void runInversion()
  {
      try
      {
          RefractionContext context = RefractionContext.singleton();
          FwiModel model = context.getFwiModel();

          if(model==null)
          {
              JOptionPane.showMessageDialog(null, STRINGS[53], STRINGS[60], JOptionPane.ERROR_MESSAGE);
              return;
          }

          int count = RefractionContext.tomographyContext().tomographyFacade().diff();

          if(count<1)
          {
             JOptionPane.showMessageDialog(null, STRINGS[3], STRINGS[13], JOptionPane.ERROR_MESSAGE);
             return;
          }

          double depth = Tools_Widget.extractDouble(depthField, 100, 1, 1000);
          boolean selected = selectedCheck.isSelected();

          model.computeImagePoints((float)depth, selected);
          clearList();
      }
      catch(Exception e)
      {
          ExceptionMonitor.add(e);
      }
  }

  protected void saveResults()
  {
      try
      {
          RefractionContext context = RefractionContext.singleton();
          FwiModel model = context.getFwiModel();

          if(model==null)
            return;

          computeResults(model.shotNodes, context.shotTable(), STRINGS[84], false);
          computeResults(model.receiverNodes, context.receiverTable(), STRINGS[21], true);

          if(saveCheck.isSelected())
             ResourceLoader.save(resultName);

          clearList();
      }
      catch(Exception e)
      {
          ExceptionMonitor.add(e);
      }
  }

  protected void computeResults(HashMap_Integers<FwiModel.ReceiverInfo> receivers, Table_Abstract table, String headerName, boolean save)
  {
      try
      {
          RefractionContext context = RefractionContext.singleton();
          FwiModel model = context.getFwiModel();

          if(model==null)
             return;

          resultName = resultNameField.getText();
          resultName = Tools_Strings.removeCrap(resultName, true);

          if(resultName.length()<2)
            return;

          resultName = STRINGS[68] + resultName;
          boolean useTime = timeCheck.isSelected();

          double timeWeight = Tools_Widget.extractDouble(timeWeightField, 1, -10, 10);
          double stackWeight = Tools_Widget.extractDouble(stackWeightField, 1, -10, 10);
          boolean useStack = stackCheck.isSelected();

          boolean linear = linearRadio.isSelected();

          double start = Tools_Widget.extractDouble(startField, 0.0, -3e4, 3e4);

          double step = 100;
          if(!linear)
           step = Tools_Widget.extractDouble(stepField, 100, 1, 3e4);

          double min = Tools_Widget.extractDouble(minField, 0, -3e4, 3e4);
          double max = Tools_Widget.extractDouble(maxField, 1000, 100, 3e4);

          int resultColumn = table.column_append(resultName, DataType.Double);
          int headerColumn = table.column_indexOfColumn(headerName);
          int stackColumn = table.column_indexOfColumn(STRINGS[32]);

          int offsetColumn = table.column_indexOfColumn(STRINGS[6]);
          int xColumn = table.column_indexOfColumn(STRINGS[82]);
          int yColumn = table.column_indexOfColumn(STRINGS[89]);
          int depthColumn = -9999;
          if(table.column_exists(STRINGS[94]))
              depthColumn = table.column_indexOfColumn(STRINGS[57]);

          for(int row=0; row<table.row_count(); row++)
          {
              double sx = table.getDouble(row, offsetColumn);
              double sy = table.getDouble(row, xColumn);
              double sz = table.getDouble(row, yColumn);
              double depthValue = 0;

              if(depthColumn>=0)
                 depthValue = table.getDouble(row, depthColumn);

              int receiverId = table.getInt(row, headerColumn);              

              double startValue = start;
              if(!linear)
                  startValue = sz - step;

              model.evaluate(sx, sy, sz-depthValue, startValue, min, max);
              double value = model.result;

              if(useTime)
              {
                double stv = table.getDouble(row, stackColumn);
                double timeTerm = timeWeight * stv;
                value += timeTerm;
              }

              if(useStack && receivers.containsKey(receiverId))
              {
                FwiModel.ReceiverInfo info = receivers.get(receiverId);
                double stv = info.stackValue;
                double timeTerm = stackWeight * stv;
                value += timeTerm;
              }

              table.putDouble(row, resultColumn, value);
          }

          context.layerManager().addLayer(table, resultName);

          if(save)
          {
              try
              {
                  model.history().addWithTime(STRINGS[95]);
                  model.history().add(STRINGS[39] + resultName);

                  if(useStack)
                      model.history().add(STRINGS[58] + Double.toString(stackWeight));

                  if(saveCheck.isSelected())
                      model.history().add(STRINGS[27]);

                  if(linear)
                      model.history().add(STRINGS[17] + Double.toString(start));
                  else
                      model.history().add(STRINGS[11] + Double.toString(step));

                  model.history().add(STRINGS[73] + Double.toString(min));
                  model.history().add(STRINGS[46] + Double.toString(max));

                  model.history().save();
              }
              catch(Exception e)
              {
                e.printStackTrace();
              }
          }
      }
      catch(Exception e)
      {
          ExceptionMonitor.add(e);
      }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
      try
      {
        RefractionContext.singleton();

        if(e.getSource()==clearButton)
        {
           clearList(); 
           return;
        }

        if(e.getSource()==runButton)
        {
            runInversion();
            return;
        }

        if(e.getSource()==saveButton)
        {
            saveResults();
            return;
        }

        if(e.getSource()==gridRadio)
        {
            startField.setEnabled(linearRadio.isSelected());
            stepField.setEnabled(gridRadio.isSelected());
            return;
        }

        if(e.getSource()==linearRadio)
        {
            startField.setEnabled(linearRadio.isSelected());
            stepField.setEnabled(gridRadio.isSelected());
            return;
        }
        
        if(e.getSource()==tomographyButton)
        {
            runTomography();
        }
      }
      catch(Exception f)
      {
          ExceptionMonitor.add(f);
      }
  }

  @Override
  public void onChange(ChangeNotifier object, String field)
  {
  }

  @Override
  public void itemStateChanged(ItemEvent e)
  {
  }

  public void handleMessenger(Messenger.Message message, Object a1, Object a2)
  {
  }

  protected void updateTomographyView()
  {
      try
      {
          plot.clear();

          RefractionContext context = RefractionContext.singleton();
          TomographyModel view = context.getTomographyModel();

          if(view==null)
            return;

          double x1 = pickEvents.startX;
          double y1 = pickEvents.startY;

          double x2 = pickEvents.endX;
          double y2 = pickEvents.endY;

          view.locate(x1, y1, true, true);
          double d1 = view.locatedValue;

          view.locate(x2, y2, true, true);
          double d2 = view.locatedValue;

          TomographyProfile profile = view.createProfile();
          view.fillProfile(profile, x1, y1, x2, y2);

          profile.setStartValue((float)d1);
          profile.setEndValue((float)d2,1000.0f);

          plot.series(0).setData(profile,1000);
          plot.series(1).setData(profile,1002);

          plot.setSeriesTitle(0,STRINGS[85]);
          plot.setSeriesTitle(1,STRINGS[33]);

          plot.setAxisMode(MapLayers.AxisMode.Normal);
          plot.refresh();

          shotPanel.basemapView.canvas().repaint();
      }
      catch(Exception e)
      {
        ExceptionMonitor.add(e);
      }
  }

  public void handleGenericObjectListener(Object source, Object info)
  {
    try
    {
        if(source==pickEvents)
          updateTomographyView();

        if(source==fileCombo)
        {
            if(suppressEvents)
              return;

            loadSelectedFile();
        }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public static void setStringTable(String[] table)
  {
    stringTable = table;
  }

  public static String[] getStringTable()
  {
    return stringTable;
  }

  static
  {
    String[] decoded = new String[96];
    String[] table = new String[3];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    setStringTable(table);
    char chunkLength = '\u000e';
    int position = -1;
    outer:
    while(true)
    {
      int key = 2;
      position++;
      String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
      int mode = -1;
      while(true)
      {
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int index = 0;
        while(true)
        {
          if(length <= index)
          {
            String value = new String(chars).intern();
            switch(mode)
            {
              case 0:
                decoded[count++] = value;
                if((position += chunkLength) < dataLength)
                {
                  chunkLength = data.charAt(position);
                  break;
                }
                STRINGS = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if((position += chunkLength) < dataLength)
                {
                  chunkLength = data.charAt(position);
                  continue outer;
                }
                data = "";
                dataLength = "".length();
                chunkLength = '\n';
                position = -1;
                break;
            }
            key = 14;
            position++;
            chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            mode = 0;
            break;
          }
          int mask;
          switch(index % 7)
          {
            case 0:
              mask = 120;
              break;
            case 1:
              mask = 25;
              break;
            case 2:
              mask = 108;
              break;
            case 3:
              mask = 28;
              break;
            case 4:
              mask = 22;
              break;
            case 5:
              mask = 123;
              break;
            default:
              mask = 4;
              break;
          }
          chars[index] = (char)(chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }

  /*
   * Embedded classes
   */
  protected class DisplayOptionsPanel extends LinearLayoutWidget
        implements ActionListener, ItemListener
  {
    public MapPanel basemapView;
    public JComboBox<String> sourceTypeCombo = new JComboBox<String>();
    public JComboBox<String> valueCombo = new JComboBox<String>();
    public JTextField valueField = new JTextField("");
    public JCheckBox basemapCheck;
    public JCheckBox gridCheck;
    public JButton refreshButton;
    public boolean updating;

    private static final String[] LABELS;

    static
    {
      String[] decoded = new String[11];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0004';
      int position = -1;
      outer:
      while(true)
      {
        int key = 15;
        position++;
        String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
        int mode = -1;
        while(true)
        {
          char[] chars = chunk.toCharArray();
          int length = chars.length;
          int index = 0;
          while(true)
          {
            if(length <= index)
            {
              String value = new String(chars).intern();
              switch(mode)
              {
                case 0:
                  decoded[count++] = value;
                  if((position += chunkLength) < dataLength)
                  {
                    chunkLength = data.charAt(position);
                    break;
                  }
                  LABELS = decoded;
                  break outer;
                default:
                  decoded[count++] = value;
                  if((position += chunkLength) < dataLength)
                  {
                    chunkLength = data.charAt(position);
                    continue outer;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u0017';
                  position = -1;
                  break;
              }
              key = 106;
              position++;
              chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
              mode = 0;
              break;
            }
            int mask;
            switch(index % 7)
            {
              case 0:
                mask = 118;
                break;
              case 1:
                mask = 83;
                break;
              case 2:
                mask = 40;
                break;
              case 3:
                mask = 12;
                break;
              case 4:
                mask = 24;
                break;
              case 5:
                mask = 105;
                break;
              default:
                mask = 68;
                break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
          }
        }
      }
    }

    public DisplayOptionsPanel(boolean enabled)
    {
          super(LinearLayoutWidget.Direction.Vertical,0,null);

          basemapCheck = new JCheckBox(LABELS[10]);
          gridCheck = new JCheckBox(LABELS[7]);
          updating = false;

        try
        {
           LinearLayoutWidget row = createHorizontal(0, null, 0);
           row.addComponent(sourceTypeCombo,0);
           row.addComponent(new JLabel(LABELS[1]),0);
           row.addComponent(valueCombo,2);
           row.addComponent(new JLabel(LABELS[6]),0);
           row.addComponent(valueField,2);

           sourceTypeCombo.addItem(LABELS[8]);
           sourceTypeCombo.addItem(LABELS[5]);

           sourceTypeCombo.addItem(LABELS[3]);
           sourceTypeCombo.addItem(LABELS[9]);

           sourceTypeCombo.setSelectedIndex(0);
           sourceTypeCombo.addItemListener(this);
           valueCombo.addItemListener(this);
           valueField.addActionListener(this);

           valueField.setEnabled(sourceTypeCombo.getSelectedIndex()==3);
           valueCombo.setEnabled(sourceTypeCombo.getSelectedIndex()==1 || sourceTypeCombo.getSelectedIndex()==2);

           LinearLayoutWidget buttons = createHorizontal(0, null, 0);
           buttons.addComponent(gridCheck,0);
           gridCheck.addActionListener(this);

           buttons.addComponent(basemapCheck,0);
           basemapCheck.addActionListener(this);
           refreshButton = buttons.createButton(LABELS[2], this, 0);
           buttons.addStretch(10);

           Tools_FontChanger.changeSizeOfFont(row,-2, null, true);
           Tools_FontChanger.changeSizeOfFont(buttons,-2, null, true);

           basemapView = new MapPanel(true);           
           basemapView.enableZoom(true, true);
           basemapView.enablePan(true, true);
           addComponent(basemapView, 10);
        }
        catch(Exception e)
        {
           ExceptionMonitor.add(e);
        }
    }

    public void a()
    {
        try
        {          
            FwiModel model = RefractionContext.singleton().getFwiModel();

            valueCombo.removeAllItems();
            if(model==null)
              return;

            for(int x=0; x<model.sampleCount(); x++)
            {
                double value = model.start() + x*model.interval();                
                valueCombo.addItem(Double.toString(value));
            }

            valueCombo.setSelectedIndex(0);
        }
        catch(Exception e)
        {
           ExceptionMonitor.add(e);
        }
    }

    public void b()
    {
       try
       {
           Field2D field = null;
           FwiModel model = RefractionContext.singleton().getFwiModel();
           MapCanvas canvas = basemapView.canvas();

           canvas.clearLayers();

           if(model==null)
           {
               canvas.refresh();
               return;
           }

           if(sourceTypeCombo.getSelectedIndex()==0)
               field = model.field();

           if(sourceTypeCombo.getSelectedIndex()==1)
           {
               int selectedIndex = valueCombo.getSelectedIndex();
               field = model.inlineSlice(selectedIndex);
           }

           if(sourceTypeCombo.getSelectedIndex()==2)
           {
               int selectedIndex = valueCombo.getSelectedIndex();               
               field = model.crosslineSlice(selectedIndex);
           }

           if(sourceTypeCombo.getSelectedIndex()==3)
           {
               float value = (float)Tools_Widget.extractDouble(valueField, 0, 0, 1e5);
               field = model.depthSlice(value);
           }

           if(field!=null)
           {
               field.visible = true;
               canvas.addField(field, 0);
           }

           if(basemapCheck.isSelected())
           {
               try
               {
                  canvas.addLayer(ResourceLoader.load(LABELS[0]),0);
               }
               catch(Exception e)
               {
                 e.printStackTrace();
               }
           }

           if(gridCheck.isSelected())
           {
               try
               {
                  canvas.addLayer(ResourceLoader.load(LABELS[4]),0);
               }
               catch(Exception e)
               {
                 e.printStackTrace();
               }
           }

           canvas.layers().setAxisMode(MapLayers.AxisMode.Basemap);
           canvas.refresh();
       }
       catch(Exception e)
       {
           ExceptionMonitor.add(e);
       }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if(updating)
          return;

        valueField.setEnabled(sourceTypeCombo.getSelectedIndex()==3);
        valueCombo.setEnabled(sourceTypeCombo.getSelectedIndex()==1 || sourceTypeCombo.getSelectedIndex()==2);

        if(e.getSource()==sourceTypeCombo)
          b();

        if(e.getSource()==valueCombo)
          b();
        }
        catch(Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
            try
            {
                b();
            }
            catch(Exception f)
            {
                ExceptionMonitor.add(f);
            }
    }
  }
}
