package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderPicker;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleGroupingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

    protected ParameterBinder binder = new ParameterBinder();

    protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;

    protected String groupKey, groupValue;

    protected EnsembleHeaderDictionary headerDictionary = new EnsembleHeaderDictionary();

    protected Ensemble ensemble = null;

    protected EnsembleGroupManager groupManager = new EnsembleGroupManager();

    protected boolean enabled = true;

    protected GenericObjectListener broadcaster = new GenericObjectListener();

    protected JRadioButton noGroupButton, headerButton, countButton;

    protected ButtonGroup buttonGroup;

    protected EnsembleHeaderPicker headerPicker;

    protected JTextField countField;

    protected boolean updating;

    public EnsembleGroupManager getGroupManager() { return groupManager; }

    public GenericObjectListener getBroadcaster() { return broadcaster; }

    public EnsembleGroupingWidget() {

        super(LinearLayoutWidget.Direction.Vertical, 4, null);

        noGroupButton = new JRadioButton(strings[13]);
        headerButton = new JRadioButton(strings[8]);
        countButton = new JRadioButton(strings[14]);
        buttonGroup = new ButtonGroup();
        countField = new JTextField(strings[9]);
        updating = false;

        try {

            noGroupButton.addActionListener(this);
            headerButton.addActionListener(this);
            countButton.addActionListener(this);
            countField.addActionListener(this);

            headerPicker = new EnsembleHeaderPicker(0, strings[5]);
            headerPicker.getBroadcaster().addListener(this);
            headerPicker.setPlaneDefaults(PickPlaneEnum.Shot, strings[6], strings[10]);
            headerPicker.setPlaneDefaults(PickPlaneEnum.Receiver, strings[16], strings[4]);
            headerPicker.setPlaneDefaults(PickPlaneEnum.Bin, strings[1], strings[4]);

            buttonGroup.add(noGroupButton);
            buttonGroup.add(headerButton);
            buttonGroup.add(countButton);

            addComponent(noGroupButton, 0);
            createGapLabel(12);
            addComponent(headerButton, 0);
            addComponent(headerPicker, 0);
            createGapLabel(12);
            addComponent(countButton, 0);

            GridLayoutWidget grid = createGridLayoutWidget(3, 0);
            grid.addSimple( 0, new JLabel(strings[7]), countField);

            createGapLabel(12);
            addStretch(10);

            /* Defaults - group by header */
            headerButton.setSelected(true);
            headerPicker.setEnabled(true);
            countField.setEnabled(false);

            Tools_FontChanger.changeSizeOfFont( this, -2, null, true );

            binder.bindTextField( strings[12], countField, strings[11]);
            binder.bindInteger( strings[15], 1);
            binder.bindButton(strings[2], noGroupButton);
            binder.bindButton (strings[2], headerButton);
            binder.bindButton(strings[2], countButton);
            binder.bindHeaderPicker(strings[3], headerPicker, strings[1], strings[4]);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void selectNoGrouping() {

        try {

            noGroupButton.setSelected(true);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean isNoGroupingSelected() {

        return noGroupButton.isSelected();
    }

    public void setEnsemble(Ensemble useEnsemble) {

        try {

            if ( useEnsemble == null ) return;

            ensemble = useEnsemble;

            headerPicker.setDictionary(ensemble.dictionary());

            applyGrouping();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    public void loadParameters(ParameterTree tree) {

        try {

            binder.load(  tree.ParameterTree_get( strings[0] ) );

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

    public void setPickPlane(PickPlaneEnum plane) {

        try {

            pickPlane = plane;

            headerPicker.setPickPlane(pickPlane);

        } catch ( Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void applyGrouping() {

        try {

            groupManager.setParentEnsemble(ensemble);

            if ( noGroupButton.isSelected() ) {
                groupManager.prepareNoGrouping();
                return;
            }

            if ( countButton.isSelected() ) {

                int master = Tools_Widget.extractInteger(countField, 100, 10, 1000);
                groupManager.prepareGroupsBasedOnCount(master);
                return;
            }

            String key = headerPicker.getSelectedGroup();
            String value = headerPicker.getSelectedKey();

            groupManager.prepareGroupsBasedOnInteger(key, value);

        } catch ( Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void selectNoGroupingSilently() {

        try {

            updating = true;

            noGroupButton.setSelected(true);

            updating = false;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        updating = false;
    }

    public void selectHeaderSilently() {

        try {

            updating = true;

            headerButton.setSelected(true);

            updating = false;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        updating = false;
    }

    public void actionPerformed(ActionEvent event) {

        try {

            headerPicker.setEnabled( headerButton.isSelected() );
            countField.setEnabled( countButton.isSelected() );

            applyGrouping();

            broadcaster.broadcast(this, null);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object sender, Object parameter) {

        try {

            if ( sender == headerPicker ) {

                applyGrouping();

                broadcaster.broadcast(this, null);

                return;

            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    private static final String[] strings;

    /* Decodes the string table */
    static {
        String[] decoded = new String[17];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\f';
        int position = -1;
        block0: while (true) {
            int key = 8;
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
                    int mask = step != 0 ? (step != 1 ? (step != 2 ? (step != 3 ? (step != 4 ? (step != 5 ? 42 : 51) : 11) : 1) : 90) : 34) : 28;
                    chars[index] = (char)(current ^ (key ^ mask));
                    ++index;
                } while (true);
                String value = new String(chars).intern();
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
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                    }
                }
                key = 56;
                chunk = source.substring(++position, Math.min(position + chunkLength, source.length()));
                stage = 0;
            } while (true);
        }
    }
}
