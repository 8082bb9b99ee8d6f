package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleWidget;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class PickPlaneWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
  protected SettingsStore parameterBinder;
  protected PickPlaneEnum pickPlane;
  protected EnsembleGroupManager groupManager;
  protected GenericObjectListener listener;
  protected JRadioButton defaultButton;
  protected JRadioButton customButton;
  protected ButtonGroup buttonGroup;
  protected EnsembleWidget shotSelector;
  protected EnsembleWidget receiverSelector;
  protected EnsembleWidget headerSelector;
  private static final String[] TEXT;
  
  static
  {
    String[] texts = new String[22];
    int count = unpackStrings("", '\u000b', 124, texts, 0);
    unpackStrings("", '\u0013', 84, texts, count);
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
        return 122;
      case 1:
        return 119;
      case 2:
        return 72;
      case 3:
        return 106;
      case 4:
        return 90;
      case 5:
        return 82;
      default:
        return 87;
    }
  }
  
  public EnsembleGroupManager getGroupManager()
  {
    return groupManager;
  }
  
  public GenericObjectListener getListener()
  {
    return listener;
  }
  
  public PickPlaneWidget()
  {
    super(LinearLayoutWidget.Direction.Vertical, 4, null);
    
    parameterBinder = new SettingsStore();
    pickPlane = PickPlaneEnum.Shot;
    groupManager = new EnsembleGroupManager();
    listener = new GenericObjectListener();
    buttonGroup = new ButtonGroup();
    try
    {
      defaultButton = new JRadioButton(TEXT[5]);
      customButton = new JRadioButton(TEXT[16]);
      defaultButton.addActionListener(this);
      customButton.addActionListener(this);
      buttonGroup.add(defaultButton);
      buttonGroup.add(customButton);
      defaultButton.setSelected(true);
      
      headerSelector = new EnsembleWidget(3, TEXT[18]);
      
      shotSelector = new EnsembleWidget(3, TEXT[20]);
      shotSelector.setDefaultHeaders(PickPlaneEnum.Shot, TEXT[21], TEXT[14]);
      shotSelector.setDefaultHeaders(PickPlaneEnum.Receiver, TEXT[17], TEXT[14]);
      
      receiverSelector = new EnsembleWidget(3, TEXT[2]);
      receiverSelector.setDefaultHeaders(PickPlaneEnum.Shot, TEXT[13], TEXT[6]);
      receiverSelector.setDefaultHeaders(PickPlaneEnum.Receiver, TEXT[1], TEXT[6]);
      
      shotSelector.getListener().addListener(this);
      receiverSelector.getListener().addListener(this);
      headerSelector.getListener().addListener(this);
      
      addComponent(defaultButton, 0);
      addComponent(shotSelector, 0);
      addComponent(receiverSelector, 0);
      
      createGapLabel(15);
      
      addComponent(customButton, 0);
      addComponent(headerSelector, 0);
      
      createGapLabel(15);
      
      addStretch(12);
      
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
      
      parameterBinder.bindInteger(TEXT[15], 0);
      parameterBinder.bindRadioButton(TEXT[10], defaultButton);
      parameterBinder.bindRadioButton(TEXT[10], customButton);
      parameterBinder.bindEnsembleWidget(TEXT[3], headerSelector, TEXT[4], TEXT[8]);
      parameterBinder.bindEnsembleWidget(TEXT[11], shotSelector, TEXT[13], TEXT[14]);
      parameterBinder.bindEnsembleWidget(TEXT[7], receiverSelector, TEXT[13], TEXT[6]);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void setCustomValues(String group, String key)
  {
    try
    {
      headerSelector.setHeaders(group, key);
      customButton.setSelected(true);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public String getGroupKey()
  {
    return headerSelector.getKey();
  }
  
  public String getGroupValue()
  {
    return headerSelector.getValue();
  }
  
  public boolean isDefaultSelected()
  {
    return defaultButton.isSelected();
  }
  
  public void sortEnsemble(Ensemble ensemble)
  {
    String currentKey = PickingState.getCurrentKey();
    try
    {
      if (ensemble == null) {
        return;
      }
      String value = shotSelector.getValue();
      boolean isIntegerSort;
      try
      {
        isIntegerSort = (value.equalsIgnoreCase(TEXT[9])) || (value.equalsIgnoreCase(TEXT[12])) || (value.equalsIgnoreCase(TEXT[19]));
      }
      catch (Exception e)
      {
        throw rethrow(e);
      }
      try
      {
        if (isIntegerSort)
        {
          ensemble.sortInt(0, shotSelector.getKey(), shotSelector.getValue(), 
            receiverSelector.getKey(), receiverSelector.getValue());
          if (currentKey == null) {
            return;
          }
        }
        ensemble.sortDouble(0, shotSelector.getKey(), shotSelector.getValue());
      }
      catch (Exception e)
      {
        throw rethrow(e);
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void setHeaderDictionary(EnsembleHeaderDictionary headerDictionary)
  {
    try
    {
      shotSelector.setDictionary(headerDictionary);
      receiverSelector.setDictionary(headerDictionary);
      headerSelector.setDictionary(headerDictionary);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void setParameters(ParameterTree pset)
  {
    try
    {
      parameterBinder.loadParameters(pset.ParameterTree_get(TEXT[0]));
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
      shotSelector.setPickPlane(pickPlane);
      receiverSelector.setPickPlane(pickPlane);
      headerSelector.setPickPlane(pickPlane);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      listener.broadcast(this, null);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void handleGenericObjectListener(Object source, Object owner)
  {
    try {
      listener.broadcast(this, null);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  private static Exception rethrow(Exception e)
  {
    return e;
  }
}
