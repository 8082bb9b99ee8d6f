package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.FWI.FWI;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographySection;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MultiSeriesPlot;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RangeEventHandler;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyWindow;
import com.BrasaLin.Windows.Shared.CommandBar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Panel for browsing FWI models and writing their values to the shot and receiver tables.
 */
public class FWIPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener,
        Messenger.Listener, CommandBar.CommandListener, ApplicationFrame {

    @Override
    public boolean isFrameEnabled() {
        return true;
    }

    /**
     * Basemap panel showing a selected grid of the current FWI model.
     */
    protected class ParameterPanel extends LinearLayoutWidget implements ActionListener, ItemListener {

        public JComboBox<String> sourceTypeCombo;
        public JComboBox<String> valueCombo;
        public JTextField valueField;
        public JCheckBox showShotsCheck;
        public JCheckBox showReceiversCheck;
        public JButton applyButton;
        public MapPanel basemap;
        public boolean suppressEvents;
        private static final String[] texts;

        static {
            String[] decoded = new String[11];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = '\u000e';
            int position = -1;
            int key = 118;
            boolean lastPart = false;
            while (true) {
                position++;
                char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int salt;
                    switch (i % 7) {
                        case 0:
                            salt = 100;
                            break;
                        case 1:
                            salt = 32;
                            break;
                        case 2:
                            salt = 54;
                            break;
                        case 3:
                            salt = 15;
                            break;
                        case 4:
                            salt = 74;
                            break;
                        case 5:
                            salt = 82;
                            break;
                        default:
                            salt = 3;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ salt));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position < packedLength) {
                    chunkLength = packed.charAt(position);
                } else if (lastPart) {
                    break;
                } else {
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u000b';
                    position = -1;
                    key = 40;
                    lastPart = true;
                }
            }
            texts = decoded;
        }

        public ParameterPanel(boolean isShots) {
            super(Direction.Vertical, 0, null);
            sourceTypeCombo = new JComboBox<>();
            valueCombo = new JComboBox<>();
            valueField = new JTextField("");
            showShotsCheck = new JCheckBox(texts[10]);
            showReceiversCheck = new JCheckBox(texts[0]);
            suppressEvents = false;

            try {
                LinearLayoutWidget top = createHorizontal(0, null, 0);
                top.addComponent(sourceTypeCombo, 0);
                top.addComponent(new JLabel(texts[3]), 0);
                top.addComponent(valueCombo, 2);
                top.addComponent(new JLabel(texts[4]), 0);
                top.addComponent(valueField, 2);
                sourceTypeCombo.addItem(texts[8]);
                sourceTypeCombo.addItem(texts[7]);
                sourceTypeCombo.addItem(texts[1]);
                sourceTypeCombo.addItem(texts[6]);
                sourceTypeCombo.setSelectedIndex(0);
                sourceTypeCombo.addItemListener(this);
                valueCombo.addItemListener(this);
                valueField.addActionListener(this);
                valueField.setEnabled(sourceTypeCombo.getSelectedIndex() == 3);
                valueCombo.setEnabled(sourceTypeCombo.getSelectedIndex() == 1 || sourceTypeCombo.getSelectedIndex() == 2);

                LinearLayoutWidget bottom = createHorizontal(0, null, 0);
                bottom.addComponent(showReceiversCheck, 0);
                showReceiversCheck.addActionListener(this);
                bottom.addComponent(showShotsCheck, 0);
                showShotsCheck.addActionListener(this);
                applyButton = bottom.createButton(texts[9], this, 0);
                bottom.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(top, -2, null, true);
                Tools_FontChanger.changeSizeOfFont(bottom, -2, null, true);

                basemap = new MapPanel(true);
                basemap.setAxesVisible(true, true);
                basemap.setAxesVisible(true, true);
                addComponent(basemap, 10);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        public void refreshValues() {
            try {
                FWI f = RefractionSession.getInstance().fwi();
                valueCombo.removeAllItems();
                if (f == null) return;
                for (int i = 0; i < f.countZ(); i++) {
                    double d = f.originZ() + (double) i * f.verticalSpacing();
                    valueCombo.addItem(Double.toString(d));
                }
                valueCombo.setSelectedIndex(0);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        public void applySelection() {
            try {
                FWI f = RefractionSession.getInstance().fwi();
                MapCanvas pc = basemap.getCanvas();
                pc.clearLayers();
                if (f == null) {
                    pc.refresh();
                    return;
                }
                Field2D grid = null;
                if (sourceTypeCombo.getSelectedIndex() == 0) {
                    grid = f.mapGrid();
                }
                if (sourceTypeCombo.getSelectedIndex() == 1) {
                    int index = valueCombo.getSelectedIndex();
                    grid = f.levelGrid(index);
                }
                if (sourceTypeCombo.getSelectedIndex() == 2) {
                    int index = valueCombo.getSelectedIndex();
                    grid = f.alternateLevelGrid(index);
                }
                if (sourceTypeCombo.getSelectedIndex() == 3) {
                    float val = (float) Tools_Widget.extractDouble(valueField, 0.0, 0.0, 100000.0);
                    grid = f.gridAtDepth(val);
                }
                if (grid != null) {
                    grid.visible = true;
                    pc.addLayer(grid, 0);
                }
                if (showShotsCheck.isSelected()) {
                    try {
                        pc.addLayer(ColumnValidator.createLayer(texts[5]), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (showReceiversCheck.isSelected()) {
                    try {
                        pc.addLayer(ColumnValidator.createLayer(texts[2]), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pc.getView().setMode(PlotView.PlotViewMode.Basemap);
                pc.refresh();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            try {
                if (suppressEvents) return;
                valueField.setEnabled(sourceTypeCombo.getSelectedIndex() == 3);
                valueCombo.setEnabled(sourceTypeCombo.getSelectedIndex() == 1 || sourceTypeCombo.getSelectedIndex() == 2);
                if (e.getSource() == sourceTypeCombo) {
                    applySelection();
                }
                if (e.getSource() == valueCombo) {
                    applySelection();
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                applySelection();
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
    }

    protected ParameterPanel sourcePanel = new ParameterPanel(true);
    protected ParameterPanel receiverPanel = new ParameterPanel(false);
    protected MultiSeriesPlot plotPanel;
    protected RangeEventHandler pickHandler = new RangeEventHandler();
    protected JButton runButton;
    protected ComboStringListWrapper fileList = new ComboStringListWrapper();
    protected boolean loading = true;
    protected JLabel spacingXLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel spacingYLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel countXLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel countYLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel countZLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel sizeLabel = new JLabel("", JLabel.RIGHT);

    protected JTextField shotFileField;
    protected JTextField receiverFileField;
    protected JTextField offsetField;
    protected JTextField timeField;
    protected JButton addButton;
    protected JTextField thresholdField;
    protected JButton applyThresholdButton;
    protected ComboStringListWrapper columnCombo;
    protected JTextField minValueField;
    protected JTextField maxValueField;
    protected JCheckBox useColumnCheck;
    protected DefaultListModel<String> pickModel;
    protected JList<String> pickList;
    protected JButton pickAddButton;
    protected JTextField delayField;
    protected JButton exportButton;
    protected JCheckBox exportCheck;
    protected JButton saveButton;
    protected ButtonGroup modeGroup;
    protected JRadioButton fixedVelocityRadio;
    protected JRadioButton gradientRadio;
    protected JLabel statusLabel;
    protected JTextField outputNameField;
    protected JTextField velocityField;
    protected JTextField gradientField;
    protected JTextField depthField;
    protected JTextField maxDepthField;
    protected JCheckBox writeLogCheck;
    protected JCheckBox smoothCheck;
    protected JTextField smoothField;
    protected JCheckBox weightCheck;
    protected JTextField weightField;
    protected TomographyWindow tomography;
    protected String outputName;

    /**
     * Creates the FWI panel.
     */
    public FWIPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        this.shotFileField = new JTextField(strings[0]);
        this.receiverFileField = new JTextField(strings[57]);
        this.offsetField = new JTextField(strings[78]);
        this.timeField = new JTextField(strings[4]);
        this.thresholdField = new JTextField("");
        this.minValueField = new JTextField(strings[18]);
        this.maxValueField = new JTextField(strings[64]);
        this.useColumnCheck = new JCheckBox(strings[65]);
        this.pickModel = new DefaultListModel<>();
        this.pickList = new JList<>();
        this.delayField = new JTextField(strings[24]);
        this.exportCheck = new JCheckBox(strings[66]);
        this.modeGroup = new ButtonGroup();
        this.fixedVelocityRadio = new JRadioButton(strings[10]);
        this.gradientRadio = new JRadioButton(strings[25]);
        this.statusLabel = new JLabel(" ");
        this.outputNameField = new JTextField(strings[13]);
        this.velocityField = new JTextField(strings[1]);
        this.gradientField = new JTextField(strings[83]);
        this.depthField = new JTextField(strings[14]);
        this.maxDepthField = new JTextField(strings[87]);
        this.writeLogCheck = new JCheckBox(strings[36]);
        this.smoothCheck = new JCheckBox(strings[21]);
        this.smoothField = new JTextField("");
        this.weightCheck = new JCheckBox(strings[42]);
        this.weightField = new JTextField(strings[84]);

        try {
            setLeftComponent(createLeftPanel());
            setRightComponent(createRightPanel());
            Messenger.singleton().addListener(this);
            reloadFileList();
            loadSelectedFile();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds the column selection combo.
     */
    protected ComboStringListWrapper createColumnCombo() {
        try {
            ComboStringListWrapper combo = new ComboStringListWrapper(strings[31]);
            ITraceTable tables = RefractionSession.getInstance().getProject().traceTable();
            ArrayList<String> list = tables.columns(strings[30]);
            combo.setStringArray(list);
            combo.listener().addListener(this);
            return combo;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }

    }

    /**
     * Builds the right side plots and receivers tab.
     */
    protected JComponent createRightPanel() {
        try {
            JTabbedPane top = new JTabbedPane();
            top.addTab(strings[77], receiverPanel);
            plotPanel = new MultiSeriesPlot(2);
            top.addTab(strings[19], plotPanel);
            return top;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Builds the left side tabs for files, parameters, and export.
     */
    protected JComponent createLeftPanel() {
        try {
            JTabbedPane top = new JTabbedPane();
            top.addTab(strings[59], createFileListPanel());
            top.addTab(strings[48], createRunPanel());
            top.addTab(strings[15], createParametersPanel());
            top.addTab(strings[69], createExportPanel());
            top.addTab(strings[33], createPickPanel());
            return top;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Builds the pick list panel.
     */
    protected JComponent createPickPanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            pickAddButton = panel.createButton(strings[85], this, 0);
            panel.addComponent(new JScrollPane(pickList), 10);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Clears the pick list.
     */
    protected void clearPicks() {
        try {
            pickModel.clear();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds the parameters panel.
     */
    protected JComponent createParametersPanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            modeGroup.add(fixedVelocityRadio);
            modeGroup.add(gradientRadio);
            fixedVelocityRadio.setSelected(true);
            fixedVelocityRadio.addActionListener(this);
            gradientRadio.addActionListener(this);

            GridLayoutWidget velocityGrid = panel.createGridLayoutWidget(3, strings[22], 0);
            int velocityIndex = 0;
            velocityGrid.addSimple(velocityIndex++, fixedVelocityRadio, gradientField);
            velocityGrid.addSimple(velocityIndex++, gradientRadio, velocityField);
            gradientField.setEnabled(fixedVelocityRadio.isSelected());
            velocityField.setEnabled(gradientRadio.isSelected());

            GridLayoutWidget layerGrid = panel.createGridLayoutWidget(0, strings[41], 0);
            int layerIndex = 0;
            layerGrid.addSimple(layerIndex++, new JLabel(strings[40]), depthField);
            layerGrid.addSimple(layerIndex++, new JLabel(strings[28]), maxDepthField);

            String leftTitle = strings[7];
            LinearLayoutWidget smoothPanel = panel.createVertical(0, strings[63], 0);
            smoothPanel.addComponent(new JLabel(leftTitle, JLabel.CENTER), 0);
            smoothPanel.addComponent(smoothCheck, 0);
            smoothCheck.setSelected(true);
            smoothPanel.addHorzPair(new JLabel(strings[5]), 0, smoothField, 10);

            String rightTitle = strings[45];
            LinearLayoutWidget weightPanel = panel.createVertical(0, strings[11], 0);
            weightPanel.addComponent(new JLabel(rightTitle, JLabel.CENTER), 0);
            weightPanel.addComponent(weightCheck, 0);
            weightCheck.setSelected(false);
            weightPanel.addHorzPair(new JLabel(strings[72]), 0, weightField, 10);

            panel.addHorzPair(new JLabel(strings[17]), 0, outputNameField, 10);
            panel.addComponent(writeLogCheck, 0);

            saveButton = panel.createButton(strings[53], this, 0);
            panel.addComponent(statusLabel, 0);
            panel.addStretch(10);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Builds the run parameter panel.
     */
    protected JComponent createRunPanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            addButton = new JButton(strings[44]);
            addButton.addActionListener(this);
            applyThresholdButton = new JButton(strings[62]);
            applyThresholdButton.addActionListener(this);
            columnCombo = createColumnCombo();

            GridLayoutWidget thresholdGrid = panel.createGridLayoutWidget(3, strings[75], 0);
            int thresholdIndex = 0;
            thresholdGrid.addSimple(thresholdIndex++, new JLabel(" "), useColumnCheck);
            thresholdGrid.addSimple(thresholdIndex++, new JLabel(strings[89]), minValueField);
            thresholdGrid.addSimple(thresholdIndex++, new JLabel(strings[9]), maxValueField);

            GridLayoutWidget layout = panel.createGridLayoutWidget(3, strings[56], 0);
            int gridIndex = 0;
            layout.addSimple(gridIndex++, new JLabel(strings[76]), shotFileField);
            layout.addSimple(gridIndex++, new JLabel(strings[39]), receiverFileField);
            layout.addSimple(gridIndex++, new JLabel(strings[60]), offsetField);
            layout.addSimple(gridIndex++, new JLabel(strings[68]), timeField);
            layout.addSimple(gridIndex++, new JLabel(strings[51]), columnCombo);
            layout.addSimple(gridIndex++, new JLabel(" "), addButton);
            layout.addSimple(gridIndex++, new JLabel(strings[34]), thresholdField);
            layout.addSimple(gridIndex++, new JLabel(" "), applyThresholdButton);
            int numThreads = Runtime.getRuntime().availableProcessors();
            if (numThreads <= 2) {
                applyThresholdButton.setEnabled(false);
                thresholdField.setEnabled(false);
                JLabel warning = new JLabel(strings[50]);
                warning.setForeground(Color.red);
                layout.addComponent(warning, gridIndex++, 0, 1.0, 1.0, 1, 2);
            }
            panel.addStretch(10);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Builds the export panel.
     */
    protected JComponent createExportPanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget container = panel.createVertical(0, strings[54], 0);
            JLabel warning = new JLabel(strings[71], javax.swing.SwingConstants.CENTER);
            warning.setForeground(Color.red);
            container.addComponent(warning, 0);
            container.addHorzPair(new JLabel(strings[94]), 0, delayField, 10);
            container.addComponent(exportCheck, 0);
            exportCheck.setSelected(true);
            exportButton = container.createButton(strings[93], this, 0);
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
            panel.addStretch(10);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Builds the saved file list panel.
     */
    protected JComponent createFileListPanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget fileRow = panel.createHorizontal(0, strings[80], 0);
            fileRow.addComponent(fileList, 10);
            fileList.listener().addListener(this);
            runButton = fileRow.createButton(strings[61], this, 0);
            GridLayoutWidget grid = panel.createGridLayoutWidget(0, strings[6], 0);
            int rowIndex = 0;
            grid.addSimple(rowIndex++, new JLabel(strings[20]), spacingXLabel);
            grid.addSimple(rowIndex++, new JLabel(strings[82]), spacingYLabel);
            grid.addSimple(rowIndex++, new JLabel(strings[90]), countXLabel);
            grid.addSimple(rowIndex++, new JLabel(strings[37]), countYLabel);
            grid.addSimple(rowIndex++, new JLabel(strings[81]), countZLabel);
            grid.addSimple(rowIndex++, new JLabel(strings[91]), sizeLabel);

            JLabel previewLabel = new JLabel(strings[38], javax.swing.SwingConstants.CENTER);
            previewLabel.setForeground(Color.blue);
            previewLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            panel.addComponent(previewLabel, 0);
            panel.addComponent(sourcePanel, 11);
            sourcePanel.basemap.getCanvas().clearEventHandlers();
            sourcePanel.basemap.getCanvas().addEventHandler(pickHandler);
            pickHandler.addListener(this);

            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Reloads list of saved FWI files.
     */
    protected void reloadFileList() {
        try {
            loading = true;
            RefractionSession session = RefractionSession.getInstance();
            String path = session.fwiDirectory();
            ArrayList<String> dirs = Tools_FileSystem.subdirectories(path, false);
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < dirs.size(); i++) {
                String st = dirs.get(i);
                if (!st.equalsIgnoreCase(strings[32])) {
                    names.add(st);
                }
            }
            fileList.setStringArray(names);
            loading = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Updates labels and previews for the current FWI model.
     */
    protected void refreshInfo() {
        try {
            RefractionSession mySession = RefractionSession.getInstance();
            FWI f = mySession.fwi();
            sourcePanel.refreshValues();
            receiverPanel.refreshValues();
            clearPicks();
            if (f == null) {
                spacingXLabel.setText("");
                spacingYLabel.setText("");
                countXLabel.setText("");
                countYLabel.setText("");
                countZLabel.setText("");
                sizeLabel.setText("");
                return;
            }
            spacingXLabel.setText(Double.toString(f.horizontalSpacing()));
            spacingYLabel.setText(Double.toString(f.verticalSpacing()));
            countXLabel.setText(Integer.toString(f.countX()));
            countYLabel.setText(Integer.toString(f.countY()));
            countZLabel.setText(Integer.toString(f.countZ()));

            // Estimate memory use in MB for one 3D array
            double cellCount = (double) f.countX() * f.countY() * f.countZ();
            double bytes = cellCount * 8.0;
            bytes = bytes * 0.000001;
            int mb = ((int) bytes) + 1;
            sizeLabel.setText(Integer.toString(mb));

            sourcePanel.applySelection();
            receiverPanel.applySelection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Loads the selected FWI file.
     */
    protected void loadSelectedFile() {
        try {
            String name = fileList.getSelectedString();
            if (name == null) return;
            if (name.length() < 1) return;
            FWI f = new FWI(name);
            RefractionSession.getInstance().setFwi(f);
            refreshInfo();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Opens the tomography window and reloads the file list when it was accepted.
     */
    protected void runTomography() {
        try {
            if (tomography == null) {
                tomography = new TomographyWindow(TomographyWindow.ModelType.FWI3D, TomographyWindow.Interpolation.Linear);
            }
            tomography.showDialog();
            if (tomography.accepted) {
                reloadFileList();
                FWI f = RefractionSession.getInstance().fwi();
                if (f != null) {
                    loading = true;
                    fileList.setPreferredSelected(f.name());
                    loading = false;
                }
                refreshInfo();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Runs the FWI computation with the export settings.
     */
    protected void applyStaticCorrection() {
        try {
            RefractionSession session = RefractionSession.getInstance();
            FWI f = session.fwi();
            if (f == null) {
                JOptionPane.showMessageDialog(null, strings[74], strings[12], JOptionPane.ERROR_MESSAGE);
                return;
            }
            int pickCount = RefractionSession.pickManager().picks().count();
            if (pickCount < 1) {
                JOptionPane.showMessageDialog(null, strings[27], strings[47], JOptionPane.ERROR_MESSAGE);
                return;
            }
            double delay = Tools_Widget.extractDouble(delayField, 100.0, 1.0, 1000.0);
            boolean applyStatic = exportCheck.isSelected();
            f.run((float) delay, applyStatic);
            clearPicks();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes FWI results to the shot and receiver tables.
     */
    protected void writeResults() {
        try {
            RefractionSession session = RefractionSession.getInstance();
            FWI f = session.fwi();
            if (f == null) return;
            applyToTable(f.shotValues, session.shotTable(), strings[79], false);
            applyToTable(f.receiverValues, session.receiverTable(), strings[3], true);
            if (writeLogCheck.isSelected()) {
                ColumnValidator.validate(outputName);
            }
            clearPicks();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Computes a new column in the given table from the FWI model.
     */
    protected void applyToTable(HashMap_Integers<FWI.StationValue> map, Table_Abstract table, String idName, boolean isReceiver) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            FWI f = session.fwi();
            if (f == null) return;
            outputName = outputNameField.getText();
            outputName = Tools_Strings.removeCrap(outputName, true);
            if (outputName.length() < 2) return;
            outputName = strings[73] + outputName;
            boolean useWeightColumn = weightCheck.isSelected();
            double weight1 = Tools_Widget.extractDouble(weightField, 1.0, -10.0, 10.0);
            double weight2 = Tools_Widget.extractDouble(smoothField, 1.0, -10.0, 10.0);
            boolean isSmoothed = smoothCheck.isSelected();
            boolean fixedVelocity = fixedVelocityRadio.isSelected();
            double vel = Tools_Widget.extractDouble(gradientField, 0.0, -30000.0, 30000.0);
            double grad = 100.0;
            if (!fixedVelocity) {
                grad = Tools_Widget.extractDouble(velocityField, 100.0, 1.0, 30000.0);
            }
            double levelSpacing = Tools_Widget.extractDouble(depthField, 0.0, -30000.0, 30000.0);
            double maxDepth = Tools_Widget.extractDouble(maxDepthField, 1000.0, 100.0, 30000.0);

            // Visit trace locations and compute FWI value
            int newColumn = table.column_append(outputName, DataType.Double);
            int gridColumn = table.column_indexOfColumn(idName);
            int weightColumn = table.column_indexOfColumn(strings[8]);
            int xColumn = table.column_indexOfColumn(strings[43]);
            int yColumn = table.column_indexOfColumn(strings[16]);
            int zColumn = table.column_indexOfColumn(strings[29]);
            int statColumn = -9999;
            if (table.column_exists(strings[86])) {
                statColumn = table.column_indexOfColumn(strings[52]);
            }
            for (int i = 0; i < table.row_count(); i++) {
                double tx = table.getDouble(i, xColumn);
                double ty = table.getDouble(i, yColumn);
                double tz = table.getDouble(i, zColumn);
                double tstat = 0.0;
                if (statColumn >= 0) {
                    tstat = table.getDouble(i, statColumn);
                }
                int n = table.getInt(i, gridColumn);
                double vel1 = vel;
                if (!fixedVelocity) {
                    vel1 = tz - grad;
                }
                f.evaluate(tx, ty, tz - tstat, vel1, levelSpacing, maxDepth);
                double value = f.result;
                if (useWeightColumn) {
                    double temp = weight1 * table.getDouble(i, weightColumn);
                    value += temp;
                }
                if (isSmoothed && map.containsKey(n)) {
                    FWI.StationValue station = map.get(n);
                    double temp = weight2 * station.value;
                    value += temp;
                }
                table.putDouble(i, newColumn, value);
            }
            session.tableEvents().columnAdded(table, outputName);

            // Update history
            if (isReceiver) {
                try {
                    f.history().addWithTime(strings[88]);
                    f.history().add(strings[35] + outputName);
                    if (isSmoothed) {
                        f.history().add(strings[23] + Double.toString(weight2));
                    }
                    if (writeLogCheck.isSelected()) {
                        f.history().add(strings[46]);
                    }
                    if (fixedVelocity) {
                        f.history().add(strings[2] + Double.toString(vel));
                    } else {
                        f.history().add(strings[92] + Double.toString(grad));
                    }
                    f.history().add(strings[67] + Double.toString(levelSpacing));
                    f.history().add(strings[26] + Double.toString(maxDepth));
                    f.history().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            RefractionSession.getInstance();
            if (e.getSource() == pickAddButton) {
                clearPicks();
            } else if (e.getSource() == exportButton) {
                applyStaticCorrection();
            } else if (e.getSource() == saveButton) {
                writeResults();
            } else if (e.getSource() == gradientRadio) {
                gradientField.setEnabled(fixedVelocityRadio.isSelected());
                velocityField.setEnabled(gradientRadio.isSelected());
            } else if (e.getSource() == fixedVelocityRadio) {
                gradientField.setEnabled(fixedVelocityRadio.isSelected());
                velocityField.setEnabled(gradientRadio.isSelected());
            } else if (e.getSource() == runButton) {
                runTomography();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void commandPerformed(CommandBar bar, String mode) {
    }

    public void itemStateChanged(ItemEvent e) {

    }

    @Override
    public void handleMessenger(Messenger.Message message, Object sender, Object info) {
    }

    /**
     * Updates the two section plots from the picked line.
     */
    protected void refreshTomography() {
        try {
            plotPanel.clearPlots();
            RefractionSession mySession = RefractionSession.getInstance();
            TomographyModel model = mySession.getTomographyModel();
            if (model == null) return;
            double x1 = pickHandler.startX;
            double y1 = pickHandler.startY;
            double x2 = pickHandler.endX;
            double y2 = pickHandler.endY;
            model.sample(x1, y1, true, true);
            double vel1 = model.sampledValue;
            model.sample(x2, y2, true, true);
            double vel2 = model.sampledValue;
            TomographySection section = model.newSection();
            model.fillSection(section, x1, y1, x2, y2);
            section.setStartValue((float) vel1);
            section.setEndValue((float) vel2, 1000.0f);
            plotPanel.getCanvas(0).addLayer(section, 1000);
            plotPanel.getCanvas(1).addLayer(section, 1002);
            plotPanel.setPlotTitle(0, strings[70]);
            plotPanel.setPlotTitle(1, strings[49]);
            plotPanel.setMode(PlotView.PlotViewMode.Normal);
            plotPanel.refresh();
            sourcePanel.basemap.getCanvas().repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object message) {
        try {
            if (sender == pickHandler) {
                refreshTomography();
            }
            if (sender == fileList) {
                if (loading) return;
                loadSelectedFile();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String getTitle() {
        return strings[55];
    }

    @Override
    public String getDescription() {
        return strings[95];
    }

    @Override
    public String getHelpKey() {
        return strings[58];
    }
    private static int mode;
    private static final String[] strings;
    static {
        String[] decoded = new String[96];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        setMode(0);
        int chunkLength = '\u0003';
        int position = -1;
        int key = 46;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int salt;
                switch (i % 7) {
                    case 0:
                        salt = 34;
                        break;
                    case 1:
                        salt = 6;
                        break;
                    case 2:
                        salt = 28;
                        break;
                    case 3:
                        salt = 98;
                        break;
                    case 4:
                        salt = 10;
                        break;
                    case 5:
                        salt = 15;
                        break;
                    default:
                        salt = 27;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ salt));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                packed = "";
                packedLength = ""
                        .length();
                chunkLength = '-';
                position = -1;
                key = 49;
                lastPart = true;
            }
        }
        strings = decoded;
    }
    public static void setMode(int value) {
        mode = value;
    }
    public static int getMode() {
        return mode;
    }
    public static int modeCode() {
        if (getMode() == 0) {
            return 109;
        }
        return 0;
    }
    private static Exception wrapException(Exception e) {
        return e;
    }
}
