package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleWidget;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GroupingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
  private static final String[] TEXT;
  
  static
  {
    String[] texts = new String[17];
    int count = unpackStrings("", '\u0005', 4, texts, 0);
    unpackStrings("", '\n', 116, texts, count);
    TEXT = texts;
  }
  
  // Decodes length-prefixed, XOR-masked segments of a packed string into the target array.
  private static int unpackStrings(String packed, int length, int key, String[] target, int count)
  {
    int position = 0;
    while (true)
    {
      char[] chars = packed.substring(position, Math.min(position + length, packed.length())).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        chars[index] = (char) (chars[index] ^ (key ^ maskAt(index)));
      }
      target[count++] = new String(chars).intern();
      position += length;
      if (position >= packed.length()) {
        return count;
      }
      length = packed.charAt(position);
      position++;
    }
  }
  
  private static int maskAt(int index)
  {
    switch (index % 7)
    {
      case 0:
        return 98;
      case 1:
        return 16;
      case 2:
        return 100;
      case 3:
        return 120;
      case 4:
        return 40;
      case 5:
        return 99;
      default:
        return 1;
    }
  }
  
  protected SettingsStore parameterBinder = new SettingsStore();
  protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
  
  protected String intervalStart;
  
  protected String intervalEnd;
  protected EnsembleHeaderDictionary headerDictionary = new EnsembleHeaderDictionary();
  protected Ensemble ensemble = null;
  protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
  protected boolean ready = true;
  protected GenericObjectListener listener = new GenericObjectListener();
  protected JRadioButton noGroupingButton = new JRadioButton(TEXT[1]);
  protected JRadioButton headerButton = new JRadioButton(TEXT[11]);
  protected JRadioButton countButton = new JRadioButton(TEXT[14]);
  protected ButtonGroup buttonGroup = new ButtonGroup();
  protected EnsembleWidget headerSelector;
  protected JTextField countField = new JTextField(TEXT[6]);
  
  protected boolean suppressEvents = false;
  
  public EnsembleGroupManager getGroupManager()
  {
    return groupManager;
  }
  
  public GenericObjectListener getListener()
  {
    return listener;
  }
  
  public GroupingWidget()
  {
    super(LinearLayoutWidget.Direction.Vertical, 4, null);
    try
    {
      noGroupingButton.addActionListener(this);
      headerButton.addActionListener(this);
      countButton.addActionListener(this);
      countField.addActionListener(this);
      
      headerSelector = new EnsembleWidget(0, TEXT[2]);
      headerSelector.getListener().addListener(this);
      headerSelector.setDefaultHeaders(PickPlaneEnum.Shot, TEXT[4], TEXT[16]);
      headerSelector.setDefaultHeaders(PickPlaneEnum.Receiver, TEXT[8], TEXT[15]);
      headerSelector.setDefaultHeaders(PickPlaneEnum.Bin, TEXT[12], TEXT[15]);
      
      buttonGroup.add(noGroupingButton);
      buttonGroup.add(headerButton);
      buttonGroup.add(countButton);
      
      addComponent(noGroupingButton, 0);
      
      createGapLabel(12);
      
      addComponent(headerButton, 0);
      addComponent(headerSelector, 0);
      
      createGapLabel(12);
      
      addComponent(countButton, 0);
      
      GridLayoutWidget gridPanel = createGridLayoutWidget(3, 0);
      gridPanel.addSimple(0, new JLabel(TEXT[3]), countField);
      
      createGapLabel(12);
      
      addStretch(10);
      
      headerButton.setSelected(true);
      headerSelector.setEnabled(true);
      countField.setEnabled(false);
      
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
      
      parameterBinder.bindTextField(TEXT[0], countField, TEXT[13]);
      parameterBinder.bindInteger(TEXT[9], 1);
      parameterBinder.bindRadioButton(TEXT[10], noGroupingButton);
      parameterBinder.bindRadioButton(TEXT[10], headerButton);
      parameterBinder.bindRadioButton(TEXT[10], countButton);
      parameterBinder.bindEnsembleWidget(TEXT[7], headerSelector, TEXT[12], TEXT[15]);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void selectNoGrouping()
  {
    try
    {
      noGroupingButton.setSelected(true);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public boolean isNoGroupingSelected()
  {
    return noGroupingButton.isSelected();
  }
  
  public void setEnsemble(Ensemble ensemble)
  {
    try
    {
      if (ensemble == null) {
        return;
      }
      this.ensemble = ensemble;
      headerSelector.setDictionary(ensemble.dictionary());
      applyGrouping();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void setParameters(ParameterTree ppath)
  {
    try
    {
      parameterBinder.loadParameters(ppath.ParameterTree_get(TEXT[5]));
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void resetState()
  {
    try
    {
      parameterBinder.reset();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void setPickPlane(PickPlaneEnum pickPlane)
  {
    try
    {
      this.pickPlane = pickPlane;
      headerSelector.setPickPlane(pickPlane);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void applyGrouping()
  {
    try
    {
      groupManager.setParentEnsemble(ensemble);
      
      if (noGroupingButton.isSelected()) {
        groupManager.prepareNoGrouping();
      } else if (countButton.isSelected()) {
        int count = Tools_Widget.extractInteger(countField, 100, 10, 1000);
        groupManager.prepareGroupsBasedOnCount(count);
      } else {
        String intervalStart = headerSelector.getKey();
        String intervalEnd = headerSelector.getValue();
        groupManager.prepareGroupsBasedOnInteger(intervalStart, intervalEnd);
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void selectNoGroupingSilently()
  {
    try
    {
      suppressEvents = true;
      noGroupingButton.setSelected(true);
      suppressEvents = false;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    suppressEvents = false;
  }
  
  public void selectHeaderGroupingSilently()
  {
    try
    {
      suppressEvents = true;
      headerButton.setSelected(true);
      suppressEvents = false;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    suppressEvents = false;
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      headerSelector.setEnabled(headerButton.isSelected());
      countField.setEnabled(countButton.isSelected());
      applyGrouping();
      
      listener.broadcast(this, null);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void handleGenericObjectListener(Object source, Object owner)
  {
    try
    {
      if (source != headerSelector) {
        return;
      }
      applyGrouping();
      listener.broadcast(this, null);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
