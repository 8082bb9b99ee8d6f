package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAnalysisSettings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.PickList;
import com.BrasaLin.Stack.PickParameters;
import com.BrasaLin.Stack.PickRecord;
import com.BrasaLin.Tools.ButtonKind;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.Grid;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Refraction.Picking.PickingWidget;
import com.BrasaLin.Windows.Shared.TabbedLayoutWidget;
import com.BrasaLin.Windows.Stack.StackWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PickingPanel extends JSplitPane implements ItemListener, GenericObjectListener.Listener, Messenger.Listener, ActionListener, ChangeListener, ApplicationFrame
{
  protected EnsembleHolder settings = new EnsembleHolder();
  protected StackWidget stack;
  protected TabbedLayoutWidget controlPanel = new TabbedLayoutWidget();
  protected SequencePanel sequenceWidget;
  protected EnsembleWorker_Sequence sequenceWorker;

  protected JTabbedPane tabs = new JTabbedPane();
  protected PickingWidget pickControl;
  protected GridLayoutWidget parametersGrid;
  protected JTextField minVelocityField = new JTextField(strings[9]);
  protected JTextField maxVelocityField = new JTextField(strings[26]);
  protected JTextField traceCountField = new JTextField(strings[5]);
  protected JTextField minOffsetField = new JTextField("");
  protected JTextField maxOffsetField = new JTextField(strings[0]);
  protected JTextField windowField = new JTextField("");
  
  protected JTextField startTimeField = new JTextField(strings[32]);
  protected JTextField endTimeField = new JTextField(strings[6]);
  protected JTextField stepField = new JTextField(strings[25]);
  protected JButton runButton;

  protected SemblancePanel semblancePanel;
  protected GatherPickPanel gatherPickPanel;
  protected ArrayList<RefractionPickWidget> gatherPanels = new ArrayList<RefractionPickWidget>();
  protected JButton computeButton;
  protected MapPanel displayPanel;
  protected JLabel statusLabel = new JLabel("", JLabel.LEFT);
  
  protected ClickHandler pickHandler;

  public PickingPanel()
  {
    super(JSplitPane.HORIZONTAL_SPLIT);

    try
    {
      setLeftComponent(createSequencePanel());
      setRightComponent(createRightPanel());
    }
    catch (Exception ex)
    {
     ExceptionMonitor.add(ex);
    }
  }

  protected JComponent createSequencePanel()
  {
    try
    {
      stack = new StackWidget(false, this, 0);
      controlPanel.addTab(ButtonKind.Profile, stack, strings[19]);

      sequenceWidget = new SequencePanel(strings[2], EnsembleWorker_Sequence.SequenceType.Interactive);
      sequenceWorker = sequenceWidget.getWorker();
      sequenceWorker.addListener(this);

      controlPanel.addTab(ButtonKind.Diagram, createDiagramPanel(), strings[20]);
      controlPanel.addTab(ButtonKind.Sequence, sequenceWidget, strings[4]);

      pickControl = new PickingWidget();
      controlPanel.addTab(ButtonKind.PickControl, pickControl, strings[21]);

      return controlPanel;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected JComponent createRightPanel()
  {
    try
    {
      tabs.addChangeListener(this);

      semblancePanel = new SemblancePanel(null);
      tabs.addTab(strings[18], semblancePanel);

      LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(3, null);
      LinearLayoutWidget buttonRow = mainLayout.createHorizontal(3, null, 0);
      computeButton = buttonRow.createButton(strings[35], this, 0);
      buttonRow.addComponent(statusLabel, 10);

      displayPanel = new MapPanel(false);
      mainLayout.addComponent(displayPanel, 10);
      tabs.addTab(strings[17], mainLayout);
      
      gatherPickPanel = new GatherPickPanel(settings, null, sequenceWorker);
      tabs.addTab(strings[7], gatherPickPanel);

      gatherPanels = new ArrayList<RefractionPickWidget>();

      for (int index = 1; index <= 3; index++)
      {
        RefractionPickWidget panel = new RefractionPickWidget(settings, null, sequenceWorker);
        gatherPanels.add(panel);
        tabs.addTab(strings[11] + index, panel);
      }

      return tabs;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected JComponent createDiagramPanel()
  {
    try
    {
      LinearLayoutWidget diagramGrid;
      JLabel label;
      
      diagramGrid = LinearLayoutWidget.vert(4, null);

      diagramGrid.addComponent(createParameterPanel(), 0);

      label = new JLabel(strings[23]);
      label.setBorder(BorderFactory.createRaisedBevelBorder());
      label.setBackground(Color.yellow);
      diagramGrid.addComponent(label, 0);
      runButton = diagramGrid.createButton(strings[8], this, 0);

      diagramGrid.addStretch(10);

      return diagramGrid;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected JComponent createParameterPanel()
  {
    try
    {
      GridLayoutWidget optionsGrid = new GridLayoutWidget(0, strings[29]);

      int row = 0;
      optionsGrid.addSimple(row++, new JLabel(strings[37]), minVelocityField);
      optionsGrid.addSimple(row++, new JLabel(strings[36]), maxVelocityField);
      optionsGrid.addSimple(row++, new JLabel(strings[13]), traceCountField);
      optionsGrid.addSimple(row++, new JLabel(strings[27]), minOffsetField);
      optionsGrid.addSimple(row++, new JLabel(strings[30]), maxOffsetField);
      optionsGrid.addSimple(row++, new JLabel(strings[31]), windowField);
      optionsGrid.addSimple(row++, new JLabel(strings[33]), stepField);
      optionsGrid.addSimple(row++, new JLabel(strings[12]), startTimeField);
      optionsGrid.addSimple(row++, new JLabel(strings[28]), endTimeField);

      return optionsGrid;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected void applyParameters(PickParameters parameters)
  {
    try
    {
      parameters.useDefaults = false;

      double minimumTime = Tools_Widget.extractDouble(startTimeField, 0, 0, 25000);
      double maximumTime = Tools_Widget.extractDouble(endTimeField, 0, minimumTime + 100, 30000);
      parameters.setTimeRange(minimumTime, maximumTime);

      double minimumVelocity = Tools_Widget.extractDouble(minVelocityField, 1000, 10, 25000);
      double maximumVelocity = Tools_Widget.extractDouble(maxVelocityField, 7000, minimumVelocity + 100, 30000);
      int velocityCount = Tools_Widget.extractInteger(traceCountField, 50, 20, 200);
      parameters.setVelocityRange(minimumVelocity, maximumVelocity);
      parameters.setVelocityCount(velocityCount);

      double minimumOffset = Tools_Widget.extractDouble(minOffsetField, 100, 0, 3000);
      double maximumOffset = Tools_Widget.extractDouble(maxOffsetField, 2000, minimumOffset + 100, 100000);
      double windowWidth = Tools_Widget.extractDouble(windowField, 8, 1, 32);
      parameters.setOffsetRange(minimumOffset, maximumOffset);
      parameters.setWindowWidth(windowWidth);

      double deltaTime = Tools_Widget.extractDouble(stepField, 25, 5, 200);
      parameters.setTimeStep(deltaTime);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void stateChanged(ChangeEvent evt)
  {
    try
    {
      System.out.println(strings[14] + tabs.getSelectedIndex());

      if (tabs.getSelectedIndex() == 1)
        runPicking();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    try
    {
      if (evt.getSource() == runButton)
        runQualityControl();
      else if (evt.getSource() == computeButton)
        runPicking();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  public void runPicking()
  {
    SeismicLine line;
    MapCanvas mapCanvas;

    try
    {
      statusLabel.setText(" ");
      statusLabel.setForeground(Color.red);

      line = getSeismicData();

      displayPanel.setTitle(strings[3]);
      mapCanvas = displayPanel.getCanvas();
      
      mapCanvas.clearPaintables();
      mapCanvas.clearEventHandlers();
      mapCanvas.resetView();

      if (pickHandler == null)
      {
        pickHandler = new ClickHandler(1);
        pickHandler.addListener(this);
      }

      if (line == null)
        statusLabel.setText(strings[24]);
      else if (line.getStatsFile().hasData() == false)
        statusLabel.setText(strings[1]);
      else if (line.getPicks().getPickedCount() < 1)
        statusLabel.setText(strings[34]);
      else
      {
        Grid traceView = line.buildGridImage();

        mapCanvas.addPaintable(traceView, -9999);
        mapCanvas.addPaintable(line.getPicks(), -9999);
        mapCanvas.addEventHandler(pickHandler);
      }

      mapCanvas.getView().setMode(PlotView.PlotViewMode.Inverted);
      mapCanvas.refresh();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void selectClosestGather()
  {
    SeismicLine line;
    PickList pickList;
    
    try
    {
      line = getSeismicData();

      pickList = line.getPicks();
      int clickedOffset = pickHandler.pixelX;
      int bestSeparation = 100000;
      int bestIndex = 0;
      
      for (int pickIndex = 0; pickIndex < pickList.size(); pickIndex++)
      {
        PickRecord pick = pickList.get(pickIndex);
        
        int separation = Math.abs(pick.position - clickedOffset);
        
        if (pick.getPickCount() < 1)
          separation += 10;
        
        if (separation < bestSeparation)
        {
          bestSeparation = separation;
          bestIndex = pickIndex;
        }
      }
      
      applyParameters(semblancePanel.parameters);
      semblancePanel.selectEnsemble(bestIndex);
      tabs.setSelectedIndex(0);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void runQualityControl()
  {
    SeismicLine line;
    RefractionSession context;
    QcAnalysisSettings batchSettings;

    try
    {
      batchSettings = new QcAnalysisSettings();

      line = getSeismicData();
      batchSettings.line = line;
            
      if (batchSettings.line == null)
      {
        JOptionPane.showMessageDialog(null, strings[15], "", JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      if (batchSettings.line.getStationCount() < 1)
      {
        JOptionPane.showMessageDialog(null, strings[22], "", JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      applyParameters(batchSettings.parameters);
      sequenceWorker.getParametersFromWidgets();

      batchSettings.worker = sequenceWorker;
      
      context = RefractionSession.getInstance();
      context.runAction(batchSettings);
    }
    catch (Exception ex)
    {
     ExceptionMonitor.add(ex);
    }
    
  }
  
  public void refreshViews()
  {
    try
    {
      semblancePanel.setLine(getSeismicData());
      gatherPickPanel.setLine(getSeismicData());

      for (RefractionPickWidget panel : gatherPanels)
        panel.setSeismicData(getSeismicData());
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public SeismicLine getSeismicData()
  {
    try
    {
      return stack.getSelectedLine();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }
  
  @Override
  public String getTitle()
  {
    return strings[16];
  }

  @Override
  public boolean isFrameEnabled()
  {
    return true;
  }
  
  @Override
  public String getDescription()
  {
    return strings[10];
  }

  @Override
  public String getHelpKey()
  {
    return strings[10];
  }
  
  // *** Listener Methods ***
  public void handleMessenger(Messenger.Message message, Object subject, Object parameters)
  {
    try
    {
      switch(message)
      {
        case ProfileSemblanceRecomputed:
          refreshViews();
          break;
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void itemStateChanged(ItemEvent e)
  {
  }
  
  public void handleGenericObjectListener(Object sender, Object parameters)
  {
    try
    {
      if (sender == pickHandler)
        selectClosestGather();
      else if (sender == stack)
        refreshViews();
    }
    catch (Exception ex)
    {
     ExceptionMonitor.add(ex);
    }
  }
  
  public static class EnsembleHolder
  {
    public Ensemble ensemble;
  }
  
  private static final String[] strings;

  // Decodes the packed string table.
  static
  {
    String[] decoded = new String[38];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char segmentLength = '\u0004';
    int position = -1;
    int key = 122;
    boolean lastBlock = false;
    setPendingTag(null);

    while (true)
    {
      position++;
      char[] chars = packed.substring(position, Math.min(position + segmentLength, packed.length())).toCharArray();

      for (int index = 0; index < chars.length; index++)
      {
        int mask;

        switch (index % 7)
        {
          case 0:
            mask = 46;
            break;
          case 1:
            mask = 19;
            break;
          case 2:
            mask = 98;
            break;
          case 3:
            mask = 81;
            break;
          case 4:
            mask = 24;
            break;
          case 5:
            mask = 18;
            break;
          default:
            mask = 12;
            break;
        }

        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }

      decoded[count++] = new String(chars).intern();

      if ((position += segmentLength) < packedLength)
      {
        segmentLength = packed.charAt(position);
        continue;
      }

      if (lastBlock)
        break;

      packed = "";
      packedLength = "".length();
      segmentLength = '\u0010';
      position = -1;
      key = 104;
      lastBlock = true;
    }

    strings = decoded;
  }

  private static String pendingTag;
  public static String getPendingTag() { return pendingTag; }
  public static void setPendingTag(String pendingTag) { PickingPanel.pendingTag = pendingTag; } 
}
