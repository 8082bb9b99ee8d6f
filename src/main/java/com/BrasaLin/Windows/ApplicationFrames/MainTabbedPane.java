/*
 * Builds a tab panel with five tabs (a settings tab, a system-properties panel, an
 * environment-variables panel, a scrolling change-log list and a delay-time tab) and supplies its
 * title, description and help key through ApplicationFrame. Every tab title and returned text is
 * read at a fixed index of a static table. That table is decoded once, during class
 * initialisation, by XOR-ing length-prefixed segments of two encoded blocks.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeTab;
import com.BrasaLin.Windows.Shared.EnvironmentVariablesPanel;
import com.BrasaLin.Windows.Shared.SettingsTab;
import com.BrasaLin.Windows.Shared.SystemPropertiesPanel;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/** Tabbed pane shown from the window menu */
public class MainTabbedPane extends JTabbedPane implements ApplicationFrame
{
    /**
     * Filled once during class initialisation; the getters and the constructor index into it, so
     * slots 0 to 7 must all be set.
     */
    private static final String[] labels = decodeLabels();

    /** Decodes the tab titles and texts from their two encoded blocks */
    private static String[] decodeLabels()
    {
        // Both blocks write into this one array, the second starting where the first stopped, so
        // together they must yield at most eight segments or the store throws
        // ArrayIndexOutOfBoundsException.
        String[] result = new String[8];
        int count = decodeBlock("", '\u0016', 90, result, 0);
        decodeBlock("", '\u0016', 56, result, count);
        return result;
    }

    /**
     * Splits source into segments, XOR-decodes each into target starting at slot count, and
     * returns the next free slot. The first segment's length is firstLength, and after each
     * segment the next char of source holds the following length; for example, firstLength 22
     * takes chars 0 to 21, char 22 is read as the next length and decoding resumes at 23.
     */
    private static int decodeBlock(String source, int firstLength, int mask, String[] target, int count)
    {
        int length = firstLength;
        int start = 0;
        while (true)
        {
            // Math.min clamps the last segment when its stated length runs past the end of source.
            char[] chars = source.substring(start, Math.min(start + length, source.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                // The key depends on the position within the segment, restarting at zero for each
                // segment and cycling every seven chars through keyAt.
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
     * Positions 0 to 5 have their own values; position 6, the only other result index % 7 can
     * give, reaches default.
     */
    private static int keyAt(int position)
    {
        switch (position)
        {
            case 0:
                return 59;
            case 1:
                return 39;
            case 2:
                return 95;
            case 3:
                return 98;
            case 4:
                return 68;
            case 5:
                return 6;
            default:
                return 76;
        }
    }

@Override
    public String getTitle()
    {
        return(labels[4]);
    }

@Override
    public String getDescription() {
        return(labels[1]);
    }

    @Override
    public String getHelpKey() {
        return(labels[3]);
    }

@Override
    public boolean isFrameEnabled()
    {
        return(true);
    }

public MainTabbedPane()
	{
	// A failure while building any tab stops the remaining ones; tabs added before it stay, and
	// the error is only printed.
	try
    {
		String[] items = MainTabbedPane.labels;
        addTab(items[6], new SettingsTab());
        addTab(items[0], new SystemPropertiesPanel());
	    addTab(items[5], new EnvironmentVariablesPanel());
        ChangeLog_Flatirons changeLog = ChangeLog_Flatirons.singleton();
        DefaultListModel<String> listModel = changeLog.getListModel();
        JList<String > changeLogList = new JList<>();
        // The list shows the change-log singleton's own model, so entries added to that model
        // later also appear here.
        changeLogList.setModel(listModel);
        JScrollPane listScrollPane = new JScrollPane();
        listScrollPane.getViewport().setView(changeLogList);
        addTab(items[7], listScrollPane);
        addTab(items[2], new DelayTimeTab());
    }
	catch(Exception e)
        {e.printStackTrace();}
	}


}
