package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotListExportAction;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticParamsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected JButton okButton = new JButton(labels[6]);
    protected JButton cancelButton = new JButton(labels[18]);
    protected JTextField primaryField = new JTextField(labels[9]);
    protected JTextField secondaryField = new JTextField(labels[2]);
    protected JTextField tertiaryField = new JTextField(labels[22]);
    protected JTextField firstOffsetField = new JTextField(labels[0]);
    protected JTextField secondOffsetField = new JTextField(labels[8]);
    protected JTextField outputPathField = new JTextField("");
    protected FilePathWidget host;
    protected JButton browseButton;
    protected Range_Double range;

    private static final String[] labels;

    // Decodes the label table: two encoded segments, each a sequence of length-prefixed chunks.
    static {
        String[] decoded = new String[23];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 62;
        boolean secondSegment = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondSegment) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0005';
            pos = -1;
            key = 30;
            secondSegment = true;
        }
        labels = decoded;
    }

    public SyntheticParamsDialog()
    {
        try {
            getContentPane().setLayout(new BorderLayout());

            range = ColumnValidator.getColumnRange(SyntheticParamsDialog.labels[12], true, true);
            double minDepth = range.rangeMin();
            String minDepthStr = Integer.toString((int) range.rangeMin());
            String maxDepthStr = Integer.toString((int) range.rangeMax());
            String depthRangeStr = minDepthStr + SyntheticParamsDialog.labels[14] + maxDepthStr;

            LinearLayoutWidget vLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            JLabel plabel = vLayout.createLabel(SyntheticParamsDialog.labels[17], 0, 0);
            plabel.setForeground(Color.blue);

            GridLayoutWidget grid = vLayout.createGridLayoutWidget(3, SyntheticParamsDialog.labels[16], 0);
            int rowCount = 0;
            grid.addSimple(rowCount++, new JLabel(SyntheticParamsDialog.labels[4]), primaryField);
            grid.addSimple(rowCount++, new JLabel(SyntheticParamsDialog.labels[5]), new JLabel(depthRangeStr));
            grid.addSimple(rowCount++, new JLabel(SyntheticParamsDialog.labels[3]), firstOffsetField);
            grid.addSimple(rowCount++, new JLabel(SyntheticParamsDialog.labels[11]), secondaryField);
            grid.addSimple(rowCount++, new JLabel(SyntheticParamsDialog.labels[1]), secondOffsetField);
            grid.addSimple(rowCount++, new JLabel(SyntheticParamsDialog.labels[13]), tertiaryField);

            firstOffsetField.setText(Double.toString(minDepth - 200.0D));
            secondOffsetField.setText(Double.toString(minDepth - 800.0D));

            LinearLayoutWidget hLayout = vLayout.createHorizontal(3, SyntheticParamsDialog.labels[19], 0);
            hLayout.addComponent(outputPathField, 10);
            outputPathField.setEnabled(false);
            browseButton = hLayout.createButton(SyntheticParamsDialog.labels[7], this, 0);

            LinearLayoutWidget hLayout2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            hLayout2.addComponent(okButton, 0);
            hLayout2.addComponent(cancelButton, 0);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            hLayout2.addStretch(10);

            getContentPane().add(vLayout, SyntheticParamsDialog.labels[10]);
            getContentPane().add(hLayout2, SyntheticParamsDialog.labels[21]);
            Tools_FontChanger.changeSizeOfFont(hLayout2, -2, null, true);
            Tools_FontChanger.changeSizeOfFont(vLayout, -2, null, true);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(2);
            pack();

            setSize(400, getSize().height);
            setTitle(SyntheticParamsDialog.labels[20]);
            setLocationRelativeTo(null);
            setVisible(true);

            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean canClose() {
        return true;
    }

    public void handleGenericObjectListener(Object source, Object args) {
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try {
            if (ae.getSource() == browseButton) {
                String outputPath = Tools_Chooser.getSaveFileName(SyntheticParamsDialog.labels[15]);
                if (outputPath == null) {
                    return;
                }
                outputPathField.setText(outputPath);
                return;
            }
            if (ae.getSource() == okButton) {
                RefractionSession session = RefractionSession.getInstance();
                double minDepth = range.rangeMin();

                ShotListExportAction action = new ShotListExportAction();
                action.thresholdNear = Tools_Widget.extractDouble(primaryField, 3000.0D, 300.0D, 10000.0D);
                action.thresholdMid = Tools_Widget.extractDouble(secondaryField, 6000.0D, action.thresholdNear + 300.0D, action.thresholdNear + 10000.0D);
                action.thresholdFar = Tools_Widget.extractDouble(tertiaryField, 8000.0D, action.thresholdMid + 300.0D, action.thresholdMid + 10000.0D);

                action.minDepth = Tools_Widget.extractDouble(firstOffsetField, -2000.0D, minDepth - 2000.0D, minDepth - 100.0D);
                action.maxDepth = Tools_Widget.extractDouble(secondOffsetField, -4000.0D, action.minDepth - 2000.0D, action.minDepth - 100.0D);

                action.outputPath = outputPathField.getText();
                if (action.outputPath.isEmpty()) {
                    return;
                }

                session.runAction(action);

                dispose();
            }
            if (ae.getSource() != cancelButton) {
                return;
            }
            dispose();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
