package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionSession;

public class TraceModel
{
  NodeType prefix;
  TableHolder tables = new TableHolder();
  Layer series;
  Table_Abstract receivers, shots;
  double[] typedShotValues, typedReceiverValues;
  int columnIndex = -1;
  String columnName;
  int shotColumn = -1, receiverColumn = -1;
  Boolean modified = false;
  DelayModel context;
  TraceLabel label;
  private static final String[] lookupStrings;

  static
  {
    String[] decoded = new String[4];
    int count = decodeStrings("", '\u0006', 101, decoded, 0);
    decodeStrings("", '\n', 11, decoded, count);
    lookupStrings = decoded;
  }

  // Decodes length-prefixed chunks of the given data into target, starting at index start
  private static int decodeStrings(String data, int firstLength, int key, String[] target, int start)
  {
    final int[] mask = { 86, 35, 100, 35, 17, 77, 17 };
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

  public TraceModel(NodeType prefix, DelayModel context, Layer series)
  {
    super();
    try
    {
      this.prefix = prefix;
      this.series = series;
      this.context = context;
      RefractionSession refraction = RefractionSession.getInstance();
      Table_Abstract receiverTable = refraction.receiverTable();
      Table_Abstract shotTable = refraction.shotTable();
      if (shotTable != null && receiverTable != null)
      {
        int shotCount = shotTable.row_count();
        typedShotValues = new double[shotCount];
        int receiverCount = receiverTable.row_count();
        typedReceiverValues = new double[receiverCount];
      }
      this.label = new TraceLabel(this, context);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public TraceModel(NodeType prefix, DelayModel context, Layer series, int columnIndex)
  {
    super();
    try
    {
      this.columnIndex = columnIndex;
      this.prefix = prefix;
      this.series = series;
      this.context = context;
      receivers = context.getReceiverTable();
      shots = context.getShotTable();
      columnName = context.getColumnName(this.columnIndex, this.prefix);
      if (shots.column_exists(columnName))
        shotColumn = shots.column_indexOfColumn(columnName);
      if (receivers.column_exists(columnName))
        receiverColumn = receivers.column_indexOfColumn(columnName);
      if (shots.column_exists(lookupStrings[0]))
        shotIndexColumn = shots.column_indexOfColumn(lookupStrings[3]);
      if (receivers.column_exists(lookupStrings[1]))
        receiverIndexColumn = receivers.column_indexOfColumn(lookupStrings[2]);
      if (shots != null && receivers != null)
      {
        int shotCount = shots.row_count();
        typedShotValues = new double[shotCount];
        int receiverCount = receivers.row_count();
        typedReceiverValues = new double[receiverCount];
        String columnName = context.getColumnName(this.columnIndex, this.prefix);
        if (shots.column_exists(columnName) && receivers.column_exists(columnName))
        {
          int shotValueIndex = shots.column_indexOfColumn(columnName);
          int receiverValueIndex = receivers.column_indexOfColumn(columnName);
          for (int i = 0; i < shotCount; ++i)
          {
            double value = shots.getDouble(i, shotValueIndex);
            typedShotValues[i] = value;
          }
          for (int i = 0; i < receiverCount; ++i)
          {
            double value = receivers.getDouble(i, receiverValueIndex);
            typedReceiverValues[i] = value;
          }
        }
      }
      this.label = new TraceLabel(this, context);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  public TraceLabel getLabel()
  {
    
    return label;
  }
  public String getColumnName()
  {
    
    return columnName;
  }
  public Range_Double getRange() throws Exception
  {
    
    Range_Double range = new Range_Double();
    int shots = context.getShotCount();
    int receivers = context.getReceiverCount();
    for (int i = 0; i < shots; ++i)
    {
      double value = getShotValue(i);
      range.expandRange(value);
    }
    for (int i = 0; i < receivers; ++i)
    {
      double value = getReceiverValue(i);
      range.expandRange(value);
    }
    return range;
  }
  public int getShotInt(int shotNumber) throws Exception
  {
    
    if (shotColumn < 0)
      return shotNumber;
    return shots.getInt(shotNumber, shotIndexColumn);
  }
  public double getShotValue(int shotNumber) throws Exception
  {
    
    if (shotColumn < 0)
      return typedShotValues[shotNumber];
    return shots.getDouble(shotNumber, shotColumn);
  }
  int shotIndexColumn = -1, receiverIndexColumn = -1;
  public int getReceiverInt(int receiverNumber) throws Exception
  {
    
    if (receiverColumn < 0)
      return receiverNumber;
    return receivers.getInt(receiverNumber, receiverIndexColumn);
  }
  public double getReceiverValue(int receiverNumber) throws Exception
  {
    
    if (receiverColumn < 0)
      return typedReceiverValues[receiverNumber];
    return receivers.getDouble(receiverNumber, receiverColumn);
  }
  public void setShotValue(int shotNumber, double value) throws Exception
  {
    
    if (shotColumn >= 0)
    {
      shots.putDouble(shotNumber, shotColumn, value);
    }
    if (typedShotValues != null)
    {
      typedShotValues[shotNumber] = value;
    }
    modified = true;
  }
  public void setReceiverValue(int receiverNumber, double value) throws Exception
  {
    
    if (receiverColumn >= 0)
    {
      receivers.putDouble(receiverNumber, receiverColumn, value);
    }
    if (typedReceiverValues != null)
    {
      typedReceiverValues[receiverNumber] = value;
    }
    modified = true;
  }
  public Boolean getModified()
  {
    
    return modified;
  }
  public void setModified(Boolean modified)
  {
    this.modified = modified;
  }
  public Layer getSeries()
  {
    
    return series;
  }
  public String toString()
  {
    
    return prefix.toString();
  }
  Boolean flagged = false;
  public Boolean getFlagged()
  {
    
    return flagged;
  }
  public void setFlagged(Boolean flagged)
  {
    
    this.flagged = flagged;
  }
  public double[] getShotValues()
  {
    
    return typedShotValues;
  }
  public double[] getReceiverValues()
  {
    
    return typedReceiverValues;
  }
  public TableHolder getTables()
  {
    
    return tables;
  }
  public void setTables(TableHolder tables)
  {
    
    this.tables = tables;
  }
  public NodeType getSource()
  {
    
    return prefix;
  }
}
