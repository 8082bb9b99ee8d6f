/*
 * An abstract scanner that walks every row of a trace table and loads the per-row state that
 * subclasses read. For each row it looks up the shot and receiver numbers in the row maps from the
 * refraction context, reads their coordinates and attributes, and derives midpoint, offset,
 * azimuth and delay. It then fills in the range filters and clip tests and calls processRow.
 * Filters queued by addEntry become active only when scanTable resolves their column, and finish
 * runs once after the last row.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.ModelGrid;

import java.util.ArrayList;

/**
 * Every protected field below is rewritten by scanTable before each processRow call, so subclasses
 * read the current row's values from fields instead of receiving arguments.
 */
abstract public class TraceTableScanner
 {
  /**
   * One range filter. Its kind chooses whether the column is looked up in the trace, shot or
   * receiver table, and value and inRange are rewritten for each row.
   */
  public static class ColumnFilter
   {
    public String kind;
    public String column;
    public double rangeMin;
    public double rangeMax;
    /**
     * Meaningful only once scanTable has set table or columnFound for this entry.
     */
    public int columnIndex;
    /**
     * Set to the shot or receiver table for those kinds; stays null for trace-kind entries.
     */
    public Table_Abstract table;
    public boolean columnFound = false;
    /**
     * When true, value is taken from the computed source-receiver offset instead of a table
     * column.
     */
    public boolean isIndexed = false;
    public double value;
    /**
     * Inclusive range test widened by 1e-10 on both ends.
     */
    public boolean inRange;
   }

  protected RefractionContext refraction;

  /**
   * Maps a shot number to its row in shotTable; receiverRows does the same for receivers.
   */
  protected HashMap_Integer shotRows;
  protected Table_Abstract shotTable;

  protected HashMap_Integer receiverRows;
  protected Table_Abstract receiverTable;

  protected DelayTimeCalculator delayTime;
  /**
   * A delay is computed only when this is at least 1; otherwise delay keeps its previous value,
   * starting at 0.
   */
  protected int delayCount;

  protected ITraceTableScannerMonitor monitor;
  protected ITraceTable traceTable;
  /**
   * Current trace row, kept as a field so processRow can read it.
   */
  protected long rowIndex;

  protected int amplitudeColumn;

  /**
   * -9999 marks a column that is not present; every use tests for >= 0 before reading.
   */
  protected int timeColumn=-9999;
  protected int flagColumn=-9999;
  protected int ordinalColumn=-9999;

  protected int shotColumn;
  protected int receiverColumn;

  protected int shotGroupColumn;
  protected int shotLineColumn;
  protected int shotXColumn;
  protected int shotYColumn;
  protected int shotZColumn;
  protected int shotElevationColumn;
  protected int shotActiveColumn;
  protected int receiverGroupColumn;
  protected int receiverLineColumn;
  protected int receiverXColumn;
  protected int receiverYColumn;
  protected int receiverZColumn;

  protected int receiverActiveColumn;

  /**
   * columnEntries holds every entry passed to addEntry; selectedEntries holds the ones scanTable
   * resolved to a column and is appended to on each scan.
   */
  protected ArrayList<ColumnFilter> columnEntries = new ArrayList<ColumnFilter>();
  protected ArrayList<ColumnFilter> selectedEntries = new ArrayList<ColumnFilter>();

  protected ModelGrid clipRegion;
  protected boolean hasClip = false;
  /**
   * These flags may be set by callers, but scanTable clears all of them when the clip region is
   * inactive.
   */
  public boolean checkShotClip = false;
  public boolean checkDistance = false;
  public boolean checkReceiverClip = false;
  public boolean checkOffsetRange = false;
  public boolean checkMidpointClip = false;
  public boolean checkFold = false;

  /**
   * Valid only when hasClip and the matching check flag are set; otherwise each keeps its previous
   * value.
   */
  protected boolean shotInClip = false;
  protected boolean receiverInClip = false;
  protected boolean midpointInClip = false;

  protected int flag=-99999;
  protected long time=-99999;

  protected int shot;
  protected int shotRow;
  protected double shotX;
  protected double shotY;
  protected double shotZ;
  protected double shotElevation;
  protected boolean shotActive;
  protected int shotGroup;
  protected int shotLine;

  protected int receiver;
  protected int receiverRow;
  protected double receiverX;
  protected double receiverY;
  protected double receiverZ;
  protected boolean receiverActive;
  protected int receiverGroup;
  protected int receiverLine;

  protected double midX;
  protected double midY;
  protected double offset;
  protected double azimuth;
  protected float amplitude;
  protected int delay=0;
  protected int ordinal=0;

  protected int sequenceColumn=-9999, lineSequenceColumn=-9999;
  /**
   * Only overwritten when the matching column exists, so without it these keep their initial
   * sentinel for every row.
   */
  protected int sequence=-9999999, lineSequence=-9999999;

  private static boolean suppressErrors;

  static private final String[] columnNames;

  // Decodes the column name table.
  static
   {String[] decoded = new String[32];
    int count = 0;

    setSuppressErrors(true);

    String data = "";
    int dataLength = "".length();
    int chunkLength = 10;
    int pos = -1;
    int key = 82;
    boolean firstBlock = true;

    while (true)
     {pos++;
      char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();

      for (int n = 0; n < chars.length; n++)
       {int mask;

        switch (n % 7)
         {case 0: mask = 17; break;
          case 1: mask = 7; break;
          case 2: mask = 110; break;
          case 3: mask = 103; break;
          case 4: mask = 11; break;
          case 5: mask = 106; break;
          default: mask = 78; break;}

        chars[n] = (char) (chars[n] ^ (key ^ mask));}

      // Interning lets equal names share one String instance.
      decoded[count++] = new String(chars).intern();

      if ((pos += chunkLength) < dataLength)
       {chunkLength = data.charAt(pos);
        continue;}

      if (!firstBlock)
        break;

      data = "";
      dataLength = "".length();
      chunkLength = 4;
      pos = -1;
      key = 41;
      firstBlock = false;}

    columnNames = decoded;}

  public TraceTableScanner()
   {if (RefractionContext.currentInstance() != null)
      TraceTableScanner.setSuppressErrors(!TraceTableScanner.isErrorReporting());}

  /**
   * Null kind or column is ignored. The entry is only queued here and is matched to a column on
   * the next scanTable; duplicates are kept.
   */
  public void addEntry(String kind, String column, double min, double max)
  {try
    {if ((kind == null) || (column == null))
       return;

     ColumnFilter entry = new ColumnFilter();

     entry.kind = kind;
     entry.column = column;
     entry.rangeMin = min;
     entry.rangeMax = max;

     columnEntries.add(entry);}

   catch (Exception ex)
    {ExceptionMonitor.add(ex);}}

  /**
   * Counts resolved entries only, so this is 0 before any scan.
   */
  public int entryCount()
  {return selectedEntries.size();}

  /**
   * An out-of-range index is reported to ExceptionMonitor and yields null instead of throwing.
   */
  public ColumnFilter getEntry(int index)
  {try
    {return selectedEntries.get(index);}

   catch (Exception ex)
    {ExceptionMonitor.add(ex);

     return null;}}

  /**
   * Case-insensitive match on both kind and column over the resolved entries; returns the first
   * match or null.
   */
  public ColumnFilter findEntry(String kind, String column)
  {try
    {if ((kind == null) || (column == null))
       return null;

     for (ColumnFilter filter : selectedEntries)
       {if (kind.equalsIgnoreCase(filter.kind) &&
            column.equalsIgnoreCase(filter.column))
          return filter;
        if (TraceTableScanner.isErrorReporting())
           break;}

     return null;}

   catch (Exception ex)
    {ExceptionMonitor.add(ex); return null;}}

  /**
   * Runs scanTable without the time-sequence check, records any failure in ExceptionMonitor and
   * rethrows it.
   */
  public void
    scan(ITraceTable traceTable, ITraceTableScannerMonitor monitor)
    throws Exception
  {try
     {this.scanTable(traceTable, monitor, false);}

   catch (Exception ex)
     {ExceptionMonitor.add(ex); throw ex;}}

  /**
   * Called once per row whose shot and receiver were both found, after all row fields, filters and
   * clip results are set.
   */
  abstract public void processRow()
    throws Exception;

  /**
   * Called once after the row loop and after the trace table's current section is saved.
   */
  abstract public void finish()
    throws Exception;

  /**
   * Steps run in a fixed order: clip setup, delay calculator, shot and receiver column indexes,
   * optional trace columns, filter resolution, the optional sequence check, then the row loop.
   * Later steps depend on indexes found earlier. Failures are rethrown unchanged and also recorded
   * in ExceptionMonitor.
   */
  public void scanTable(ITraceTable traceTable,
          ITraceTableScannerMonitor monitor,
         boolean checkSequence) throws Exception
  {int i=0;

   try
   {try
    {this.traceTable = traceTable;

     refraction = RefractionContext.getInstance();

     clipRegion = refraction.modelGrid();

     hasClip = clipRegion.isActive();

     // Without an active clip region, every clip-related check is switched off, so the clip fields
     // below are never computed.
     if ((!hasClip))
      {checkShotClip = false;
       checkDistance = false;
       checkReceiverClip = false;
       checkOffsetRange = false;
       checkMidpointClip = false;
       checkFold = false;}}

   catch (Exception ex)
    {throw TraceTableScanner.wrapException(ex);}

   try
    {delayTime = refraction.delayTimes().calculator();
     delayCount = delayTime.count();

     shotRows   = refraction.shotRowMap();
     shotTable  = refraction.shotTable();

     shotXColumn = shotTable.column_indexOfColumn(columnNames[2]);
     shotYColumn = shotTable.column_indexOfColumn(columnNames[6]);
     shotZColumn = shotTable.column_indexOfColumn(columnNames[7]);
     shotActiveColumn = shotTable.column_indexOfColumn(columnNames[20]);
     shotGroupColumn = shotTable.column_indexOfColumn(columnNames[18]);
     shotLineColumn = shotTable.column_indexOfColumn(columnNames[31]);

     // The sentinel makes the row loop use an elevation of 0.0 when the shot table has no
     // elevation column.
     shotElevationColumn = -9999;

     if (shotTable.column_exists(columnNames[24]))
       {shotElevationColumn = shotTable.column_indexOfColumn(columnNames[0]);}}

   catch (Exception ex)
    {throw TraceTableScanner.wrapException(ex);}

   try
    {receiverRows  = refraction.receiverRowMap();
     receiverTable = refraction.receiverTable();

     receiverXColumn = receiverTable.column_indexOfColumn(columnNames[12]);
     receiverYColumn = receiverTable.column_indexOfColumn(columnNames[17]);
     receiverZColumn = receiverTable.column_indexOfColumn(columnNames[5]);
     receiverActiveColumn = receiverTable.column_indexOfColumn(columnNames[27]);
     receiverGroupColumn = receiverTable.column_indexOfColumn(columnNames[25]);
     receiverLineColumn = receiverTable.column_indexOfColumn(columnNames[13]);

     if (this.traceTable.column_exists(columnNames[14]))
       {sequenceColumn = this.traceTable.column_indexOfColumn(columnNames[3]);}}

   catch (Exception ex)
    {throw TraceTableScanner.wrapException(ex);}

   try
     {if (this.traceTable.column_exists(columnNames[15]))
        {lineSequenceColumn = this.traceTable.column_indexOfColumn(columnNames[4]);}}

    catch (Exception ex1)
      {throw TraceTableScanner.wrapException(ex1);}

   try
    { shotColumn        = this.traceTable.column_indexOfColumn(columnNames[19]);
      receiverColumn    = this.traceTable.column_indexOfColumn(columnNames[11]);
      amplitudeColumn   = this.traceTable.column_indexOfColumn(columnNames[29]);

      if (this.traceTable.column_exists(columnNames[8]))
        {ordinalColumn = this.traceTable.column_indexOfColumn(columnNames[16]);}}

    catch (Exception ex)
      {throw TraceTableScanner.wrapException(ex);}

    try
     {if (this.traceTable.column_exists(columnNames[28]))
        {flagColumn = this.traceTable.column_indexOfColumn(columnNames[22]);}}

    catch (Exception ex1)
     {throw TraceTableScanner.wrapException(ex1);}

    try
     {if (this.traceTable.column_exists(columnNames[26]))
        {timeColumn = this.traceTable.column_indexOfColumn(columnNames[10]);}}

    catch (Exception ex)
      {throw TraceTableScanner.wrapException(ex);}

    // A trace-kind entry can be added to selectedEntries twice, once for a matching trace column
    // and once for the offset name. In the row loop, the offset assignment runs last and wins.
    for (ColumnFilter entry : columnEntries)
    {try
      {entry.table = null;
       entry.columnFound = false;
       entry.isIndexed = false;

       boolean traceKind = entry.kind.equalsIgnoreCase(columnNames[21]);

       if (TraceTableScanner.isErrorReporting())
          break;

       if (traceKind)
         {if (traceTable.column_exists(entry.column))
           {entry.columnIndex = traceTable.column_indexOfColumn(entry.column);
            entry.columnFound = true;
            selectedEntries.add(entry);}

          // Entries of this kind may also select the source-receiver offset.
          if (entry.column.equalsIgnoreCase(columnNames[1]))
           {entry.isIndexed = true;
            selectedEntries.add(entry);}}}

     catch (Exception ex)
      {throw TraceTableScanner.wrapException(ex);}

     try
      {if (entry.kind.equalsIgnoreCase(columnNames[30]))
        {if (shotTable.column_exists(entry.column))
          {entry.table = shotTable;
           entry.columnIndex = shotTable.column_indexOfColumn(entry.column);
           selectedEntries.add(entry);}}}

     catch (Exception ex)
      {throw TraceTableScanner.wrapException(ex);}

     try
      {if (entry.kind.equalsIgnoreCase(columnNames[9]))
        {if (receiverTable.column_exists(entry.column))
          {entry.table = receiverTable;
           entry.columnIndex = receiverTable.column_indexOfColumn(entry.column);
           selectedEntries.add(entry);}}}

     catch (Exception ex)
      {throw TraceTableScanner.wrapException(ex);}}

   // Optionally counts rows whose time value differs from the row index.
   try
    {if (checkSequence && (timeColumn >= 0))
       {rowIndex = 0L;
        for (; rowIndex < this.traceTable.rowCount(); ++rowIndex)
          {long actualTime = this.traceTable.getLong(rowIndex, timeColumn);

           if (TraceTableScanner.isErrorReporting())
             break;

           if (actualTime != rowIndex)
             ++i;}

        if (i >= 1)
          {System.out.println(columnNames[23] + i);}}}

   catch (Exception ex)
    {ex.printStackTrace();}

   rowIndex = 0;

   for (; rowIndex < this.traceTable.rowCount(); ++rowIndex)
    {try
       {ordinal=-9999;

        if (TraceTableScanner.isErrorReporting()) break;

        if (ordinalColumn >= 0)
          {ordinal = this.traceTable.getInt(rowIndex, ordinalColumn);}}

     catch (Exception ex)
        {throw TraceTableScanner.wrapException(ex);}

     try
       {flag = -99999;
        if (flagColumn >= 0)
          {flag = this.traceTable.getInt(rowIndex, flagColumn);}}

     catch (Exception ex)
       {throw TraceTableScanner.wrapException(ex);}

     try
       {time=-9999;
        if (timeColumn >= 0)
          {time = this.traceTable.getLong(rowIndex, timeColumn);}}

     catch (Exception ex)
       {throw TraceTableScanner.wrapException(ex);}

     try
       {if (lineSequenceColumn >= 0)
         {lineSequence = this.traceTable.getInt(rowIndex, lineSequenceColumn);}}

     catch (Exception ex)
       {throw TraceTableScanner.wrapException(ex);}

     try
       {if (sequenceColumn >= 0)
         {sequence = this.traceTable.getInt(rowIndex, sequenceColumn);}}

     catch (Exception ex)
       {throw TraceTableScanner.wrapException(ex);}

     boolean found;

     try
      {amplitude = this.traceTable.getInt(rowIndex, amplitudeColumn);
       shot      = this.traceTable.getInt(rowIndex, shotColumn);
       receiver  = this.traceTable.getInt(rowIndex, receiverColumn);

       // Rows whose shot or receiver number is missing from its row map are skipped entirely: no
       // derived values, no processRow call and no progress report.
       found = receiverRows.containsKey(receiver) && shotRows.containsKey(shot);

       if (found)
        {receiverRow = receiverRows.get(receiver);
         shotRow     = shotRows.get(shot);

         receiverGroup  = receiverTable.getInt(receiverRow, receiverGroupColumn);
         receiverLine   = receiverTable.getInt(receiverRow, receiverLineColumn);
         receiverX      = receiverTable.getDouble(receiverRow, receiverXColumn);
         receiverY      = receiverTable.getDouble(receiverRow, receiverYColumn);
         receiverZ      = receiverTable.getDouble(receiverRow, receiverZColumn);
         receiverActive = receiverTable.getBool(receiverRow, receiverActiveColumn);

         shotGroup  = shotTable.getInt(shotRow, shotGroupColumn);
         shotLine   = shotTable.getInt(shotRow, shotLineColumn);
         shotX      = shotTable.getDouble(shotRow, shotXColumn);
         shotY      = shotTable.getDouble(shotRow, shotYColumn);
         shotZ      = shotTable.getDouble(shotRow, shotZColumn);
         shotActive = shotTable.getBool(shotRow, shotActiveColumn);

         if (shotElevationColumn >= 0)
           {shotElevation = shotTable.getDouble(shotRow, shotElevationColumn);}
         else
           shotElevation = 0.0;}}

     catch (Exception ex)
        {throw TraceTableScanner.wrapException(ex);}

     if (found)
      {midX = 0.5 * (receiverX + shotX);
       midY = 0.5 * (receiverY + shotY);

       double dx = receiverX - shotX;
       double dy = receiverY - shotY;

       try
        {offset = Math.sqrt(dx * dx + dy * dy);

         azimuth = 0;

         // Azimuth stays 0 when shot and receiver are within 0.1 units of each other.
         if (offset > .1)
           azimuth = Math.atan2(dy, dx);}

       catch (Exception ex)
         {throw TraceTableScanner.wrapException(ex);}

       try
        {if (delayCount >= 1)
           {delay = delayTime.delayAt(midX, midY, offset);}}

       catch (Exception ex)
         {throw TraceTableScanner.wrapException(ex);}

       // The value source is tried in order: shot table, receiver table, trace column, then
       // offset. A later match overwrites an earlier one.
       for (ColumnFilter filter : selectedEntries)
        {try
          {if (TraceTableScanner.isErrorReporting()) break;

           if (filter.table == shotTable)
             {filter.value = shotTable.getDouble(shotRow, filter.columnIndex);}}

         catch (Exception ex)
           {throw TraceTableScanner.wrapException(ex);}

         try
          {if (filter.table == receiverTable)
             {filter.value = receiverTable.getDouble(receiverRow, filter.columnIndex);}}

         catch (Exception ex)
           {throw TraceTableScanner.wrapException(ex);}

         try
          {if (filter.columnFound)
             {filter.value = traceTable.getFloat(rowIndex, filter.columnIndex);}}

         catch (Exception ex)
           {throw TraceTableScanner.wrapException(ex);}

         try
          {if (filter.isIndexed)
             {filter.value = offset;}}

         catch (Exception ex)
           {throw TraceTableScanner.wrapException(ex);}

         // Example: the range [10,20] accepts 9.99999999995 and 20.00000000005.
         double rangeMin = filter.rangeMin - 0.0000000001;
         double rangeMax = filter.rangeMax + 0.0000000001;

         filter.inRange =
          (filter.value >= rangeMin) &&
          (filter.value <= rangeMax);}

       if (hasClip)
        {try
          {if (checkShotClip)
             {shotInClip = clipRegion.contains(shotX, shotY);}}

         catch (Exception ex)
           {throw TraceTableScanner.wrapException(ex);}

         try
          {if (checkReceiverClip)
             {receiverInClip = clipRegion.contains(receiverX, receiverY);}}

         catch (Exception ex)
           {throw TraceTableScanner.wrapException(ex);}

         try
          {if (checkMidpointClip)
             {midpointInClip = clipRegion.contains(midX, midY);}}

         catch (Exception ex)
           {throw TraceTableScanner.wrapException(ex);}}

       processRow();

       // Progress is reported on found rows whose index is a multiple of 50000. For example, row
       // 100000 of 400000 reports 25.0, and row 0 reports 0.0.
       if ((rowIndex % 50000) == 0)
        {long total = this.traceTable.rowCount();
         double percent = (100.0 * rowIndex) / total;

         try
           {if (monitor != null) {monitor.setPercentDone(percent);}}

         catch (Exception ex)
           {throw TraceTableScanner.wrapException(ex);}}}}

   // Saved before finish so that subclasses see the table's final state.
   this.traceTable.saveCurrentSection();

   finish();}

  catch (Exception ex)
   {ExceptionMonitor.add(ex); throw ex;}}

   public static void setSuppressErrors(boolean b)
   {suppressErrors = b;}

   public static boolean isSuppressErrors()
   {return suppressErrors;}

   /**
    * The inverse of the suppressErrors flag.
    */
   public static boolean isErrorReporting()
   {return !isSuppressErrors();}

   /**
    * Returns the same exception, so rethrown errors keep their original type and stack trace.
    */
   private static Exception wrapException(Exception ex)
   {return ex;}}
