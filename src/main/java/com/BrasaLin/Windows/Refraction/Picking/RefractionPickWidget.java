/*
 * Vertical panel of sort and grouping controls for refraction picking. It holds a primary radio
 * button with primary and secondary header pickers, then a secondary radio button with a grouping
 * picker. Every radio click and every picker change is forwarded as one broadcast with a null
 * parameter, so receivers must read the state through the getters. setHeaderDictionary and
 * setPickPlane pass straight through to all three pickers. sortEnsemble sorts a gather by the
 * chosen headers, and a ParameterBinder ties the controls to a parameter tree through
 * loadParameters and clearParameters.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderPicker;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RefractionPickWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

    /**
     * Maps parameter keys to the controls. It is filled at the end of the constructor and used by
     * loadParameters and clearParameters.
     */
    protected ParameterBinder binder = new ParameterBinder();

    /**
     * Holds the last plane passed to setPickPlane and starts at Shot.
     */
    protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;

    /**
     * Created here and only handed out through getGroupManager; no other code in this class reads
     * it.
     */
    protected EnsembleGroupManager groupManager = new EnsembleGroupManager();

    /**
     * Fires with this widget as sender and a null parameter for every radio click and every picker
     * change.
     */
    protected GenericObjectListener broadcaster = new GenericObjectListener();

    protected JRadioButton primaryButton, secondaryButton;

    protected ButtonGroup buttonGroup = new ButtonGroup();

    protected EnsembleHeaderPicker primaryPicker, secondaryPicker, groupingPicker;

    public EnsembleGroupManager getGroupManager() {
        return groupManager;
    }

    public GenericObjectListener getBroadcaster() { return broadcaster; }

    public RefractionPickWidget() {

        // Labels and keys used below are indices into the strings table, which the static
        // initializer at the end of the class fills.
        super(LinearLayoutWidget.Direction.Vertical, 4, null);

        try {

            primaryButton = new JRadioButton(strings[12]);
            secondaryButton = new JRadioButton(strings[9]);

            primaryButton.addActionListener(this);
            secondaryButton.addActionListener(this);

            buttonGroup.add(primaryButton);
            buttonGroup.add(secondaryButton);

            // Primary starts selected, and the button group lets only one of the two buttons be
            // selected at a time.
            primaryButton.setSelected(true);

            groupingPicker = new EnsembleHeaderPicker(3, strings[7]);

            primaryPicker = new EnsembleHeaderPicker(3, strings[14]);
            // The primary and secondary pickers each get a default for the Shot plane and the
            // Receiver plane. The grouping picker gets no plane defaults.
            primaryPicker.setPlaneDefaults(PickPlaneEnum.Shot, strings[0], strings[1]);
            primaryPicker.setPlaneDefaults(PickPlaneEnum.Receiver, strings[10], strings[1]);

            secondaryPicker = new EnsembleHeaderPicker(3, strings[4]);
            secondaryPicker.setPlaneDefaults(PickPlaneEnum.Shot, strings[11], strings[18]);
            secondaryPicker.setPlaneDefaults(PickPlaneEnum.Receiver, strings[13], strings[18]);

            // All three pickers report to handleGenericObjectListener, which relays the change
            // through broadcaster.
            primaryPicker.getBroadcaster().addListener(this);
            secondaryPicker.getBroadcaster().addListener(this);
            groupingPicker.getBroadcaster().addListener(this);

            addComponent(primaryButton, 0);
            addComponent(primaryPicker, 0);
            addComponent(secondaryPicker, 0);

            // Gaps of 15 separate the primary-sort block from the grouping block, and a stretch
            // follows the last gap.
            createGapLabel(15);

            addComponent(secondaryButton, 0);
            addComponent(groupingPicker, 0);

            createGapLabel(15);

            addStretch(12);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            binder.bindInteger(strings[19], 0);
            // Both radio buttons are bound under the same key.
            binder.bindButton(strings[2], primaryButton);
            binder.bindButton(strings[2], secondaryButton);
            binder.bindHeaderPicker(strings[3], groupingPicker, strings[16], strings[6]);
            binder.bindHeaderPicker(strings[21], primaryPicker, strings[11], strings[1]);
            binder.bindHeaderPicker(strings[15], secondaryPicker, strings[11], strings[18]);

        } catch ( Exception e) {
            // A failure while building is logged, and the constructor still returns a partly built
            // widget. Each method below that has a try block handles errors the same way.
            ExceptionMonitor.add(e);
        }

    }

    public void setPickHeaders(String key, String value) {

        try {

            // Choosing a grouping header also switches to the secondary mode. A programmatic
            // setSelected does not fire actionPerformed, so the button itself sends no broadcast
            // here.
            groupingPicker.setSelection(key, value);

            secondaryButton.setSelected(true);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * getGroupingKey returns the picker's group and getGroupingValue returns its key, matching the
     * key and value pair that setPickHeaders takes.
     */
    public String getGroupingKey() { return groupingPicker.getSelectedGroup(); }

    public String getGroupingValue() { return groupingPicker.getSelectedKey(); }

    public boolean isPrimarySelected() { return primaryButton.isSelected(); }

    public void sortEnsemble(Ensemble ensemble) {

        try {

            // A null ensemble is ignored.
            if ( ensemble == null ) return;

            String primaryValue = primaryPicker.getSelectedKey();

            // An integer sort is chosen when the primary key equals one of three table entries,
            // ignoring case. Any other key gives a double sort.
            boolean sortingInt = primaryValue.equalsIgnoreCase(strings[5]) || primaryValue.equalsIgnoreCase(strings[17]) || primaryValue.equalsIgnoreCase(strings[20]);

            // Only the integer sort also passes the secondary picker's group and key. The double
            // sort uses the primary header alone, and both calls pass 0 as the first argument.
            if ( sortingInt )
                ensemble.sortInt( 0, primaryPicker.getSelectedGroup(), primaryPicker.getSelectedKey(), secondaryPicker.getSelectedGroup(), secondaryPicker.getSelectedKey() );
            else
                ensemble.sortDouble( 0, primaryPicker.getSelectedGroup(), primaryPicker.getSelectedKey() );


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void setHeaderDictionary( EnsembleHeaderDictionary dictionary) {

        try {

            primaryPicker.setDictionary(dictionary);
            secondaryPicker.setDictionary(dictionary);
            groupingPicker.setDictionary(dictionary);

        } catch ( Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void loadParameters(ParameterTree parameters) {

        try {

            // Hands the binder the subtree stored under one table key. A null parameters throws
            // and is logged.
            binder.load( parameters.ParameterTree_get( strings[8]) );

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void clearParameters() {

        try {

            binder.clear();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void setPickPlane(PickPlaneEnum picingPlane) {

        try {

            // The field is stored before the pickers are updated, so it holds the new plane even
            // if a picker throws.
            pickPlane = picingPlane;

            primaryPicker.setPickPlane(picingPlane);
            secondaryPicker.setPickPlane(picingPlane);
            groupingPicker.setPickPlane(picingPlane);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(ActionEvent event) {

        try {

            // Radio clicks only announce that something changed, because the parameter is null.
            broadcaster.broadcast(this, null);

        } catch ( Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void handleGenericObjectListener(Object sender, Object parameter) {
        try {

            // Picker changes are relayed the same way, with this widget as sender rather than the
            // picker.
            broadcaster.broadcast(this, null);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Filled once by the static initializer below; every index used above points into it.
     */
    private static final String[] strings;

    /* Decodes the string table */
    static {
        // Holds 22 entries, enough for the highest index used above, 21.
        String[] decoded = new String[22];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        // Sets the first chunk length. After that, the char that follows each chunk gives the next
        // chunk's length.
        char chunkLength = '\b';
        int position = -1;
        block0: while (true) {
            int key = 36;
            String chunk = source.substring(++position, Math.min(position + chunkLength, source.length()));
            int stage = -1;
            do {
                int mode = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                do {
                    if (charCount <= index) break;
                    char current = chars[index];
                    int step = index % 7;
                    int mask = step != 0 ? (step != 1 ? (step != 2 ? (step != 3 ? (step != 4 ? (step != 5 ? 38 : 83) : 87) : 17) : 114) : 21) : 103;
                    // Each char is XORed with the stage key combined with one of seven masks,
                    // chosen by the char's index modulo 7.
                    chars[index] = (char)(current ^ (key ^ mask));
                    ++index;
                } while (true);
                String value = new String(chars).intern();
                // Stage -1 reads chunks until its source runs out, then switches to a second
                // source with key 122 and chunk length 10. Stage 0 publishes the table and ends
                // the loop once its source runs out.
                switch (mode) {
                    case 0: {
                        decoded[count++] = value;
                        position += chunkLength;
                        if (position < sourceLength) {
                            chunkLength = source.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break block0;
                    }
                    default: {
                        decoded[count++] = value;
                        position += chunkLength;
                        if (position < sourceLength) {
                            chunkLength = source.charAt(position);
                            continue block0;
                        }
                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\n';
                        position = -1;
                        break;
                    }
                }
                key = 122;
                chunk = source.substring(++position, Math.min(position + chunkLength, source.length()));
                stage = 0;
            } while (true);
        }
    }
}
