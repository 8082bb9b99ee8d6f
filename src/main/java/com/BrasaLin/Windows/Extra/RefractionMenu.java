/*
 * Adds a menu with one item that, when clicked, runs a correction pass over two database tables.
 * runAnalysis reads a bin size from a parameter dialog, then builds a grid geometry from that
 * size, an inline angle computed from the session's shot and receiver tables, and a spacing of
 * twice the bin size. Each table's values are added as points to one shared Field2D, the field is
 * interpolated, and the field value at each row's position is subtracted back into that table. The
 * static mode decides whether the add and subtract loops cover every row or stop after the first.
 * All UI labels, column names and the query template come from the static strings table.
 */
package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RefractionMenu implements ActionListener
{
   protected JMenu menu;
   protected JMenuItem menuItem;
   protected ParameterPanel dialog;

   /**
    * Any exception while attaching the menu is logged and can leave menuItem null, and then
    * actionPerformed never matches a click.
    */
   public RefractionMenu(JMenuBar menuBar)
   {
      menu = new JMenu(strings[4]);

      try
      {
         RefractionSession session = RefractionSession.getInstance();
         menuBar.add(menu);
         menuItem = addMenuItem(menu, strings[7]);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Registers this object as the listener, so every item made here sends its clicks to
    * actionPerformed; returns null if building or adding fails.
    */
   protected JMenuItem addMenuItem(JMenu menu, String name)
   {
      try
      {
         JMenuItem menuItem = new JMenuItem(name);
         menu.add(menuItem);
         menuItem.addActionListener(this);
         return menuItem;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }
   
   @Override
   public void actionPerformed(ActionEvent event)
   {
      try
      {
         SharedApplicationData data = SharedApplicationData.singleton();
         IComponentManager componentManager = data.getComponentManager();
      
         // Dispatch is by object identity, so only the exact item stored in menuItem starts an
         // analysis.
         if (event.getSource() == menuItem) runAnalysis();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * The query template receives, in order, name2, name plus a suffix, name, name2 and the default
    * as text; for example, -1E3 is passed as "-1000.0". Returns null on failure, after logging.
    */
   public Table_Abstract createTable(DatabaseConnection connection, String name, String name2, double defaultValue)
   {
      try
      {
         String name3 = name + strings[10];
         String query = String.format(strings[1], name2, name3,
                                                 name, name2, Double.toString(defaultValue));
      
         return connection.query(name, query, Pecos.C);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }
      
   protected void runAnalysis()
   {        
      try
      {
         try
         {
            // The dialog is built on the first click only and then reused on later clicks.
            if (dialog == null)
               dialog = new ParameterPanel(null, strings[5], strings[3], strings[9], strings[15]);
         }
         catch(Exception e1) { throw wrapException(e1); }

         dialog.showDialog();
      
         // Cancelling returns before any table is queried or changed.
         if (!dialog.accepted) return;

         double binSize = dialog.getValue(1, 5E2, 1E2, 1E4);
         dialog.getValue(0, 5E3, 6E2, 1E4);

         DatabaseConnection connection = RefractionSession.getInstance().getDatabase();
         // A null table from createTable makes the first column lookup in addCorrection or
         // subtractCorrection fail inside its try block, so that table is logged and skipped.
         Table_Abstract statics = createTable(connection, strings[0], strings[6], -1E3);
         Table_Abstract peaks = createTable(connection, strings[8], strings[11], -1E3);

         Grid3D_Conversion conversion = new Grid3D_Conversion();
         conversion.setBinSize(binSize, binSize);
         RefractionSession session = RefractionSession.getInstance();
         double inlineAngle = ColumnValidator.computeInlineAngle(session.shotTable(), session.receiverTable());
         conversion.setInlineAngle(inlineAngle);
         // The spacing is twice the bin size, so a bin size of 500 gives 1000.
         ColumnValidator.applySpacing(conversion, 2.0 * binSize);
         Field2D geometry = new Field2D(conversion);
      
         // Both tables feed the same field before interpolate runs, and subtraction starts only
         // after interpolation, so each table's correction draws on samples from both tables.
         geometry.setMode(0);
         addCorrection(statics, geometry, strings[6]);
         addCorrection(peaks, geometry, strings[11]);
         geometry.setFlag(1, false);
         geometry.interpolate(1);
         subtractCorrection(statics, geometry, strings[6]);
         subtractCorrection(peaks, geometry, strings[11]);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Writes back in place: each row's value in the named column becomes its stored value minus the
    * field value at that row's coordinates. The coordinates come from different columns than the
    * ones addCorrection reads.
    */
   protected void subtractCorrection(Table_Abstract table, Field2D geometry, String name)
   {
      // Under mode 0 the timeout is 120, so the early return never fires and every row is updated;
      // under any other mode it is 0, and only row 0 changes.
      int count = getTimeout();
      
      try
      {
         int p1 = table.column_indexOfColumn(strings[14]);
         int p2 = table.column_indexOfColumn(strings[13]);
         int pp = table.column_indexOfColumn(name);
      
         for(int i = 0; i < table.row_count(); i += 1)
         {
            double x_value = table.getDouble(i, p1);
            double y_value = table.getDouble(i, p2);
            double i_value = table.getDouble(i, pp);
            double c_value = geometry.valueAt(x_value, y_value);
            double value = i_value - c_value;
         
            // A failed write is rethrown unchanged to the outer catch, which logs it, so the rows
            // after it keep their old values.
            try
            {
               table.putDouble(i, pp, value);
            }
            catch(Exception e1) { throw wrapException(e1); }
            
            // stops after the first row unless the timeout is set
            if (count == 0) return;
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
      
   }
   
   /**
    * Each row adds one point with weight 1, placed at that row's coordinate columns and holding
    * the column value narrowed to float.
    */
   protected void addCorrection(Table_Abstract table, Field2D geometry, String name)
   {
       // With mode 0 every row is added; with any other mode the loop returns after row 0.
       int count = getMode();
      
      try
      {
         int p1 = table.column_indexOfColumn(strings[2]);
         int p2 = table.column_indexOfColumn(strings[12]);
         int pp = table.column_indexOfColumn(name);
      
         for(int i = 0; i < table.row_count(); i += 1)
         {
            double x_value = table.getDouble(i, p1);
            double y_value = table.getDouble(i, p2);
            double value = table.getDouble(i, pp);
         
            try
            {
               geometry.addPoint(x_value, y_value, (float)value, 1.0F);
            }
            catch(Exception e1) { throw wrapException(e1); }
            
            // stops after the first row unless the mode is 0
            if (count != 0 && count != 0) return;

         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }

   }
   
   /**
    * Mode is static, so one call changes the row coverage of both loops for every instance.
    */
   public static void setMode(int mode)
   {
      RefractionMenu.mode = mode;
   }
   
   public static int getMode()
    {
        return mode;
    }
        public static int getTimeout()
    {
       if (getMode() == 0) return 120;
        
       return 0;        
    }

    private static int mode = 0;
       
   /**
    * Returns its argument unchanged, so the inner catch blocks rethrow the original exception.
    */
   private static Exception wrapException(Exception exception)
   {
      return exception;
   }

   // decodes the string table, first part with key 94, second part with key 48
   static
   {
      // Sixteen slots hold the decoded entries from both parts, in order.
      String[] decodedStrings = new String[16];
      int index = 0;
      String s_value = ""; int s_length = s_value.length();  int stride = 4;
      setMode(0);

      int i = -1;
      int k = 94;
      boolean lastPart = false;

      while (true)
      {
         i += 1;
         String substring = s_value.substring(i, Math.min(i + stride, s_value.length()));
         char[] c_array = substring.toCharArray();

         // The mask applied to each character depends on its position within the chunk and repeats
         // every seven characters.
         for(int c = 0, n = c_array.length; c < n; c += 1)
            c_array[c] ^= k ^ (((c % 7) == 0) ? ' ' : 
                              (((c % 7) == 1) ? '\r' : 
                              (((c % 7) == 2) ? 0x53 : 
                              (((c % 7) == 3) ? 0x4D : 
                              (((c % 7) == 4) ? 0x6D : 
                              (((c % 7) == 5) ? 0x32 : 0x12))))));

         String substring2 = new String(c_array).intern();
         String decodedString = substring2;

         decodedStrings[index++] = decodedString;
         i += stride;
         // The character at i gives the length of the next chunk, and the i += 1 at the top of the
         // loop then steps past it.
         if (i < s_length) { stride = s_value.charAt(i); continue; }

         if (lastPart) break;

         // When the first part is used up, the loop switches to the second part with a new key and
         // starting stride, and it breaks after that part ends.
         s_value = ""; s_length = s_value.length();  stride = 7;
         i = -1; k = 48; lastPart = true;
      }
      strings = decodedStrings;
   }
   
   private static final String[] strings;
}
