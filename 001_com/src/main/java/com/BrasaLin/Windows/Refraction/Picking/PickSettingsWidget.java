/*
 * Lays out a vertical settings column: a CheckField built from four labels, then two enlarged blue
 * captions, each followed by an empty PickPanel. Callers read the field's current selection
 * through isFirstMode and isSecondMode. setTrace only stores the trace, and nothing in this class
 * reads it back. All field and caption texts come from a label array that the static initializer
 * fills when the class loads, so it is ready before any constructor runs.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.CheckField;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickSettingsWidget extends LinearLayoutWidget {
    /**
     * Both panels are created before the try block, so these fields are non-null even if building
     * the CheckField or captions throws.
     */
    protected PickPanel topPanel,bottomPanel;
    protected CheckField inputWidget;
    protected EnsembleTrace trace;

    //________________________________________________________________________________________________________________________________________________________Object Methods

    public boolean isFirstMode() {return inputWidget.getSelection() == 1;}
    /**
     * Selection 1 and 2 are the only values that set a mode; any other selection, such as 0, makes
     * both queries false.
     */
    public boolean isSecondMode() {return inputWidget.getSelection() == 2;}

    public void setTrace(EnsembleTrace trace) {
        try {
            // Replaces any earlier trace; null is stored as given.
            this.trace = trace;
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    //________________________________________________________________________________________________________________________________________________________PickSettingsWidget

    protected class PickPanel extends JPanel {}

    public PickSettingsWidget() {
        super(Direction.Vertical,0,null);
        // Created outside the try so later layout failures still leave usable panel objects.
        topPanel = new PickPanel();
        bottomPanel = new PickPanel();
        try {
            // The labels are passed in the order 4, 3, 2, 0, and the selection values tested by
            // the mode queries follow this field's own numbering.
            inputWidget = new CheckField(Direction.Vertical,labels[4],labels[3],labels[2],labels[0]);
            addComponent(inputWidget,0);

            JLabel label = new JLabel(labels[1]);
            Tools_FontChanger.changeSizeOfFont(label,3);
            label.setForeground(Color.blue);
            addComponent(label,0);

            // Panels are added with 10 where the field and captions use 0.
            addComponent(topPanel,10);

            // The variable is reused, but a new JLabel is created, so the first caption stays in
            // the layout.
            label = new JLabel(labels[5]);
            Tools_FontChanger.changeSizeOfFont(label,3);
            label.setForeground(Color.blue);
            addComponent(label,0);

            addComponent(bottomPanel,10);
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    /**
     * Holds six texts, and the constructor uses every index from 0 to 5.
     */
    private static final String[] labels;

    // Decodes the label strings when the class is loaded.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        // Only the first chunk length comes from this literal; each later length is the source
        // character found right after the previous chunk.
        char chunkLength = '!';
        int position = -1;
        // Each pass skips the length character, cuts the next chunkLength characters, XORs them,
        // stores the result and moves to the next length character.
        outer: while (true) {
            int key = 7;
            position++;
            String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;
                while (true) {
                    if (chars.length <= charIndex) {
                        String text = new String(chars).intern();
                        // Stage -1 means the first source is being read and stage 0 the second
                        // one; after the second source runs out, the array is published and the
                        // loops end.
                        switch (stage) {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = ""
                                        .length();
                                chunkLength = '\u0013';
                                position = -1;
                                break;
                        }
                        // Switching to the second source changes the key from 7 to 59 and resets
                        // the position, so chunk reading starts again from its first character.
                        key = 59;
                        position++;
                        chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    // The mask repeats every 7 characters; for example, charIndex 8 gives 8 % 7 =
                    // 1, so the mask is 78, and key 7 XOR 78 gives 73 as the value applied to that
                    // character.
                    switch (charIndex % 7) {
                        case 0:
                            mask = 93;
                            break;
                        case 1:
                            mask = 78;
                            break;
                        case 2:
                            mask = 92;
                            break;
                        case 3:
                            mask = 31;
                            break;
                        case 4:
                            mask = 28;
                            break;
                        case 5:
                            mask = 63;
                            break;
                        default:
                            mask = 45;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
