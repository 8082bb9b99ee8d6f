package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;

public class SyntheticMainFrame extends JFrame {
    public SyntheticMainFrame() {
        try {
            panel = new SyntheticControlPanel();
            getContentPane().setLayout(new BorderLayout());
            Container contentPane = getContentPane();
            contentPane.add(panel, labels[0]);
            setSize(1100, 950);
            setLocationRelativeTo(null);
            setTitle(labels[1]);
            setDefaultCloseOperation(EXIT_ON_CLOSE);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected SyntheticControlPanel panel;

    private static final String[] labels;

    // Decodes the string table used for the layout constraint and the title.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0006';
        int index = -1;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, Math.min(index + chunkLength, encoded.length())).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (42 ^ mask));
            }
            String value = new String(chars).intern();
            decoded[count++] = value;
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            labels = decoded;
            break;
        }
    }
}
