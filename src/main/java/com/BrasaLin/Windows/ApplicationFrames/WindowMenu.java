/*
 * Builds a window menu whose entries depend on the layout mode held in the shared application
 * data, and handles clicks on those entries. Clicks on layout entries store an int preference that
 * is then synced and flushed. Close entries call the component manager, and the show entry asks
 * the manager to open a MainTabbedPane. Menu texts and preference keys come from a static table
 * decoded once at class load by XOR-ing length-prefixed encoded segments. Items not built for the
 * current layout stay null and so never match an event source.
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

/** Window menu for the menu bar */
public class WindowMenu implements ActionListener
{
    /**
     * Each item field stays null unless the constructor built it for the current layout;
     * actionPerformed identifies clicks by comparing the event source with these references.
     */
    protected JMenu menu;
    protected JMenuItem windowLayoutItem;
    protected JMenuItem tabLayoutItem;
    protected JMenuItem closeAllItem;
    protected JMenuItem closeSelectedItem;
    protected JMenuItem showComponentItem;
    protected JMenuItem closeLeftItem;
    protected JMenuItem closeAllLeftItem;
    protected JMenuItem closeRightItem;
    protected JMenuItem closeAllRightItem;
    protected JMenuItem noLayoutItem;
    protected JMenuItem layoutItemMinusOne;
    protected JMenuItem layoutItemMinusTwo;
    protected JCheckBoxMenuItem rememberCheckBox;

    private static final String[] labels = decodeLabels();

    /** Decodes the menu texts and preference keys from their two encoded blocks */
    private static String[] decodeLabels()
    {
        // The two blocks fill one array in sequence, so together they must give at most 27
        // segments.
        String[] result = new String[27];
        int count = decodeBlock("", '\u001e', 25, result, 0);
        decodeBlock("", '\f', 30, result, count);
        return result;
    }

    /**
     * Segment lengths are firstLength for the first segment and then the char just before each
     * following segment. Each char is XOR-ed with mask and a key that cycles every seven
     * positions, and the returned value is the next free slot.
     */
    private static int decodeBlock(String source, int firstLength, int mask, String[] target, int count)
    {
        int length = firstLength;
        int start = 0;
        while (true)
        {
            char[] chars = source.substring(start, Math.min(start + length, source.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                chars[index] = (char) (chars[index] ^ (mask ^ keyAt(index % 7)));
            }
            target[count++] = new String(chars).intern();
            start += length;
            if (start >= source.length())
                return count;
            // each following segment is prefixed by its length
            length = source.charAt(start);
            start++;
        }
    }

    /**
     * Position 6 is the only value that reaches default, since the caller passes index % 7.
     */
    private static int keyAt(int position)
    {
        switch (position)
        {
            case 0:
                return 57;
            case 1:
                return 25;
            case 2:
                return 87;
            case 3:
                return 121;
            case 4:
                return 106;
            case 5:
                return 21;
            default:
                return 96;
        }
    }

public WindowMenu(JMenuBar menuBar)
	{
    String[] items = labels;
    menu = new JMenu(items[9]);
    // The menu and check box are created before the try so they exist even if reading the layout
    // fails.
    rememberCheckBox = new JCheckBoxMenuItem(items[4]);
    try
    {
        // The layout selects the entries built. defaultLayout gets close-selected, close-all and a
        // tab-layout entry; layoutFlow gets four left/right close entries and a window-layout
        // entry; layoutBorder gets window- and tab-layout entries. Any other value gets only the
        // shared entries.
        int layout = SharedApplicationData.singleton().windowLayout();
        menuBar.add(menu);

        if (layout == SharedApplicationData.defaultLayout)
        {
            closeSelectedItem = createMenuItem(menu, items[11]);
            closeAllItem = createMenuItem(menu, items[23]);
            menu.addSeparator();
        }

        if (layout == SharedApplicationData.layoutFlow)
        {
            closeLeftItem = createMenuItem(menu, labels[21]);
            closeRightItem = createMenuItem(menu, labels[14]);
            closeAllLeftItem = createMenuItem(menu, labels[18]);
            closeAllRightItem = createMenuItem(menu, labels[19]);
        }

        showComponentItem = createMenuItem(menu, items[8]);
        menu.addSeparator();

        if (layout == SharedApplicationData.defaultLayout)
        {
            tabLayoutItem = createMenuItem(menu, items[20]);
        }

        if (layout == SharedApplicationData.layoutBorder) {
            windowLayoutItem = createMenuItem(menu, items[12]);
            tabLayoutItem = createMenuItem(menu, items[13]);
        }

        if (layout == SharedApplicationData.layoutFlow) {
            windowLayoutItem = createMenuItem(menu, items[22]);
        }

        // A preference failure is caught here so the entries below are still built.
        try {
            Preferences p = Preferences.userRoot();
            boolean remember = p.getBoolean(items[26], true);
            menu.addSeparator();
            rememberCheckBox.addActionListener(this);
            menu.add(rememberCheckBox);
            // Setting the state fires no action event, so registering the listener first does not
            // toggle the stored value.
            rememberCheckBox.setState(remember);
        } catch (Exception e) {
            e.printStackTrace();
        }

        menu.addSeparator();
        noLayoutItem = createMenuItem(menu, items[0]);
        layoutItemMinusOne = createMenuItem(menu, items[3]);
        layoutItemMinusTwo = createMenuItem(menu, items[6]);

        // The entry matching the stored preferenceValue (0, -1 or -2) gets an alternate text and
        // is marked selected; at most one can match.
        if (SharedApplicationData.singleton().preferenceValue == 0)
        {
            noLayoutItem.setText(items[7]);
        }
        if (SharedApplicationData.singleton().preferenceValue == -1) {
            layoutItemMinusOne.setText(items[2]);
        }
        if (SharedApplicationData.singleton().preferenceValue == -2) {
            layoutItemMinusTwo.setText(items[1]);
        }

        noLayoutItem.setSelected(SharedApplicationData.singleton().preferenceValue == 0);
        layoutItemMinusOne.setSelected(SharedApplicationData.singleton().preferenceValue == -1);
        layoutItemMinusTwo.setSelected(SharedApplicationData.singleton().preferenceValue == -2);
		}
    catch(Exception e)
        {
        ExceptionMonitor.add(e);
        }
	}


/**
 * Adds a new item under parent with this object as listener; on failure it logs the exception and
 * returns null, leaving the caller's field null.
 */
protected JMenuItem createMenuItem(JMenu parent, String text)
	{
    try
    {
	    JMenuItem result = new JMenuItem(text);
	    parent.add(result);
	    result.addActionListener(this);
	    return result;
    }
    catch(Exception e)
        {
        ExceptionMonitor.add(e);
        return null;
        }
	}


@Override
public void actionPerformed(ActionEvent e)
	{
    try
    {
        // Flips the value stored under its key rather than reading the check box's own state, then
        // mirrors the new value onto the check box.
        if (e.getSource() == rememberCheckBox) {
            Preferences p = Preferences.userRoot();
            String[] items = labels;
            boolean isReplace = p.getBoolean(items[10], true);
            p.putBoolean(items[10], !isReplace);
            p.sync();
            rememberCheckBox.setState(!isReplace);
            return;
        }

	    IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
        Preferences p = Preferences.userRoot();

        // Each layout entry writes one int; the minus-one and minus-two entries share a key, so
        // only the last one chosen is kept.
        if (e.getSource() == windowLayoutItem)
            p.putInt(labels[25], SharedApplicationData.defaultLayout);
        if (e.getSource() == tabLayoutItem)
            p.putInt(labels[17], SharedApplicationData.layoutFlow);
        if (e.getSource() == noLayoutItem)
            p.putInt(labels[24], 0);
        if (e.getSource() == layoutItemMinusOne)
            p.putInt(labels[15], -1);
        if (e.getSource() == layoutItemMinusTwo)
            p.putInt(labels[15], -2);

        // Runs for every event except the check box, including close and show clicks, which store
        // nothing.
        p.sync();
        p.flush();

        // Close-selected and close-all return at once; the left/right close branches fall through
        // to the remaining checks, none of which can match the same source.
        if (e.getSource() == closeSelectedItem)
            {
            manager.closeSelectedComponent();
            return;
            }

	    if(e.getSource() == closeAllItem)
            {
            manager.closeAllComponents();
            return;
            }

        if(e.getSource() == closeLeftItem)
            {
            manager.closeLeftSelectedComponent();
            }

        if(e.getSource() == closeRightItem)
            {
            manager.closeRightSelectedComponent();
            }

        if(e.getSource() == closeAllLeftItem)
            {
            manager.closeAllLeftComponents();
            }

        if(e.getSource() == closeAllRightItem)
            {
            manager.closeAllRightComponents();
            }

	    if(e.getSource() == showComponentItem)
            {
            // The class name of MainTabbedPane identifies the component to show; the final
            // argument passed is false.
            String title = MainTabbedPane.class.getName();
            String[] items = labels;
            manager.showComponent(title, items[16], items[5], false);
            return;
            }
        }
    catch(Exception exception)
        {
        ExceptionMonitor.add(exception);
        }

	}

}
