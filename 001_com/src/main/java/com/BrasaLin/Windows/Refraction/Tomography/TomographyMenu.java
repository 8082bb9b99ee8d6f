/*
 * Builds a menu on a given menu bar with settings and apply items, a separator, then a report
 * item, and handles their clicks itself. Each click asks the shared component manager to show a
 * component named by its class: report opens TomographyPanel, settings opens TomographyInfoWindow
 * and apply opens TravelTimeFiller. All text is read by fixed index from a table built once when
 * the class loads. Exceptions go to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * 
 *         MenuBar object for TomographyPanel.
 * 
 */
public class TomographyMenu implements ActionListener {

	protected JMenu menu;

	protected JMenuItem helpItem;
	protected JMenuItem settingsItem;
	protected JMenuItem closeItem;
	protected JMenuItem reportItem;
	protected JMenuItem applyItem;
	
	/**
	 * Filled once during class loading and only read by fixed index, so the indexes used in the
	 * constructor and actionPerformed depend on the order in which entries are stored.
	 */
	private static final String[] strings;
    static {
        String[] strs = new String[10];
        int strsIdx = 0;
        String cs = "";
        int nextIdx = cs.length();
        char c = 6;
        int idx = -1;
        int[] keys = new int[] { 117, 67, 57, 21, 14, 10, 14 };
        outer:
        while (true) {
            int i = 62;
            idx++;
            String q = cs.substring(idx, Math.min(idx + c, cs.length()));
            int w = -1;
            while (true) {
                char[] chars = q.toCharArray();
                int j = 0;
                while (chars.length > j) {
                    // Each character is XORed with the round value i combined with a key that
                    // cycles every seven characters.
                    chars[j] = (char) (chars[j] ^ (i ^ keys[j % keys.length]));
                    j ++;
                }
                String t = new String(chars).intern();
                switch (w) {
                case 0:
                	strs[strsIdx++] = t;
                	// Moves past the segment just handled; the character there gives the next
                	// segment's length, and the loop ends once the index passes the end.
                	if ((idx += c) < nextIdx) {
                		c = cs.charAt(idx);
                		break;
                	}
                	break outer;
                default:
                	strs[strsIdx++] = t;
                	if ((idx += c) < nextIdx) {
                		c = cs.charAt(idx);
                		continue outer;
                	}
                	cs = "";
                	nextIdx = cs.length();
                    c = 20;
                    idx = -1;
                }
                i = 53;
                idx++;
                q = cs.substring(idx, Math.min(idx + c, cs.length()));
                w = 0;
            }
        }
        strings = strs;
    } // fields initializer
   

	/**
	 * Default constructor
	 * @param parentMenuBar
	 *            Horizontal MenuBar containing the new menus
	 */
	public TomographyMenu(JMenuBar parentMenuBar) {

		String[] a = TomographyMenu.strings;

		menu = new JMenu(a[5]);
		try {

			// If anything here throws, the remaining item fields stay null and those items never
			// match in actionPerformed.
			parentMenuBar.add(menu);
			// The call order sets the menu order: settings, apply, separator, report.
			settingsItem = createItem(menu, a[9]);
			applyItem = createItem(menu, a[4]);
			menu.addSeparator();
			reportItem = createItem(menu, a[2]);
												
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Helper method that creates a new MenuItem
	 * @param parentMenu
	 *            JMenu the MenuItem will belong too
	 * @param title
	 *            of the MenuItem
	 * @return new MenuItem
	 */
	protected JMenuItem createItem(JMenu parentMenu, String title) {

		try {
			JMenuItem mi = new JMenuItem(title);
			parentMenu.add(mi);
			// Registering this instance routes every created item's clicks to actionPerformed.
			mi.addActionListener(this);
			return mi;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Reached only after a failure, so an item field may hold null.
		return null;
	}

	/**
	 * Calls internal action method's based on ActionEvent source
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			IComponentManager icm = SharedApplicationData.singleton()
					.getComponentManager();

			// Sources are compared by identity with the stored items, so an event from any other
			// component matches no branch and does nothing.
			if (e.getSource() == reportItem) {
				icm.showComponent(TomographyPanel.class.getName(),
						strings[6], strings[3], true);

			} else if (e.getSource() == settingsItem) {
				icm.showComponent(TomographyInfoWindow.class.getName(),
						strings[1], strings[0], true);

			} else if (e.getSource() == applyItem) {
				icm.showComponent(
						TravelTimeFiller.class.getName(),
						strings[8], strings[7], true);
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
