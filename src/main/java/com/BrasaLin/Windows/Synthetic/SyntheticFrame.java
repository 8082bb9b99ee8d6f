/*
 * Builds the main window: a frame that holds one SyntheticPanel in a BorderLayout. The panel's
 * layout position and the frame's title come from a label table that the static initializer fills
 * once. Any exception during setup goes to ExceptionMonitor instead of propagating, so the frame
 * may appear partly built.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class SyntheticFrame extends JFrame
{
    /**
     * Created in the constructor; it stays null if construction throws before the assignment.
     */
    protected SyntheticPanel panel;
    /**
     * Index 0 is used as the frame title and index 1 as the BorderLayout constraint for the panel.
     */
    private static final String[] labels;

    // Decodes the label table from a sequence of length-prefixed chunks.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '%';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (22 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // The character just after each chunk gives the next chunk's length, and the loop
            // stops once no characters remain.
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            break;
        }
        labels = decoded;
    }

    public SyntheticFrame()
    {
        try {
            panel = new SyntheticPanel();

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panel, SyntheticFrame.labels[1]);

            setSize(1100, 950);
            // Passing null centers the window on the screen.
            setLocationRelativeTo(null);

            setTitle(SyntheticFrame.labels[0]);

            // The value 3 is JFrame.EXIT_ON_CLOSE, so closing this window ends the whole JVM.
            setDefaultCloseOperation(3);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
