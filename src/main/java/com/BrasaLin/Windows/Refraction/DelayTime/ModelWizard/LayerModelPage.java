package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class LayerModelPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep
{
    //region Fields
    protected ModelSettings model;
    protected JComboBox<String> typeCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    protected GridLayoutWidget upperGrid;
    protected JTextField upperThicknessField;
    protected JTextField upperDensityField;
    protected GridLayoutWidget lowerGrid;
    protected JComboBox<String> materialCombo;
    protected JCheckBox overrideCheck;
    protected JTextField overrideValueField;
    protected JTextField overrideOffsetField;
    protected boolean overrideEnabled;
    protected LinearLayoutWidget elevationPanel;
    protected JTextField elevationField;
    protected LinearLayoutWidget depthPanel;
    protected JTextField depthField;
    protected JTable table;
    //endregion

    //region Constructor
    public LayerModelPage(ModelSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.upperThicknessField = new JTextField(strings[6]);
        this.upperDensityField = new JTextField(strings[14]);
        this.materialCombo = new JComboBox<>();
        this.overrideCheck = new JCheckBox(strings[3]);
        this.overrideValueField = new JTextField(strings[5]);
        this.overrideOffsetField = new JTextField(strings[4]);
        this.overrideEnabled = false;
        this.elevationField = new JTextField(strings[9]);
        this.depthField = new JTextField(strings[0]);
        this.table = new JTable();

        try
        {
            this.model = model;
            this.addComponent(new JLabel(strings[15]), 0);
            this.table.setShowGrid(true);
            this.table.setGridColor(Color.LIGHT_GRAY);
            this.table.setModel(new TableModelAdapter(this.model.elevationData));
            this.addComponent(new JScrollPane(this.table), 11);

            this.cardPanel.setLayout(this.cardLayout);

            int row = 0;
            this.upperGrid = new GridLayoutWidget(0, null);
            this.upperGrid.addSimple(row++, new JLabel(strings[7]), this.upperThicknessField);
            this.upperGrid.addSimple(row++, new JLabel(strings[8]), this.upperDensityField);
            this.upperGrid.addComponent(new JLabel(""), row, 0, 5.0, 5.0);

            this.lowerGrid = new GridLayoutWidget(0, null);
            this.elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            this.depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            this.elevationField = this.elevationPanel.createSubTextField(strings[13], strings[11], null);
            this.elevationPanel.addStretch(10);
            this.depthField = this.depthPanel.createSubTextField(strings[1], "", null);
            this.depthPanel.addStretch(10);

            row = 0;
            this.lowerGrid.addSimple(row++, new JLabel(strings[12]), this.materialCombo);
            this.lowerGrid.addSimple(row++, new JLabel(" "), this.overrideCheck);
            this.lowerGrid.addSimple(row++, new JLabel(strings[16]), this.overrideValueField);
            this.lowerGrid.addSimple(row++, new JLabel(strings[2]), this.overrideOffsetField);
            this.lowerGrid.addComponent(new JLabel(""), row, 0, 5.0, 5.0);
            this.overrideCheck.setSelected(false);
            this.overrideCheck.addActionListener(this);
            this.overrideValueField.setEnabled(this.overrideCheck.isSelected());
            this.overrideOffsetField.setEnabled(this.overrideCheck.isSelected());

            this.createGapLabel(10);
            this.typeCombo = createSubComboBox(strings[10], this);
            ModelSettings.LayerMode[] modes = ModelSettings.LayerMode.values();
            int modeCount = modes.length;

            for (int index = 0; index < modeCount; ++index)
            {
                ModelSettings.LayerMode mode = modes[index];
                this.typeCombo.addItem(mode.Description);
            }

            this.typeCombo.setSelectedIndex(0);

            this.cardPanel.add(this.elevationPanel, ModelSettings.LayerMode.FixedElevation.Description);
            this.cardPanel.add(this.depthPanel, ModelSettings.LayerMode.FixedDepth.Description);
            this.cardPanel.add(this.lowerGrid, ModelSettings.LayerMode.LayerSurface.Description);
            this.cardPanel.add(this.upperGrid, ModelSettings.LayerMode.Surface.Description);
            this.addComponent(cardPanel, 10);
            this.cardLayout.show(this.cardPanel, (String) this.typeCombo.getSelectedItem());
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    //endregion

    //region WizardStep Override Methods
    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }

    @Override
    public boolean isComplete()
    {
        return true;
    }

    @Override
    public void applySettings()
    {
        try
        {
            int index = this.typeCombo.getSelectedIndex();
            model.layerMode = ModelSettings.LayerMode.values()[index];
            model.elevation = Tools_Widget.extractDouble(this.elevationField, 200.0, -999999.0, 999999.0);
            model.depth = Tools_Widget.extractDouble(this.depthField, 0.0, -999999.0, 999999.0);
            model.material = 1 + this.materialCombo.getSelectedIndex();
            model.overrideEnabled = this.overrideCheck.isSelected();
            model.overrideValue = Tools_Widget.extractDouble(this.overrideValueField, 100.0, 1.0, 999999.0);
            model.overrideOffset = Tools_Widget.extractDouble(this.overrideOffsetField, 0.0, 0.0, 999999.0);
            model.upperThickness = Tools_Widget.extractDouble(this.upperThicknessField, 100.0, 1.0, 999999.0);
            model.upperDensity = Tools_Widget.extractDouble(this.upperDensityField, 0.0, 0.0, 999999.0);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    //endregion

    //region Public Methods
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        try
        {
            this.cardLayout.show(this.cardPanel, (String) this.typeCombo.getSelectedItem());
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == this.overrideCheck)
            {
                if (this.overrideEnabled)
                {
                    this.model.overrideValue = Tools_Widget.extractDouble(this.overrideValueField, 100.0, 1.0, 999999.0);
                    this.model.overrideOffset = Tools_Widget.extractDouble(this.overrideOffsetField, 0.0, -9999.0, 999999.0);
                }

                if (!this.overrideCheck.isSelected())
                {
                    this.overrideValueField.setText(strings[4]);
                    this.overrideOffsetField.setText(strings[4]);
                    this.overrideEnabled = false;
                }
                else
                {
                    this.overrideValueField.setText(Double.toString(this.model.overrideValue));
                    this.overrideOffsetField.setText(Double.toString(this.model.overrideOffset));
                    this.overrideEnabled = true;
                }

                this.overrideValueField.setEnabled(this.overrideCheck.isSelected());
                this.overrideOffsetField.setEnabled(this.overrideCheck.isSelected());
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reset()
    {
        try
        {
            this.table.setModel(new TableModelAdapter(this.model.elevationData));
            this.materialCombo.removeAllItems();
            DelayModel chart = this.model.getChartDialog();
            int count = chart.getSize();

            for (int index = 0; index < count; ++index)
            {
                Layer item = chart.getElementAt(index);
                String name = item.getName();
                this.materialCombo.addItem(name);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void refresh()
    {
        try
        {
            this.table.setModel(new TableModelAdapter(this.model.elevationData));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    //endregion

    private static final String[] strings;

    // Decodes the string table
    static
    {
        String[] decoded = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (true)
        {
            int key = 25;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while (true)
            {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (currentStage)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u001c';
                                position = -1;
                                break;
                        }
                        key = 87;
                        position++;
                        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                        stage = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 121;
                            break;
                        case 1:
                            mask = 44;
                            break;
                        case 2:
                            mask = 99;
                            break;
                        case 3:
                            mask = 18;
                            break;
                        case 4:
                            mask = 51;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 111;
                            break;
                    }
                    chars[index] = (char) (current ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }
}
