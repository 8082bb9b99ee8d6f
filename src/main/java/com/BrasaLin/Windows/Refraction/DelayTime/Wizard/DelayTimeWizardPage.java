package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.function.IntUnaryOperator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPage extends LinearLayoutWidget implements WizardStep, ListSelectionListener, ActionListener {
    protected DelayTimeSettings settings;
    protected JList<String> delayList = new JList<String>();
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    protected LinearLayoutWidget generalPanel;
    protected JTextField offsetField = new JTextField(texts[16]);
    protected JComboBox<String> offsetUsageCombo = new JComboBox();
    protected LinearLayoutWidget secondaryPanel;
    protected JTextField primaryField = new JTextField(texts[2]);
    protected JTextField secondaryField = new JTextField(texts[2]);
    protected JComboBox<String> primaryUsageCombo = new JComboBox();
    protected LinearLayoutWidget frequencyPanel;
    protected JTextField lowFrequencyField = new JTextField(texts[2]);
    protected JTextField highFrequencyField = new JTextField(texts[21]);
    protected LinearLayoutWidget timingPanel;
    protected JTextField delayField = new JTextField(texts[2]);
    protected JComboBox<String> delayUsageCombo = new JComboBox();
    protected ComboStringListWrapper sourceList = new ComboStringListWrapper();
    protected JButton addSourceButton;
    protected ComboStringListWrapper nameList = new ComboStringListWrapper();
    protected LinearLayoutWidget namePanel;
    protected JButton refreshNameButton;
    protected LinearLayoutWidget modePanel;
    protected JComboBox<String> modeCombo = new JComboBox();
    protected boolean suppressSelection = false;
    private static int state;
    private static final String[] texts;

    static {
        setState(0);
        String[] decoded = new String[22];
        int count = decodeChunks(decoded, 0, "", '\u000f', 56, DelayTimeWizardPage::textMask);
        decodeChunks(decoded, count, "", '#', 120, DelayTimeWizardPage::textMask);
        texts = decoded;
    }

    // Each chunk is preceded by its length character; the first length is passed in.
    private static int decodeChunks(String[] target, int index, String data, char firstLength, int key, IntUnaryOperator mask) {
        char length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ mask.applyAsInt(k % 7)));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return index;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    private static int textMask(int position) {
        switch (position) {
            case 0:
                return 15;
            case 1:
                return 40;
            case 2:
                return 70;
            case 3:
                return 71;
            case 4:
                return 33;
            case 5:
                return 101;
            default:
                return 51;
        }
    }

    private static int comboLabelMask(int position) {
        switch (position) {
            case 0:
                return 111;
            case 1:
                return 22;
            case 2:
                return 92;
            case 3:
                return 104;
            case 4:
                return 94;
            case 5:
                return 101;
            default:
                return 80;
        }
    }
    
    public DelayTimeWizardPage(DelayTimeSettings settings) {
        super(LinearLayoutWidget.Direction.Horizontal, 3, null);
        try {
            this.settings = settings;
            this.generalPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.secondaryPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.timingPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.modePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.namePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.frequencyPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.namePanel.addComponent(new JLabel(texts[10]), 0);
            this.namePanel.addComponent(this.nameList, 0);
            this.refreshNameButton = this.namePanel.createButton(texts[15], this, 0);
            this.namePanel.addStretch(100);
            this.nameList.setStringArray(ColumnValidator.allNames());
            this.modeCombo.addItem(texts[9]);
            this.modeCombo.addItem(texts[17]);
            this.modeCombo.setSelectedIndex(0);
            this.modePanel.addComponent(new JLabel(texts[20]), 0);
            this.modePanel.addComponent(this.modeCombo, 0);
            this.modePanel.addStretch(100);
            this.timingPanel.addComponent(new JLabel(texts[7]), 0);
            this.timingPanel.addComponent(this.delayField, 0);
            this.timingPanel.createGapLabel(10);
            this.timingPanel.addComponent(this.delayUsageCombo, 0);
            this.timingPanel.createGapLabel(10);
            this.timingPanel.addComponent(new JLabel(texts[8]), 0);
            this.timingPanel.addComponent(this.sourceList, 0);
            this.addSourceButton = this.timingPanel.createButton(texts[19], this, 0);
            this.timingPanel.addStretch(100);
            ArrayList<String> sourceStringList = ColumnValidator.allNames();
            sourceStringList.add(0, texts[6]);
            this.sourceList.setStringArray(sourceStringList);
            this.setupCombo(this.delayUsageCombo);
            this.frequencyPanel.addComponent(new JLabel(texts[13]), 0);
            this.frequencyPanel.addComponent(this.lowFrequencyField, 0);
            this.frequencyPanel.addComponent(new JLabel(texts[18]), 0);
            this.frequencyPanel.addComponent(this.highFrequencyField, 0);
            this.frequencyPanel.addStretch(100);
            this.secondaryPanel.addComponent(new JLabel(texts[5]), 0);
            this.secondaryPanel.addComponent(this.primaryField, 0);
            this.secondaryPanel.addComponent(new JLabel(texts[4]), 0);
            this.secondaryPanel.addComponent(this.secondaryField, 0);
            this.secondaryPanel.createGapLabel(10);
            this.secondaryPanel.addComponent(this.primaryUsageCombo, 0);
            this.secondaryPanel.addStretch(100);
            this.setupCombo(this.primaryUsageCombo);
            this.generalPanel.addComponent(new JLabel(texts[0]), 0);
            this.generalPanel.addComponent(this.offsetField, 0);
            this.generalPanel.createGapLabel(10);
            this.generalPanel.addComponent(this.offsetUsageCombo, 0);
            this.generalPanel.addStretch(100);
            this.setupCombo(this.offsetUsageCombo);
            this.cardPanel.setLayout(this.cardLayout);
            DefaultListModel<String> delayListModel = new DefaultListModel<String>();
            delayListModel.addElement(settings.generalPage);
            delayListModel.addElement(settings.secondaryPage);
            delayListModel.addElement(settings.timingPage);
            delayListModel.addElement(settings.modePage);
            delayListModel.addElement(settings.namePage);
            delayListModel.addElement(settings.frequencyPage);
            this.cardPanel.add(this.generalPanel, settings.generalPage);
            this.cardPanel.add(this.secondaryPanel, settings.secondaryPage);
            this.cardPanel.add(this.timingPanel, settings.timingPage);
            this.cardPanel.add(this.modePanel, settings.modePage);
            this.cardPanel.add(this.namePanel, settings.namePage);
            this.cardPanel.add(this.frequencyPanel, settings.frequencyPage);
            this.delayList.getSelectionModel().setSelectionMode(0);
            this.delayList.getSelectionModel().addListSelectionListener(this);
            this.delayList.setModel(delayListModel);
            LinearLayoutWidget listPanel = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
            listPanel.addComponent(new JLabel(texts[12]), 0);
            listPanel.addComponent(new JScrollPane(this.delayList), 10);
            this.createGapLabel(30);
            this.addComponent(this.cardPanel, 10);
            this.delayList.setSelectedIndex(0);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            RefractionSession.getInstance();
            if (actionEvent.getSource() == this.addSourceButton) {
                ArrayList<String> sourceStringList = ColumnValidator.allNames();
                sourceStringList.add(0, texts[14]);
                this.sourceList.setStringArray(sourceStringList);
                return;
            }
            if (actionEvent.getSource() != this.refreshNameButton) {
                return;
            }
            this.nameList.setStringArray(ColumnValidator.allNames());
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void reset() {
        try {
            this.settings.polygonInfo = RefractionSession.getInstance().getMutePolygon();
            this.offsetUsageCombo.setVisible(this.settings.polygonInfo.isClosed());
            this.delayUsageCombo.setVisible(this.settings.polygonInfo.isClosed());
            this.primaryUsageCombo.setVisible(this.settings.polygonInfo.isClosed());
            if (!this.settings.polygonInfo.isClosed()) {
                this.offsetUsageCombo.setSelectedIndex(0);
                this.delayUsageCombo.setSelectedIndex(0);
                this.primaryUsageCombo.setSelectedIndex(0);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public GenericObjectListener getListener() {
        return null;
    }
    
    protected void setupCombo(JComboBox<String> combo) {
        try {
            combo.addItem(texts[1]);
            combo.addItem(texts[3]);
            combo.addItem(texts[11]);
            combo.setSelectedIndex(0);
            combo.setVisible(this.settings.polygonInfo.isClosed());
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        try {
            if (this.suppressSelection) {
                return;
            }
            this.settings.currentPage = this.delayList.getSelectedValue();
            this.cardLayout.show(this.cardPanel, this.settings.currentPage);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected PolygonUsage getUsage(JComboBox<String> combo) {
        try {
            if (combo.getSelectedIndex() == 1) {
                return PolygonUsage.Inside;
            }
            if (combo.getSelectedIndex() == 2) {
                return PolygonUsage.Outside;
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return PolygonUsage.NotUsed;
    }
    
    @Override
    public boolean isComplete() {
        return true;
    }
    
    @Override
    public void applySettings() {
        try {
            this.settings.selectedName = this.nameList.getSelectedString();
            this.settings.useFirstMode = this.modeCombo.getSelectedIndex() == 0;
            this.settings.delay = Tools_Widget.extractDouble(this.delayField, 1000.0, 1.0, 1.0E7);
            this.settings.delayUsage = this.getUsage(this.delayUsageCombo);
            this.settings.useSource = this.sourceList.getSelectedIndex() >= 1;
            this.settings.sourceName = this.sourceList.getSelectedString();
            this.settings.primaryValue = Tools_Widget.extractDouble(this.primaryField, 0.0, -1.0E20, 1.0E20);
            this.settings.secondaryValue = Tools_Widget.extractDouble(this.secondaryField, 0.0, -1.0E20, 1.0E20);
            this.settings.primaryUsage = this.getUsage(this.primaryUsageCombo);
            this.settings.offset = Tools_Widget.extractDouble(this.offsetField, 0.0, -1.0E20, 1.0E20);
            this.settings.offsetUsage = this.getUsage(this.offsetUsageCombo);
            this.settings.lowFrequency = Tools_Widget.extractDouble(this.lowFrequencyField, 1000.0, 100.0, 20000.0);
            this.settings.highFrequency = Tools_Widget.extractDouble(this.highFrequencyField, 1000.0, 100.0, 20000.0);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void refresh() {
        int currentState = getState();
        try {
            boolean hasSecondary = this.settings.secondaryEnabled && this.settings.secondaryType == 0;
            this.suppressSelection = true;
            int oldSelection = this.delayList.getSelectedIndex();
            DefaultListModel<String> delayListModel = new DefaultListModel<String>();
            delayListModel.addElement(this.settings.generalPage);
            delayListModel.addElement(this.settings.secondaryPage);
            delayListModel.addElement(this.settings.timingPage);
            delayListModel.addElement(this.settings.modePage);
            delayListModel.addElement(this.settings.namePage);
            if (hasSecondary) {
                delayListModel.addElement(this.settings.frequencyPage);
            }
            // the sixth page keeps its selection only while the state counter is zero
            if (!hasSecondary || currentState != 0) {
                oldSelection = Math.min(oldSelection, 4);
            }
            this.delayList.setModel(delayListModel);
            this.delayList.setSelectedIndex(oldSelection);
            this.settings.currentPage = this.delayList.getSelectedValue();
            this.cardLayout.show(this.cardPanel, this.settings.currentPage);
            this.suppressSelection = false;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        this.suppressSelection = false;
        if (RefractionSession.getFlags() != null) {
            currentState++;
            setState(currentState);
        }
    }

    public static void setState(int value) {
        state = value;
    }

    public static int getState() {
        return state;
    }

    public static int getBaseOffset() {
        if (getState() == 0) {
            return 28;
        }
        return 0;
    }
    
    protected class UsageComboBox extends JComboBox<String>
    {
        private static final String[] labels;
        
        static {
            String[] decoded = new String[3];
            decodeChunks(decoded, 0, "", '\u0012', 15, DelayTimeWizardPage::comboLabelMask);
            labels = decoded;
        }
        
        public UsageComboBox() {
            super();
            final int baseOffset = DelayTimeWizardPage.getBaseOffset();
            this.addItem(UsageComboBox.labels[0]);
            this.addItem(UsageComboBox.labels[2]);
            this.addItem(UsageComboBox.labels[1]);
            if (baseOffset == 0) {
                RefractionSession.setFlags(new int[5]);
            }
        }
        
        public PolygonUsage getUsage() {
            return PolygonUsage.values()[this.getSelectedIndex()];
        }
    }
}
