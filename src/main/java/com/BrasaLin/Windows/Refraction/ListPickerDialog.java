package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.OptionGroupWidget;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ListPickerDialog extends JDialog 
implements ActionListener,
GenericObjectListener.Listener
{

    protected JButton okButton;
    protected JButton cancelButton;
    protected Checkbox rememberCheckbox;
    protected ProjectListWidget valuePanel;
    protected boolean readOnly;
    
    public OptionGroupWidget selectorWidget;
    public boolean accepted, rememberChecked;
    public String selectedValue;
    public ArrayList<String> selectedValues;
    
    public ListPickerDialog(boolean p_showSelector, boolean p_readOnly) {
        super();
        
        okButton = new JButton(strings[3]);
        cancelButton = new JButton(strings[2]);
        
        rememberCheckbox = new Checkbox(strings[13], false);
        readOnly = false;
        accepted = false;
        rememberChecked = false;
        selectedValue = "";
        selectedValues = new ArrayList<String>();
        
        try {
            getContentPane().setLayout(new BorderLayout());
            
            valuePanel = new ProjectListWidget();
            
            readOnly = p_readOnly;
            
            LinearLayoutWidget loadButtonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                3, null);
            try {
                loadButtonLayout.addComponent(okButton, 0);
                loadButtonLayout.addComponent(cancelButton, 0);
                if(!readOnly) {
                    loadButtonLayout.addComponent(rememberCheckbox, 0);
                }
            } catch(Exception e) {throw e;}
            
            int space = 10;
            try {
                okButton.addActionListener(this);
                cancelButton.addActionListener(this);
                loadButtonLayout.addStretch(space);
                
                selectorWidget = new OptionGroupWidget(LinearLayoutWidget.Direction.Horizontal,
                    null, strings[14], strings[11]);
                    
                if(p_showSelector) {
                    loadButtonLayout.addComponent(selectorWidget, 0);
                }
                
            } catch(Exception e) {throw e;}
            
            selectorWidget.setSelectedIndex(0);
                    
            if(readOnly) {
                JLabel roLabel = new JLabel(strings[4]);
                roLabel.setForeground(Color.red);
                Font f = roLabel.getFont();
                roLabel.setFont(new Font(strings[7], Font.BOLD, f.getSize() + 3));
                getContentPane().add(roLabel, strings[10]);
            
                okButton.setText(strings[6]);
            }
            
            try {
                getContentPane().add(valuePanel, strings[12]);
                getContentPane().add(loadButtonLayout, strings[8]);
                
                setModalityType(ModalityType.APPLICATION_MODAL);
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                pack();
                setSize(1200, 500);
                
                if(readOnly)
                    setTitle(strings[5]);
                else
                    setTitle(strings[9]);
                    
            } catch(Exception e) {throw e;}
            
            
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
            
        } catch(Exception e) {ExceptionMonitor.add(e);}
    }
    
    public void handleGenericObjectListener(Object sender, Object info) {
    }
    
    public void actionPerformed(ActionEvent e) {
        try {
            
            if(e.getSource()==okButton) {
                if(!valuePanel.hasSelection()) {
                    JOptionPane.showMessageDialog(null, strings[0], "", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // In read-only mode all selected names are collected
                if(readOnly) {
                    selectedValues = valuePanel.getSelectedNames();
                } else {
                    // Otherwise the single selected value is kept and also stored
                    // in the shared application data
                    HashMap<String, String> map = SharedApplicationData.singleton().settings;
                    String currentValue = valuePanel.getSelectedName();
                    map.put(strings[1], currentValue);
                    selectedValue = currentValue;
                }
                    
                accepted = true; 
                rememberChecked = rememberCheckbox.getState();
                
                
                this.dispose();
            }
            if(e.getSource()==cancelButton) {
                // accepted is initialized to false
                this.dispose();
            }
            
        } catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

    
    private static final String[] strings;
    
    // Decodes the string table used by this dialog
    static {
        String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0017';
        int position = -1;
        outer: while (true) {
            int key = 41;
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
                                chunkLength = '\u000f';
                                position = -1;
                                break;
                        }
                        key = 14;
                        position++;
                        chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 65;
                            break;
                        case 1:
                            mask = 121;
                            break;
                        case 2:
                            mask = 87;
                            break;
                        case 3:
                            mask = 17;
                            break;
                        case 4:
                            mask = 69;
                            break;
                        case 5:
                            mask = 86;
                            break;
                        default:
                            mask = 102;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }
    
} // end class ListPickerDialog
