/*
 * Adds one menu to a given Swing menu bar, holding a single item that opens a parameters dialog
 * when chosen. The constructor builds the menus from a label table that a static initializer
 * decodes once at class load, attaches the first menu to the bar and creates the launch item
 * through addMenuItem, which registers this object as that item's listener. actionPerformed then
 * opens the dialog only for events from that item. Failures are passed to ExceptionMonitor rather
 * than thrown, so a failed step can leave a half-built menu on the bar.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

// This class adds the synthetic menu to a menu bar

public class MenuBarBuilder implements ActionListener
{
  protected JMenu mainMenu;
  protected JMenuItem launchItem;
  protected JMenu secondaryMenu;

  public MenuBarBuilder (JMenuBar parent)
  {
    mainMenu = new JMenu (labels [0]);
    secondaryMenu = new JMenu (labels [1]);

    try
      {
      parent.add (mainMenu);
      // launchItem stays null if addMenuItem fails, and then no event source can match it in
      // actionPerformed.
      launchItem = addMenuItem (mainMenu, labels [3]);
      }
    catch (Exception ex) {ExceptionMonitor.add (ex); };
  }

  /**
   * Returns null after reporting if creating or adding the item fails, so callers must expect
   * null.
   */
  protected JMenuItem addMenuItem (JMenu where, String title)
  {
    JMenuItem menuItem;

    try
      {
      menuItem = new JMenuItem (title);
      where.add (menuItem);
      menuItem.addActionListener (this);
      }
    catch (Exception e) { ExceptionMonitor.add (e); menuItem = null; };

    return menuItem;
  }

  protected void reportError ()
    throws Exception
  {
    try { throw new Exception (labels [2]); }
    catch (Exception e) { ExceptionMonitor.add (e); }
  }

  @Override
  public void actionPerformed (ActionEvent event)
  {
    try
      {
      // Events from any source other than the stored launch item are ignored.
      if (event.getSource () != launchItem) return;
      new SyntheticParamsDialog ();
      }
    catch (Exception e) { ExceptionMonitor.add (e); };
  }

  private static final String[] labels;

  // the labels are stored as encoded segments, each preceded by its length, and decoded on class load
  static
    {
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length ();
    // The first segment length comes from this constant and each later length from the character
    // stored right after the previous segment. Each character is XORed with key ^ mask, with the
    // mask cycling every 7 positions.
    int segmentLength = '\t';
    int position = -1;
    int key = 90;
    boolean lastPacked = false;

    while (true)
      {
      position++;
      char[] chars = packed.substring (position, Math.min(position + segmentLength, packed.length())).toCharArray ();

      for (int index = 0; index < chars.length; index++)
        {
        int mask;

        switch (index % 7)
          {
          case 0: mask = 48; break;
          case 1: mask = 83; break;
          case 2: mask = 48; break;
          case 3: mask = 104; break;
          case 4: mask = 122; break;
          case 5: mask = 49; break;
          default: mask = 61; break;
          }
        chars [index] = (char) (chars [index] ^ (key ^ mask));
        }

      decoded [count++] = new String (chars).intern ();
      position += segmentLength;

      // At the end of the first packed string the loop switches once to a second one with its own
      // key and first length, and lastPacked makes the end of that one stop the loop.
      if (position < packedLength)
        segmentLength = packed.charAt (position);
      else if (lastPacked)
        break;
      else
        {
        packed = "";
        packedLength = packed.length ();
        segmentLength = '\u0010';
        position = -1;
        key = 70;
        lastPacked = true;
        }
      }

    labels = decoded;
    }
}
