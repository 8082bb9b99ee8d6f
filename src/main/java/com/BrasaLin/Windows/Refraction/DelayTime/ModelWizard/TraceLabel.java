package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

public class TraceLabel
{
  TraceModel model;
  NodeType prefix;
  DelayModel context;
  private static final String[] labelStrings;

  static
  {
    String[] decoded = new String[7];
    int count = decodeStrings("", '\u0002', 121, decoded, 0);
    decodeStrings("", '\u0005', 110, decoded, count);
    labelStrings = decoded;
  }

  // Decodes length-prefixed chunks of the given data into target, starting at index start
  private static int decodeStrings(String data, int firstLength, int key, String[] target, int start)
  {
    final int[] mask = { 99, 111, 55, 17, 77, 95, 98 };
    int count = start;
    int chunkLength = firstLength;
    int position = -1;
    while (true)
    {
      ++position;
      char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
      for (int i = 0; i < chars.length; ++i)
        chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= data.length())
        return count;
      chunkLength = data.charAt(position);
    }
  }

  public TraceLabel(TraceModel model, DelayModel context)
  {
    super();
    this.context = context;
    this.model = model;
    prefix = model.getSource();
  }
  public TraceModel getModel()
  {
    
    return model;
  }
  public String toString()
  {
    
    try
    {
      final ModelSelection position = context.getSelection();
      do
      {
        if (position.shot)
        {
          final int shotCount = context.getShotCount();
          if (position.index >= 0 && position.index < shotCount)
          {
            double value = model.getShotValue(position.index);
            int i = model.getShotInt(position.index);
            String prefixStr = prefix.toString();
            String valStr = String.format(labelStrings[3], value);
            String idxStr = Integer.toString(i);
            return prefixStr + labelStrings[0] + valStr + labelStrings[2] + idxStr;
          }
          break;
        }
        int receivers = context.getReceiverCount();
        if (position.index >= 0 && position.index < receivers)
        {
          double value = model.getReceiverValue(position.index);
          int i = model.getReceiverInt(position.index);
          String prefixStr = prefix.toString();
          String valStr = String.format(labelStrings[1], value);
          String idxStr = Integer.toString(i);
          return prefixStr + labelStrings[6] + valStr + labelStrings[4] + idxStr;
        }
      }
      while (false);
      return prefix.toString();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return labelStrings[5];
    }
    
  }
}
