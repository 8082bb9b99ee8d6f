package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterRowWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class TimeShiftWorker2 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {
    protected JTabbedPane tabbedPane;
    protected ArrayList<ParameterRowWidget> rowWidgets;
    protected ArrayList<JCheckBox> checkBoxes;
    protected ArrayList<JTextField> textFields;
    protected ArrayList<String> rowKeys;
    protected ArrayList<String> columnKeys;
    protected ArrayList<String> valueKeys;
    protected ArrayList<String> flagKeys;

    protected Ensemble ensemble = null;

    public TimeShiftWorker2(){

        rowKeys = new ArrayList<String>();
        columnKeys = new ArrayList<String>();
        valueKeys = new ArrayList<String>();
        flagKeys = new ArrayList<String>();
        try {
            workerName = strings[0];
            description = strings[8];
            category = strings[14];
            enabled=true;

            for(int i=0;i<4;i++){
                rowKeys.add(strings[7]+Integer.toString(i));
                columnKeys.add(strings[2]+Integer.toString(i));
                valueKeys.add(strings[13]+Integer.toString(i));
                flagKeys.add(strings[11]+Integer.toString(i));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public String uniqueID(){return strings[18];}

    public void handleMessenger(Messenger.Message message, Object source, Object value){
        try {
            if(message== Messenger.Message.ColumnsModified || message== Messenger.Message.ProjectVersionChanged){
                refreshEditor();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean requiresTraceTableColumns(){

        try {
            for(int i=0;i<rowKeys.size();i++){

                String columnName = parameters.string_get(rowKeys.get(i), strings[19]);
                boolean flagged = parameters.bool_get(flagKeys.get(i), false);

                if(flagged) {
                    if (columnName.equalsIgnoreCase(strings[15])) {
                        return true;
                    }
                }

            }

            return false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }

    }

    @Override
    public void getParametersFromWidget(){
        try {
            if(tabbedPane ==null){ return; }
            RefractionSession.getInstance().refresh();
            for(int i=0;i<rowWidgets.size();i++){
                boolean flag = checkBoxes.get(i).isSelected();
                parameters.bool_put(flagKeys.get(i), flag);
                double value = Double.parseDouble(textFields.get(i).getText());
                parameters.double_put(valueKeys.get(i), value);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent){
        try {
            for(int i=0;i<rowWidgets.size();i++){
                if(actionEvent.getSource()== checkBoxes.get(i)){
                    boolean flag = checkBoxes.get(i).isSelected();
                    parameters.bool_put(flagKeys.get(i),flag);
                }
                if(actionEvent.getSource()== textFields.get(i)){
                    double value = Double.parseDouble(textFields.get(i).getText());
                    parameters.double_put(valueKeys.get(i), value);
                }
            }
            broadcast(this, strings[9]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshEditor(){}

    @Override
    public boolean hasEditorWidget(){return true;}

    @Override
    public JComponent editorWidget() throws Exception {

        try {
            if(tabbedPane ==null){
                tabbedPane = new JTabbedPane();
                checkBoxes = new ArrayList<JCheckBox>();
                textFields = new ArrayList<JTextField>();
                rowWidgets = new ArrayList<ParameterRowWidget>();

                for(int i=0;i<rowKeys.size();i++){

                    LinearLayoutWidget columnWidget = LinearLayoutWidget.vert(0, null);
                    tabbedPane.addTab(String.format(strings[10], i + 1), columnWidget);

                    ParameterRowWidget rowWidget = new ParameterRowWidget(null, 0, parameters, this, rowKeys.get(i), columnKeys.get(i), strings[3], strings[20]);

                    JCheckBox checkBox = new JCheckBox(strings[12]);
                    checkBox.addActionListener(this);
                    checkBoxes.add(checkBox);

                    JTextField textField = new JTextField(strings[5]);
                    textField.addActionListener(this);
                    textFields.add(textField);

                    rowWidgets.add(rowWidget);

                    rowWidget.addSimple(2, new JLabel(strings[4]), textField);
                    rowWidget.addSimple(3, new JLabel(" "), checkBox);

                    columnWidget.addComponent(rowWidget, 0);
                    double value = parameters.double_get(valueKeys.get(i),1.0);
                    textField.setText(Double.toString(value));
                    boolean flag = parameters.bool_get(flagKeys.get(i),false);
                    checkBox.setSelected(flag);
                    columnWidget.addStretch(10);

                }

                refreshEditor();
                Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);
                Messenger.singleton().addListener(this);

            }

            return tabbedPane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    protected void work(Ensemble theEnsemble)throws Exception{

        try {
            ensemble = theEnsemble;

            if(tabbedPane !=null){

                for(int i=0;i<valueKeys.size();i++){
                    double value = Double.parseDouble(textFields.get(i).getText());
                    parameters.double_put(valueKeys.get(i),value);
                }
            }

            for(int i=0;i<rowKeys.size();i++){

                String headerKey = parameters.string_get(rowKeys.get(i),strings[17]);
                String columnName = parameters.string_get(columnKeys.get(i),strings[19]);
                double value = parameters.double_get(valueKeys.get(i),1.0);
                boolean flagged = parameters.bool_get(flagKeys.get(i), false);

                if(flagged) {
                    if (ensemble.dictionary().containsEntry(headerKey, columnName)) {
                        int index = ensemble.dictionary().getEntryIndex(headerKey, columnName);
                        for (int j = 0; j < ensemble.traceCount(); j++) {
                            EnsembleTrace trace = ensemble.trace(j);
                            double shift = value * trace.header().getDouble(index);
                            trace.data().addShiftToFirstSampleCoord((float) shift);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }

    }

    public void reloadEditorWidgetFromParams(){}

    public int outputCount(){return 1;}

    public boolean outputValid(int portNumber)throws Exception{
        if(portNumber!=0){ return false; }
        return ensemble!=null;
    }

    @Override
    public Ensemble output(int portNumber)throws Exception{
        if(portNumber==0){ return ensemble; }
        return null;
    }

    public String outputName(int portNumber)throws Exception{
        if(portNumber==0){ return strings[1]; }
        return strings[6];
    }

    public void handleGenericObjectListener(Object source, Object value){
        try {
            RefractionSession.getInstance().refresh();
            broadcast(this, strings[16]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    static private final String[] strings;
    // Decodes the packed, length-prefixed string table.
    static
    {
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\f';
        int position = -1;
        int key = 73;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0006';
            position = -1;
            key = 101;
        }
        strings = decoded;
    }

}
