package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.RefractionState;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ElevationModelPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep
{
    //region Fields
    protected JComboBox<String> typeCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout;
    protected JTextField velocityField;
    protected LinearLayoutWidget elevationPanel;
    protected JTextField startField;
    protected JTextField offsetField;
    protected LinearLayoutWidget depthPanel;
    protected JTextField gapField;

    protected JTable elevationTable;
    protected JTable depthTable;
    protected ModelSettings model;
    //endregion

    //region Constructor
    public ElevationModelPage(ModelSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);

        cardLayout = new CardLayout();
        startField = new JTextField(strings[6]);
        offsetField = new JTextField("");
        gapField = new JTextField(strings[4]);
        elevationTable = new JTable();
        depthTable = new JTable();

        try
        {
            this.model = model;
            this.addComponent(new JLabel(strings[10]), 0);

            this.elevationTable.setShowGrid(true);
            this.elevationTable.setGridColor(Color.LIGHT_GRAY);
            this.elevationTable.setModel(new TableModelAdapter(this.model.elevationData));
            this.addComponent(new JScrollPane(this.elevationTable), 11);

            this.addComponent(new JLabel(strings[3]), 0);
            this.depthTable.setShowGrid(true);
            this.depthTable.setGridColor(Color.LIGHT_GRAY);
            this.depthTable.setModel(new TableModelAdapter(this.model.depthData));
            this.addComponent(new JScrollPane(this.depthTable), 11);

            this.cardPanel.setLayout(cardLayout);

            this.elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            this.depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            this.startField = elevationPanel.createSubTextField(strings[11], strings[1], null);
            this.offsetField = elevationPanel.createSubTextField(strings[9], "", null);
            elevationPanel.addStretch(10);
            this.gapField = depthPanel.createSubTextField(strings[5], "", null);
            depthPanel.addStretch(10);
            this.createGapLabel(14);

            this.typeCombo = createSubComboBox(strings[7], this);

            for (ModelSettings.ElevationMode mode : ModelSettings.ElevationMode.values())
            {
                this.typeCombo.addItem(mode.Description);
            }
            this.typeCombo.setSelectedIndex(0);

            this.cardPanel.add(this.depthPanel, ModelSettings.ElevationMode.FixedElevation.Description);
            this.cardPanel.add(this.elevationPanel, ModelSettings.ElevationMode.FixedDepth.Description);
            this.addComponent(cardPanel, 10);

            this.velocityField = this.createSubTextField(strings[8], strings[0], null);
            this.createGapLabel(14);
            RefractionState.update();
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
            model.elevationMode = ModelSettings.ElevationMode.values()[index];
            model.velocity = Tools_Widget.extractDouble(this.velocityField, 200.0, 10.0, 999999.0);
            model.startElevation = Tools_Widget.extractDouble(this.startField, 200.0, -999999.0, 999999.0);
            model.offset = Tools_Widget.extractDouble(this.offsetField, 0.0, 0.0, 999999.0);
            model.gap = Tools_Widget.extractDouble(this.gapField, 0.0, -999999.0, 999999.0);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    //endregion

    //region Methods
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
    }

    @Override
    public void reset()
    {
        try
        {
            this.elevationTable.setModel(new TableModelAdapter(this.model.elevationData));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void validateValues()
    {
        try
        {
            this.applySettings();
            ColumnValidator.checkRange(this.model.elevationValues, -888.0, 888.0);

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
            this.elevationTable.setModel(new TableModelAdapter(this.model.elevationData));
            this.depthTable.setModel(new TableModelAdapter(this.model.depthData));
            ArrayList<String> names = ColumnValidator.validNames(strings[2]);
            Collections.sort(names);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;

    // Decodes the string table
    static
    {
        String[] decoded = new String[12];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (true)
        {
            int key = 27;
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
                                chunkLength = ' ';
                                position = -1;
                                break;
                        }
                        key = 113;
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
                            mask = 38;
                            break;
                        case 1:
                            mask = 57;
                            break;
                        case 2:
                            mask = 13;
                            break;
                        case 3:
                            mask = 103;
                            break;
                        case 4:
                            mask = 82;
                            break;
                        case 5:
                            mask = 96;
                            break;
                        default:
                            mask = 115;
                            break;
                    }
                    chars[index] = (char) (current ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }
    //endregion
}
