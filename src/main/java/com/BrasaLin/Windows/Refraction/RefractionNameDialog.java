package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.OptionGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RefractionNameDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener {

    protected    RefractionSession   session;
    protected    JButton             cancelButton = new JButton(strings[33]);
    protected    JButton             okButton = new JButton(strings[37]);
    protected    JTextField          nameField = new JTextField(strings[6]);
    protected    JLabel              statusLabel = new JLabel(" ");
    protected    JTextField          velocityField = new JTextField(strings[20]);
    protected    JTextField          depthField = new JTextField(strings[8]);
    protected    JCheckBox           applyShiftCheckBox = new JCheckBox(strings[1]);
    protected    String              configPath;
    protected    ParameterTree       settings = new ParameterTree();
    protected    OptionGroupWidget   choiceWidget;
    protected    double              totalDelay = 0.0;
    protected    double              sampleCount = 1.0e-40;
    protected    double              meanShift = 0.0;

    //** Constructs a data input dialog
    public RefractionNameDialog() {

        try {

            this.session = RefractionSession.getInstance();
            this.configPath = this.session.projectPath() + strings[32];
            this.settings.read(this.configPath);

            //Build the dialog
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget spacerPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget gridPanel = spacerPanel.createGridLayoutWidget(3, 0);

            gridPanel.addSimple(0, new JLabel(strings[14]), nameField);
            gridPanel.addSimple(1, new JLabel(strings[17]), statusLabel);
            gridPanel.addSimple(2, new JLabel(strings[40]), velocityField);
            gridPanel.addSimple(3, new JLabel(strings[15]), depthField);
            gridPanel.addSimple(4, new JLabel(" "), applyShiftCheckBox);

            //Set values
            this.nameField.setText(this.settings.string_get(strings[22], strings[9]));
            this.velocityField.setText(Double.toString(this.settings.double_get(strings[3], 1000.0)));
            this.depthField.setText(Double.toString(this.settings.double_get(strings[10], 1000.0)));
            this.applyShiftCheckBox.setSelected(false);

                        this.nameField.getDocument().addDocumentListener(this);

            this.choiceWidget = new OptionGroupWidget(LinearLayoutWidget.Direction.Horizontal, strings[4], strings[19], strings[5], strings[36]);
            this.choiceWidget.setSelectedIndex(1);
            spacerPanel.addComponent(this.choiceWidget, 0);

            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addStretch(10);
            buttonPanel.addComponent(this.okButton, 0);
            buttonPanel.addComponent(this.cancelButton, 0);
            buttonPanel.addStretch(10);

            //Add the listener
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            //Add the panels
            this.getContentPane().add(spacerPanel, strings[0]);
            this.getContentPane().add(buttonPanel, strings[2]);

            //Configure component
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 200, this.getSize().height);
            this.setTitle(strings[16]);
            this.setLocationRelativeTo(null);

            this.validateName();

            //Show the dialog
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //Validate name of table
    //**Check if the name of table is valid
    protected void validateName() {

        try {

            boolean isValid;
            String text;

            this.okButton.setEnabled(false);

            text = this.nameField.getText();
            this.statusLabel.setText("");

            if (text.length() < 3) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(strings[31]);
                return;
            }

            //Is the String valid
            isValid = Tools_Strings.isAlphaNumeric(text, true, false);

            if (!isValid) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(strings[25]);
            }
            else if (Tools_Strings.startsWithNumber(text)) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(strings[27]);
            }
            else {
                text = strings[23] + text;
                this.okButton.setEnabled(true);
                this.statusLabel.setForeground(Color.blue);
                this.statusLabel.setText(text);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

        //**Handles name changes
    @Override
    public void changedUpdate(DocumentEvent event) {
        try {
            this.validateName();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected DatabaseConnection getDatabaseConnection() {

        try {
            return RefractionSession.getInstance().getDatabase();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    //** Generic object listener interface
    public void handleGenericObjectListener(Object event_source, Object object_ref) {

    }

    protected boolean appendTimeColumn(String name, double velocity, double depth, Table_Abstract table) {

        boolean includeSourceTime = false;
        boolean subtractSurfaceTime = false;

        try {

            if (this.choiceWidget.getSelectedIndex() == 0) {
                includeSourceTime = table.column_exists(strings[12]);
            }

            if (this.choiceWidget.getSelectedIndex() == 1 ) {
                subtractSurfaceTime = table.column_exists(strings[29]);
            }

            //Input data
            int traveltimeCol = table.column_indexOfColumn(strings[18]);
            int newDataCol = table.column_append(name, DataType.Double);
            int sourceTimeCol = -9999;
            if (table.column_exists(strings[38]))
                sourceTimeCol = table.column_indexOfColumn(strings[38]);
            int surfaceTravelTimeCol = -9999;
            if (table.column_exists(strings[7]))
                surfaceTravelTimeCol = table.column_indexOfColumn(strings[7]);


            for (int row = 0; row < table.row_count(); row++) {

                //Read time, possibly adjust for surface travel time
                double time = table.getDouble(row, traveltimeCol);

                if (subtractSurfaceTime) {
                    double surfaceTravelTime = table.getDouble(row, surfaceTravelTimeCol);
                    if (surfaceTravelTime > 0)
                        time -= surfaceTravelTime;
                }

                double depthCalc = 1000.0 * (velocity - time) / depth;

                if (includeSourceTime)
                    depthCalc += table.getDouble(row, sourceTimeCol);

                //Save the result
                table.putDouble(row, newDataCol, depthCalc);

                this.sampleCount += 1.0;
                this.totalDelay += depthCalc;
            }

            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    protected boolean appendCenteredColumn(String name, Table_Abstract table) {

        try {

            //Input data
            int oldCol = table.column_append(name, DataType.Double);

            //Wrtie new data
            for (int row = 0; row < table.row_count(); row++) {
                double depth = table.getDouble(row, oldCol);
                table.putDouble(row, oldCol, depth - this.meanShift);
            }

            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

        //Write new data column and update history
    protected boolean applyAndRecord() {
        try {
            String name = nameField.getText();
            String newName = strings[26] + name;

            double velocity = Tools_Widget.extractDouble(velocityField, 5000.0, -20000.0, 20000.0);

            double depth = Tools_Widget.extractDouble(depthField, 3000.0, 10.0, 20000.0);

            try {
                this.settings.string_put(strings[24], nameField.getText());
                this.settings.double_put(strings[34], velocity);
                this.settings.double_put(strings[13], depth);
                this.settings.bool_put(strings[35], applyShiftCheckBox.isSelected());
                this.settings.save(this.configPath);
            } catch (Exception e) {
                throw wrap(e);
            }

            this.totalDelay = 0.0;
            this.sampleCount = 1.0e-40;

            this.appendTimeColumn(newName, velocity, depth, this.session.receiverTable());
            this.appendTimeColumn(newName, velocity, depth, this.session.shotTable());
            this.meanShift = this.totalDelay / this.sampleCount;

            if (this.applyShiftCheckBox.isSelected()) {
                this.appendCenteredColumn(newName, this.session.receiverTable());
                this.appendCenteredColumn(newName, this.session.shotTable());
            }

            this.getDatabaseConnection().updateColumnValues(this.session.receiverTable(), newName);
            this.getDatabaseConnection().updateColumnValues(this.session.shotTable(), newName);
            History history = RefractionSession.getInstance().getHistory();
            try {
                history.addWithTime(strings[30]);
                name = newName.toUpperCase();
                history.add(strings[21] + name);
                history.add(String.format(strings[28], (float) velocity));
                history.add(String.format(strings[11], (float) depth));
                if (this.applyShiftCheckBox.isSelected())
                    history.add(strings[39]);
            } catch (Exception e) {
                throw wrap(e);
            }

            //Save changes
            history.save();

            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == this.okButton) {
                if (!this.applyAndRecord())
                    return;
                this.dispose();
            }
            else if (event.getSource() == this.cancelButton) {
                this.dispose();
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    private static final String[] strings;

    private static Exception wrap(Exception e) { return e; }

    @Override
    public void insertUpdate(DocumentEvent event) {
        try {
            this.validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void removeUpdate(DocumentEvent event) {
        try {
            this.validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // Decodes the packed string table used by the dialog
    static {
        String[] decoded = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0006';
        int pos = -1;
        decode: while (true) {
            int key = 45;
            pos++;
            String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u001e';
                                pos = -1;
                                break;
                        }
                        key = 87;
                        pos++;
                        chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 107;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 6;
                            break;
                        case 4:
                            mask = 23;
                            break;
                        case 5:
                            mask = 93;
                            break;
                        default:
                            mask = 45;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }
}
