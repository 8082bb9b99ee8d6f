package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SettingsDialog extends JDialog
        implements ActionListener, GenericObjectListener.Listener
{
    protected JButton okButton;
    protected JButton cancelButton;
    protected JButton browseButton;
    protected JLabel  maxEntriesLabel;
    protected JLabel  maxRecordsLabel;
    protected JLabel  bufferSizeLabel;
    protected JLabel  minXLabel;
    protected JLabel  maxXLabel;
    protected JLabel  minYLabel;
    protected JLabel  maxYLabel;
    protected JLabel  limitALabel;
    protected JLabel  limitBLabel;
    protected JLabel  thresholdALabel;
    protected JLabel  thresholdBLabel;
    protected JLabel  thresholdCLabel;
    protected JLabel  rangeMinLabel;
    protected JLabel  rangeMidLabel;
    protected JLabel  rangeHighLabel;
    protected JLabel  rangeMaxLabel;
    protected JLabel  spacerLabel;
    protected JTextField maxEntriesField;
    protected JTextField maxRecordsField;
    protected JTextField bufferSizeField;
    protected JTextField minXField;
    protected JTextField maxXField;
    protected JTextField minYField;
    protected JTextField maxYField;
    protected JTextField limitAField;
    protected JTextField limitBField;
    protected JTextField thresholdAField;
    protected JTextField thresholdBField;
    protected JTextField thresholdCField;
    protected JTextField rangeMinField;
    protected JTextField rangeMidField;
    protected JTextField rangeHighField;
    protected JTextField rangeMaxField;
    protected JTextField ratioField;
    protected JLabel  pathLabel;
    protected String  directory;
    protected ParameterTree parameters;
    public boolean confirmed;

    public SettingsDialog()
    {
        super();
        okButton = new JButton(strings[25]);
        cancelButton = new JButton(strings[24]);
        browseButton = new JButton(strings[11]);
        maxEntriesLabel = new JLabel(strings[12]);
        maxRecordsLabel = new JLabel(strings[38]);
        bufferSizeLabel = new JLabel(strings[5]);
        minXLabel = new JLabel(strings[8]);
        maxXLabel = new JLabel(strings[48]);
        minYLabel = new JLabel(strings[49]);
        maxYLabel = new JLabel(strings[13]);
        limitALabel = new JLabel(strings[33]);
        limitBLabel = new JLabel(strings[36]);
        thresholdALabel = new JLabel(strings[44]);
        thresholdBLabel = new JLabel(strings[26]);
        thresholdCLabel = new JLabel(strings[3]);
        rangeMinLabel = new JLabel(strings[40]);
        rangeMidLabel = new JLabel(strings[6]);
        rangeHighLabel = new JLabel(strings[28]);
        rangeMaxLabel = new JLabel(strings[4]);
        spacerLabel = new JLabel(" ");
        maxEntriesField = new JTextField(1000);
        maxRecordsField = new JTextField(2000);
        bufferSizeField = new JTextField(500);
        minXField = new JTextField(Double.toString(100.00));
        maxXField = new JTextField(Double.toString(800.00));
        minYField = new JTextField(Double.toString(100.00));
        maxYField = new JTextField(Double.toString(800.00));
        limitAField = new JTextField(Double.toString(100000.00));
        limitBField = new JTextField(Double.toString(100000.00));
        thresholdAField = new JTextField(Double.toString(300.00));
        thresholdBField = new JTextField(Double.toString(300.00));
        thresholdCField = new JTextField(Double.toString(300.00));
        rangeMinField = new JTextField(Double.toString(3000.00));
        rangeMidField = new JTextField(Double.toString(5000.00));
        rangeHighField = new JTextField(Double.toString(7000.00));
        rangeMaxField = new JTextField(Double.toString(9000.00));
        ratioField = new JTextField(Double.toString(2000.00));
        pathLabel = new JLabel("");
        directory = null;
        parameters = new ParameterTree();
        confirmed = false;

        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget  topLayout = 
                new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                       3, null);
            topLayout.addComponent(pathLabel, 30);
            pathLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            pathLabel.setText(directory);
            browseButton = topLayout.createButton(strings[16], this, 0);
            parameters.int_get(maxEntriesField, strings[17], 1000);
            parameters.int_get(maxRecordsField, strings[46], 2000);
            parameters.int_get(bufferSizeField, strings[19], 500);
            parameters.double_get(minXField, strings[52], 100.0);
            parameters.double_get(maxXField, strings[7], 800.0);
            parameters.double_get(minYField, strings[39], 100.0);
            parameters.double_get(maxYField, strings[10], 800.0);
            parameters.double_get(limitAField, strings[27], 100000.0);
            parameters.double_get(limitBField, strings[30], 100000.0);
            parameters.double_get(thresholdAField, strings[41], 300.0);
            parameters.double_get(thresholdBField, strings[57], 300.0);
            parameters.double_get(thresholdCField, strings[1], 300.0);
            parameters.double_get(rangeMinField, strings[22], 3000.0);
            parameters.double_get(rangeMidField, strings[45], 5000.0);
            parameters.double_get(rangeHighField, strings[55], 7000.0);
            parameters.double_get(rangeMaxField, strings[2], 9000.0);
            GridLayoutWidget  field_grid = new GridLayoutWidget(3, null);
            int i = 0;
            field_grid.addSimple(i++, maxEntriesLabel, maxEntriesField);
            field_grid.addSimple(i++, maxRecordsLabel, maxRecordsField);
            field_grid.addSimple(i++, bufferSizeLabel, bufferSizeField);
            field_grid.addSimple(i++, minXLabel, minXField);
            field_grid.addSimple(i++, maxXLabel, maxXField);
            field_grid.addSimple(i++, minYLabel, minYField);
            field_grid.addSimple(i++, maxYLabel, maxYField);
            field_grid.addSimple(i++, spacerLabel, spacerLabel);
            field_grid.addSimple(i++, limitALabel, limitAField);
            field_grid.addSimple(i++, limitBLabel, limitBField);
            field_grid.addSimple(i++, spacerLabel, spacerLabel);
            field_grid.addSimple(i++, thresholdALabel, thresholdAField);
            field_grid.addSimple(i++, thresholdBLabel, thresholdBField);
            field_grid.addSimple(i++, thresholdCLabel, thresholdCField);
            field_grid.addSimple(i++, spacerLabel, spacerLabel);
            field_grid.addSimple(i++, rangeMinLabel, rangeMinField);
            field_grid.addSimple(i++, rangeMidLabel, rangeMidField);
            field_grid.addSimple(i++, rangeHighLabel, rangeHighField);
            field_grid.addSimple(i++, rangeMaxLabel, rangeMaxField);

            LinearLayoutWidget buttonLayout = 
                new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                                       3, null);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(topLayout, strings[37]);
            getContentPane().add(field_grid, strings[47]);
            getContentPane().add(buttonLayout, strings[42]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(new Dimension(350, 600));
            setTitle(strings[34]);
            setLocationRelativeTo(null);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void showDialog()
    {
        try
        {
            confirmed = false;
            this.setVisible(true);
            requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void saveValues()
    {
        try
        {
            int maxEntries = 1000;
            int maxRecords = 2000;
            int bufferSize = 500;
            double minX = 100.0;
            double maxX = 800.0;
            double minY = 100.0;
            double maxY = 800.0;
            double limitA = 100000.0;
            double limitB = 100000.0;
            double thresholdA = 300.0;
            double thresholdB = 300.0;
            double thresholdC = 300.0;
            double rangeMin = 3000.0;
            double rangeMid = 5000.0;
            double rangeHigh = 7000.0;
            double rangeMax = 9000.0;
            maxEntries = Tools_Widget.extractInteger
                (maxEntriesField, maxEntries, 1, 1000000);
            maxRecords = Tools_Widget.extractInteger
                (maxRecordsField, maxRecords, 1, 3000000);
            bufferSize = Tools_Widget.extractInteger
                (bufferSizeField, bufferSize, 1, 10000000);
            minX = Tools_Widget.extractDouble(minXField, minX, 1.0, 1000.0);
            maxX = Tools_Widget.extractDouble(maxXField, maxX, 1.0, 10000.0);
            minY = Tools_Widget.extractDouble(minYField, minY, 1.0, 1000.0);
            maxY = Tools_Widget.extractDouble(maxYField, maxY, 1.0, 10000.0);
            limitA = Tools_Widget.extractDouble
                (limitAField, limitA, 0.0, Double.MAX_VALUE);
            limitB = Tools_Widget.extractDouble
                (limitBField, limitB, 0.0, Double.MAX_VALUE);
            thresholdA = Tools_Widget.extractDouble
                (thresholdAField, thresholdA, 1.0, 100000000.0);
            thresholdB = Tools_Widget.extractDouble
                (thresholdBField, thresholdB, 1.0, 100000000.0);
            thresholdC = Tools_Widget.extractDouble
                (thresholdCField, thresholdC, 1.0, 100000000.0);
            rangeMin = Tools_Widget.extractDouble
                (rangeMinField, rangeMin, 50.0, 1000000.0);
            rangeMid = Tools_Widget.extractDouble
                (rangeMidField, rangeMid, rangeMin + 1.0, 1000000.0);
            rangeHigh = Tools_Widget.extractDouble
                (rangeHighField, rangeHigh, rangeMid + 1.0, 1000000.0);
            rangeMax = Tools_Widget.extractDouble
                (rangeMaxField, rangeMax, rangeHigh + 1.0, 1000000.0);

            parameters.int_put(strings[14], maxEntries);
            parameters.int_put(strings[15], maxRecords);
            parameters.int_put(strings[20], bufferSize);
            parameters.double_put(strings[50], minX);
            parameters.double_put(strings[31], maxX);
            parameters.double_put(strings[51], minY);
            parameters.double_put(strings[21], maxY);
            parameters.double_put(strings[9], limitA);
            parameters.double_put(strings[43], limitB);
            parameters.double_put(strings[32], thresholdA);
            parameters.double_put(strings[23], thresholdB);
            parameters.double_put(strings[54], thresholdC);
            parameters.double_put(strings[29], rangeMin);
            parameters.double_put(strings[18], rangeMid);
            parameters.double_put(strings[56], rangeHigh);
            parameters.double_put(strings[0], rangeMax);
            double ratio = 
                Tools_Widget.extractDouble(ratioField, 2000.0, 0.0, 20000.0);
            parameters.double_put(strings[53], ratio);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == okButton)
            {
                saveValues();
                if (directory == null)
                {
                    confirmed = false;
                }
                else
                {
                    confirmed = true;
                    dispose();
                }
            }
            else if (e.getSource() == cancelButton)
            {
                dispose();
            }
            else if (e.getSource() == browseButton)
            {
                directory = Tools_Chooser.getDirectory(strings[35]);
                if (Tools_FileSystem.exists_path(directory))
                {
                    pathLabel.setText(directory);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object source, Object info)
    {
        try
        {
            saveValues();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public String  getDirectory()
    {
        return directory;
    }

    public ParameterTree getParameters()
    {
        return parameters;
    }

    private static final String[] strings;
    static
    {
        // Strings are stored encoded and decoded once at class load.
        String[] result = new String[58];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int index = -1;
        int key = 50;
        boolean secondPass = false;
        while (true)
        {
            index++;
            String chunk = encoded.substring(index, Math.min(index + chunkLength, encoded.length()));
            char[] chars = chunk.toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            result[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < encodedLength)
            {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (secondPass)
            {
                break;
            }
            secondPass = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0002';
            index = -1;
            key = 3;
        }
        strings = result;
    }
}
