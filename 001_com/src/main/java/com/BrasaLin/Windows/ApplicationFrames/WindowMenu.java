/*
 * Builds a Window menu on the given menu bar whose items depend on the window layout read from the
 * shared application data at construction, and routes each item's clicks back to this object.
 * Clicking the persist check box toggles a boolean user preference; layout and layout-option items
 * write integer preferences; close and show items call the component manager held by the shared
 * application data. Item text and preference keys come from a label table filled once by the
 * static initializer. Items the current layout does not create stay null, so comparisons against
 * them in actionPerformed never match a real event source.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class WindowMenu implements ActionListener {

    /**
     * Event sources are matched against these fields by reference in actionPerformed, so each
     * field must hold the exact item that was added to the menu.
     */
    protected JMenu menu;
    protected JMenuItem singleLayoutItem;
    protected JMenuItem multiLayoutItem;
    protected JMenuItem closeAllItem;
    protected JMenuItem closeSelectedItem;
    protected JMenuItem showTabsItem;
    protected JMenuItem closeLeftItem;
    protected JMenuItem closeAllLeftItem;
    protected JMenuItem closeRightItem;
    protected JMenuItem closeAllRightItem;
    protected JMenuItem defaultLayoutItem;
    protected JMenuItem layoutMinusOneItem;
    protected JMenuItem layoutMinusTwoItem;
    protected JCheckBoxMenuItem persistCheckBox;



    public WindowMenu(JMenuBar menuBar) {

        // Created before the try, so the menu and check box exist even if the rest of the setup
        // fails.
        menu = new JMenu(labels[4]);
        persistCheckBox = new JCheckBoxMenuItem(labels[18]);

        try {

            // The layout is read once, and the menu does not rebuild itself if the layout changes
            // later.
            int layout = SharedApplicationData.singleton().windowLayout();

            menuBar.add(menu);

            // Single layout gets close-selected and close-all, multi layout gets the four
            // left/right close items, and the mixed layout gets none of them.
            if(layout == SharedApplicationData.SINGLE_LAYOUT) {
                this.closeSelectedItem = createItem(menu, labels[26]);
                this.closeAllItem = createItem(menu, labels[13]);
                menu.addSeparator();
            }

            if(layout == SharedApplicationData.MULTI_LAYOUT) {
                this.closeLeftItem = createItem(menu, labels[0]);
                this.closeRightItem = createItem(menu, labels[1]);
                this.closeAllLeftItem = createItem(menu, labels[15]);
                this.closeAllRightItem = createItem(menu, labels[19]);
            }

            this.showTabsItem = createItem(menu, labels[6]);
            menu.addSeparator();
            // Each layout offers switches to the others: single offers multi, mixed offers both,
            // and multi offers single.
            if (layout == SharedApplicationData.SINGLE_LAYOUT) {
                this.multiLayoutItem = createItem(menu, labels[20]);
            }

            if (layout == SharedApplicationData.MIXED_LAYOUT) {
                this.singleLayoutItem = createItem(menu, labels[25]);
                this.multiLayoutItem = createItem(menu, labels[11]);
            }

            if (layout == SharedApplicationData.MULTI_LAYOUT) {
                this.singleLayoutItem = createItem(menu, labels[17]);
            }

            // Preference failures are printed here and do not stop the layout-option items below
            // from being added. A failure before menu.add leaves the check box off the menu.
            try {
                Preferences prefs = Preferences.userRoot();

                // Defaults to true when the key is absent.
                boolean persistTabsOnExit = prefs.getBoolean(labels[22], true);

                menu.addSeparator();
                persistCheckBox.addActionListener(this);
                menu.add(persistCheckBox);
                // setState does not fire an ActionEvent, so setting it after adding the listener
                // does not trigger the toggle in actionPerformed.
                persistCheckBox.setState(persistTabsOnExit);

            } catch (Exception e) {
                e.printStackTrace();
            }

            menu.addSeparator();
            // Of these three items, the one matching the current layoutOption (0, -1 or -2) gets
            // alternate text and is marked selected. For example, layoutOption -1 relabels and
            // selects only layoutMinusOneItem; any other value leaves all three unselected with
            // their first text.
            defaultLayoutItem = createItem(menu, labels[9]);
            layoutMinusOneItem = createItem(menu, labels[3]);
            layoutMinusTwoItem = createItem(menu, labels[7]);

            if (SharedApplicationData.singleton().layoutOption == 0) {
                defaultLayoutItem.setText(labels[5]);
            }

            if (SharedApplicationData.singleton().layoutOption == -1) {
                layoutMinusOneItem.setText(labels[8]);
            }

            if (SharedApplicationData.singleton().layoutOption == -2) {
                layoutMinusTwoItem.setText(labels[14]);
            }

            defaultLayoutItem.setSelected(SharedApplicationData.singleton().layoutOption == 0);

            layoutMinusOneItem.setSelected(SharedApplicationData.singleton().layoutOption == -1);

            layoutMinusTwoItem.setSelected(SharedApplicationData.singleton().layoutOption == -2);


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }



    /**
     * On failure the exception is recorded and null is returned, which leaves the caller's field
     * null, so that item never matches an event.
     */
    protected JMenuItem createItem(JMenu menu, String text) {

        try {

            JMenuItem item = new JMenuItem(text);

            menu.add(item);

            item.addActionListener(this);

            return item;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }

    }



    @Override
    public void actionPerformed(ActionEvent e) {

        try {

            // The check box is handled first and returns early, so its click never writes layout
            // preferences or closes anything.
            if (e.getSource() == persistCheckBox) {

                Preferences prefs = Preferences.userRoot();

                // Reads the stored flag (default true), writes its negation and syncs it. The
                // check box is then set from that new value rather than from Swing's own toggle of
                // its state.
                boolean persistTabsOnExit = prefs.getBoolean(labels[21], true);

                prefs.putBoolean(labels[21], !persistTabsOnExit);
                prefs.sync();

                persistCheckBox.setState(!persistTabsOnExit);

                return;

            }

            // Looked up before the preference writes, so this runs even when the click only
            // changes a preference.
            IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

            Preferences prefs = Preferences.userRoot();

            // Layout and layout-option clicks only store preferences here; nothing in this method
            // applies them to open windows.
            if (e.getSource() == singleLayoutItem) {
                prefs.putInt(labels[12], SharedApplicationData.SINGLE_LAYOUT);
            }

            if (e.getSource() == multiLayoutItem) {
                prefs.putInt(labels[10], SharedApplicationData.MULTI_LAYOUT);
            }

            if (e.getSource() == defaultLayoutItem) {
                prefs.putInt(labels[23], 0);
            }

            if (e.getSource() == layoutMinusOneItem) {
                prefs.putInt(labels[24], -1);
            }

            if (e.getSource() == layoutMinusTwoItem) {
                prefs.putInt(labels[24], -2);
            }

            // Sync and flush run on every non-check-box click, including close and show clicks
            // that wrote nothing.
            prefs.sync();
            prefs.flush();

            // At most one component-manager action runs per click, chosen by which item raised the
            // event.
            if (e.getSource() == closeSelectedItem) {
                componentManager.closeSelectedComponent();
            }

            else if (e.getSource() == closeAllItem) {
                componentManager.closeAllComponents();
            }

            else if (e.getSource() == closeLeftItem) {
                componentManager.closeLeftSelectedComponent();
            }

            else if (e.getSource() == closeRightItem) {
                componentManager.closeRightSelectedComponent();
            }

            else if (e.getSource() == closeAllLeftItem) {
                componentManager.closeAllLeftComponents();
            }

            else if (e.getSource() == closeAllRightItem) {
                componentManager.closeAllRightComponents();
            }

            else if (e.getSource() == showTabsItem) {
                // Opens the info tabbed pane through the component manager, named by its class
                // name, with two labels from the table and false as the last argument.
                componentManager.showComponent(InfoTabbedPane.class.getName(), labels[2], labels[16], false);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Assigned once by the static initializer below and indexed directly throughout the class.
     */
    private final static String[] labels;

    // Decodes the encoded label table: each segment is XORed with a per-segment key and a 7-step mask.
    static {
        // Sized for 27 strings, and an extra segment would throw while the class loads.
        String[] internal = new String[27];
        int index = 0;
        String s = "";
        int limit = "".length();
        // Length of the first segment. Each later segment's length is the char just before it.
        char segmentLength = '\u0011';
        int offset = -1;
        outer:
        while (true) {
            int key = 123;
            offset++;
            String segment = s.substring(offset, Math.min(offset + segmentLength, s.length()));
            int pass = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    // Period-seven mask. With key 123, the factor for k = 0 and k = 7 is 123 ^ 30
                    // = 101.
                    switch (k % 7) {
                        case 0:
                            mask = 30;
                            break;
                        case 1:
                            mask = 84;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 23;
                            break;
                        case 4:
                            mask = 64;
                            break;
                        case 5:
                            mask = 85;
                            break;
                        default:
                            mask = 5;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                // Inside the second source, running past its end leaves the outer loop and
                // finishes the table.
                if (pass == 0) {
                    internal[index++] = value;
                    if ((offset += segmentLength) < limit) {
                        segmentLength = s.charAt(offset);
                    } else {
                        break outer;
                    }
                } else {
                    // When the first source runs out, the state switches to the second source and
                    // its first segment length.
                    internal[index++] = value;
                    if ((offset += segmentLength) < limit) {
                        segmentLength = s.charAt(offset);
                        continue outer;
                    }
                    s = "";
                    limit = "".length();
                    segmentLength = '\u001b';
                    offset = -1;
                }
                // Key 85 applies to all segments of the second source.
                key = 85;
                offset++;
                segment = s.substring(offset, Math.min(offset + segmentLength, s.length()));
                pass = 0;
            }
        }

        labels = internal;
    }

}
