/*
 * Adds a menu with one item that asks the shared component manager to show the SubMenu component.
 * A static initializer fills a three-entry string table used for the menu title, the item label
 * and the arguments passed to the component manager. A static array of RefractionSession objects
 * is kept with a getter and setter and starts as null.
 */
package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.GLI.SubMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GliMenu implements ActionListener
{
   protected JMenu menu;
   protected JMenuItem menuItem;
   protected boolean enabled = true;

   /**
    * A failure while attaching is logged and may leave menuItem null, in which case no click is
    * ever matched.
    */
   public GliMenu(JMenuBar menuBar)
   {
      menu = new JMenu(strings[2]);

      try
      {
         menuBar.add(menu);
         
         if (!enabled)
            menu.setEnabled(false);
      
         menuItem = addMenuItem(menu, strings[1]);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Each item built here sends its clicks to actionPerformed; returns null after logging a
    * failure.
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
      
         // The class name is passed as text, so the component manager locates SubMenu by name, and
         // the same title string labels both the menu and the shown component.
         if (event.getSource() == menuItem)
            componentManager.showComponent(SubMenu.class.getName(), strings[0], strings[2], true);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * The array is shared by every GliMenu and is replaced by reference, with no copy.
    */
   public static void setComponents(RefractionSession[] components)
   {
      GliMenu.components = components;
   }
   
   public static RefractionSession[] getComponents()
   {
      return GliMenu.components;
   }
   
   private static RefractionSession[] components = null;

   // decodes the string table with key 100
   static
   {
      // Three slots, filled one per chunk in the order the chunks occur.
      String[] decodedStrings = new String[3];
      int index = 0;
      String s_value = ""; int s_length = s_value.length();  int stride = 3;
      setComponents(null);

      int i = -1;

      while (true)
      {
         int k = 100;
         i += 1;
         String substring = s_value.substring(i, Math.min(i + stride, s_value.length()));
         char[] c_array = substring.toCharArray();
         
         for(int c = 0, n = c_array.length; c < n; c += 1)
            c_array[c] ^= k ^ (((c % 7) == 0) ? 0x2A : 
                              (((c % 7) == 1) ? 'P' : 
                              (((c % 7) == 2) ? 0x7D : 
                              (((c % 7) == 3) ? 'H' : 
                              (((c % 7) == 4) ? 0x2A : 
                              (((c % 7) == 5) ? 0x67 : 0x6A))))));

         String substring2 = new String(c_array).intern();
         String decodedString = substring2;

         decodedStrings[index++] = decodedString;
         i += stride;
         // Each chunk is followed by a character that gives the next chunk's length, and the loop
         // ends when no such character is left.
         if (i < s_length) { stride = s_value.charAt(i); continue; } else break;
      }
      strings = decodedStrings;
   }
   
   private static final String[] strings;
}
