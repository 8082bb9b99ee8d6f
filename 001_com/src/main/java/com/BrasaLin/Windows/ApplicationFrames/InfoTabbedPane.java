/*
 * Builds a closeable tabbed pane of information panels: system info, system properties,
 * environment variables, a change-history list and a delay-time panel. The tab titles, and the
 * title, tooltip and help text returned by the getters, are entries of a label table that the
 * static initializer fills once when the class loads. The constructor adds the five tabs in a
 * fixed order, so tab indices follow that order.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Shared.EnvironmentVariablesPanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesPanel;
import com.BrasaLin.Windows.Shared.SystemInfoPanel;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class InfoTabbedPane extends JTabbedPane implements TraceGuard {

    @Override
    public String getTitle() {
        // Title, tooltip and help text are entries 6, 4 and 7 of the label table, so reordering or
        // resizing the table means updating these indices.
        return labels[6];
    }

    @Override
    public String getTooltip() {
        return labels[4];
    }

    @Override
    public String getHelpText() {
        return labels[7];
    }

    @Override
    public boolean isCloseable() {
        return true;
    }

    public InfoTabbedPane() {

        // Any exception while building the tabs is printed and swallowed. If one panel's
        // constructor fails, the tabs added before it stay and the rest are skipped.
        try {

            addTab(labels[1], new SystemInfoPanel());
            addTab(labels[2], new SystemPropertiesPanel());
            addTab(labels[5], new EnvironmentVariablesPanel());

            // The history list shows whatever model the change-log singleton returns. It sits in a
            // scroll pane so a long log can scroll.
            final ChangeLog_Flatirons changeLog = ChangeLog_Flatirons.singleton();
            final DefaultListModel<String> model = changeLog.getListModel();
            final JList<String> historyList = new JList<>();
            historyList.setModel(model);

            final JScrollPane changeHistory = new JScrollPane();
            changeHistory.getViewport().setView(historyList);

            addTab(labels[0], changeHistory);
            addTab(labels[3], new DelayTimePanel());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Assigned once by the static initializer below. The constructor and getters read all eight
     * entries, indices 0 to 7.
     */
    private static final String[] labels;

    // Decodes the encoded label table: each segment is XORed with a per-segment key and a 7-step mask.
    static {
        // Sized for eight strings, and index advances once per segment, so more segments than
        // slots would throw ArrayIndexOutOfBoundsException while the class loads.
        String[] internal = new String[8];
        int index = 0;
        String s = "";
        int limit = "".length();
        // Length of the first segment. Each later segment's length is the char stored just before
        // it.
        char segmentLength = '\n';
        // Starts at -1 so the increment below lands on 0; later increments step past each length
        // char.
        int offset = -1;
        outer:
        while (true) {
            int key = 42;
            offset++;
            String segment = s.substring(offset, Math.min(offset + segmentLength, s.length()));
            int pass = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    // The mask repeats with period seven, so chars 0, 7, 14 and so on share a
                    // mask. Each char is XORed with key ^ mask; for k = 0 with key 42 that factor
                    // is 42 ^ 66 = 104.
                    switch (k % 7) {
                        case 0:
                            mask = 66;
                            break;
                        case 1:
                            mask = 114;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 110;
                            break;
                        case 4:
                            mask = 92;
                            break;
                        case 5:
                            mask = 15;
                            break;
                        default:
                            mask = 64;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                // intern() makes equal labels share one String instance.
                String value = new String(chars).intern();
                // pass is 0 only while reading the second source string, and there, running past
                // its end ends the whole decode.
                if (pass == 0) {
                    internal[index++] = value;
                    if ((offset += segmentLength) < limit) {
                        segmentLength = s.charAt(offset);
                    } else {
                        break outer;
                    }
                } else {
                    // In the first source, a further segment restarts the outer loop with the
                    // first key. Once that source is used up, the state switches to the second
                    // source and its first segment length, and decoding continues in this inner
                    // loop.
                    internal[index++] = value;
                    if ((offset += segmentLength) < limit) {
                        segmentLength = s.charAt(offset);
                        continue outer;
                    }
                    s = "";
                    limit = "".length();
                    segmentLength = ',';
                    offset = -1;
                }
                // The second source uses key 71 for all its segments, and offset++ skips the
                // length char, or moves from -1 to 0 right after the switch.
                key = 71;
                offset++;
                segment = s.substring(offset, Math.min(offset + segmentLength, s.length()));
                pass = 0;
            }
        }

        labels = internal;
    }

}
