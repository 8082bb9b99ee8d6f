package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnValueDialog extends JDialog
implements ActionListener,
ItemListener,
ITraceTableScannerMonitor,
GenericObjectListener.Listener
{
    
    protected JButton okButton;
    protected JButton cancelButton;
    protected ComboStringListWrapper columnList;
    protected JTextField valueField;
    protected JLabel statusLabel;
    protected JProgressBar progressBar;
    
    public boolean completed;
    
    public ColumnValueDialog() {
        
        okButton = new JButton(strings[14]);
        cancelButton = new JButton(strings[1]);
        columnList = new ComboStringListWrapper();
        valueField = new JTextField("");
        statusLabel = new JLabel(" ");
        progressBar = new JProgressBar();
        
        completed = false;
        
        try {
            getContentPane().setLayout(new BorderLayout());
            
            // Column and value fields
            
            LinearLayoutWidget topLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                3, null);
            
                GridLayoutWidget fieldGrid = topLayout.createGridLayoutWidget(3, null, 0);
                    
                    int row = 0;
                    fieldGrid.addSimple(row++, new JLabel(strings[9]), columnList);
                    fieldGrid.addSimple(row++, new JLabel(strings[17]), valueField);
                    
                columnList.setPreferredSelected(strings[7]);
                
                columnList.listener().addListener(this);
                
                topLayout.addComponent(statusLabel, 0);
                
                    progressBar.setMaximum(1000);
                topLayout.addComponent(progressBar, 0);
        
        topLayout.addStretch(10);
        
            LinearLayoutWidget loadButtonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                3, null);
            
                loadButtonLayout.addComponent(okButton, 0);
                loadButtonLayout.addComponent(cancelButton, 0);
                okButton.addActionListener(this);
                cancelButton.addActionListener(this);
            loadButtonLayout.addStretch(10);
        
            getContentPane().add(topLayout, strings[12]);
            getContentPane().add(loadButtonLayout, strings[16]);
            
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width + 50, getSize().height);
            
            setTitle(strings[0]);
            setLocationRelativeTo(null);
            
        } 
        catch(Exception e) {ExceptionMonitor.add(e);}
    }

    public void setPercentDone(double value) {
        try {
            value = Math.max(value, 0);
            value = Math.min(value, 99.99);
            progressBar.setValue((int)(10 * value));
            progressBar.paintImmediately(0, 0, 500, 30);
        } catch(Exception e) {ExceptionMonitor.add(e);}
    }
    
    public void setMessage(String message) {
    }
    
    protected DatabaseConnection getDatabase() {
        try {
            return RefractionSession.getInstance().getDatabase();
        } catch(Exception e) {ExceptionMonitor.add(e);}
        return null;
    }
    
    public void itemStateChanged(ItemEvent ie) {
    }
    
    /**
     * Loads all of the column names from the trace table.
     */
    protected void loadColumns() {
        try {
            
            ITraceTable localTraceTable = RefractionSession.getInstance().getProject().traceTable();
            ArrayList<String> columnTitleList = null;
            
            columnTitleList = localTraceTable.columns();
            columnList.setStringArray(columnTitleList);
            
        } catch(Exception e) {ExceptionMonitor.add(e);}
    }
    
    public void showDialog() {
        try {
            completed = false;
            loadColumns();
            
            progressBar.setValue(0);
            validateSelection();
            
            setVisible(true);
            requestFocus();
        }
        catch(Exception e) {ExceptionMonitor.add(e);}
    }
    
    /**
     * Checks whether the selected column may be changed, and updates the status label
     *      and the OK button accordingly.
     */
    protected boolean validateSelection() {
        try {
            String value = columnList.getSelectedString();
            boolean incorrectValue = false;
            if(value.equalsIgnoreCase(strings[8])||
                    value.equalsIgnoreCase(strings[5])||
                    value.equalsIgnoreCase(strings[2])||
                    value.equalsIgnoreCase(strings[11])||
                    value.equalsIgnoreCase(strings[10])||
                    value.equalsIgnoreCase(strings[3]))
            {
                incorrectValue = true;
            }
                    
            if(incorrectValue) {
                okButton.setEnabled(false);
                statusLabel.setText(strings[6]);
                statusLabel.setForeground(Color.red);
                return false;
            }
            
            statusLabel.setText(strings[15]);
            okButton.setEnabled(true);
            return true;
        }
        catch(Exception e) {ExceptionMonitor.add(e);}
        return false;
    }
    
    
    public void handleGenericObjectListener(Object sender, Object info) {
        try {
            validateSelection();
        } catch(Exception e) {ExceptionMonitor.add(e);}

    }
    
    /**
     * Updates selected column for all records. This is a one way process -- you cannot restore the old value.
     */
    protected void applyValue() {
        try {
            if(!validateSelection()) return;
            
            String columnName = columnList.getSelectedString();
            int response = JOptionPane.showConfirmDialog(this,
                strings[13]
                + columnName,
                strings[4],
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null);
            
            if(response != JOptionPane.YES_OPTION) return;
            
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            ITraceTable localTraceTable = RefractionSession.getInstance().getProject().traceTable();
            int columnIndex = localTraceTable.column_indexOfColumn(columnName);
            DataType cType = localTraceTable.column_type(columnIndex);
            
            // Ensure that the value has the correct data type
            
            if(cType==DataType.Int || cType==DataType.Short) {
                int iValue = Tools_Widget.extractInteger(valueField, 0, -100000000, 100000000);
                
                for(long traceIndex=0; traceIndex < localTraceTable.rowCount(); traceIndex++) {
                    localTraceTable.putInt(traceIndex, columnIndex, iValue);
                    
                    if(traceIndex % 10000==0) {
                        setPercentDone(100.0 * traceIndex / localTraceTable.rowCount());
                    }
                }
                
            } else {
                
                float fValue = (float)Tools_Widget.extractDouble(valueField, 0, -100000000, 100000000);
                
                for(long traceIndex=0; traceIndex < localTraceTable.rowCount(); traceIndex++) {
                    localTraceTable.putFloat(traceIndex, columnIndex, fValue);
                    
                    if(traceIndex % 10000==0) {
                        setPercentDone(100.0 * traceIndex / localTraceTable.rowCount());
                    }
                }
                
            }
            
            localTraceTable.saveCurrentSection();
            
            setCursor(Cursor.getDefaultCursor());
            progressBar.setValue(0);
            completed = true;
            
            this.dispose();
        } catch(Exception es) {ExceptionMonitor.add(es);}
    }
    
    public void actionPerformed(ActionEvent e) {
        try {
            
            if(e.getSource()==okButton) {
                applyValue();
                return;
            }
            if(e.getSource()==cancelButton) {
                this.dispose();
            }
            
        } catch(Exception ee) {
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(ee);
        }
    }

    
    private static final String[] strings;
    
    // Decodes the string table used by this dialog
    static {
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0016';
        int position = -1;
        outer: while (true) {
            int key = 122;
            position++;
            String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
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
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0005';
                                position = -1;
                                break;
                        }
                        key = 104;
                        position++;
                        chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 49;
                            break;
                        case 1:
                            mask = 103;
                            break;
                        case 2:
                            mask = 107;
                            break;
                        case 3:
                            mask = 15;
                            break;
                        case 4:
                            mask = 3;
                            break;
                        case 5:
                            mask = 48;
                            break;
                        default:
                            mask = 24;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }
    
} // end class ColumnValueDialog
