package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameInputPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep, DocumentListener {
    protected JTextField nameField=new JTextField(messages[5]);
    protected JLabel statusLabel=new JLabel("");
    protected Color hintColor=new Color(150, 150, 0);
    protected ModelSettings settings;
    private static final String[] messages;
    // decodes the obfuscated message table, stored in two encoded parts
    static{
        String[] decoded=new String[6];
        int count=0;
        String encoded="";
        int encodedLength="".length();
        char chunkLength='\u0006';
        int position=-1;
        int seed=39;
        boolean secondPart=false;
        while(true){
            position++;
            char[] chars=encoded.substring(position,Math.min(position+chunkLength, encoded.length())).toCharArray();
            for(int index=0;index<chars.length;index++){
                int mask;
                switch(index%7){
                    case 0:
                        mask=96;
                        break;
                    case 1:
                        mask=60;
                        break;
                    case 2:
                        mask=18;
                        break;
                    case 3:
                        mask=57;
                        break;
                    case 4:
                        mask=117;
                        break;
                    case 5:
                        mask=116;
                        break;
                    default:
                        mask=82;
                        break;
                }
                chars[index]=(char)(chars[index]^(seed^mask));
            }
            decoded[count++]=new String(chars).intern();
            if((position+=chunkLength)<encodedLength){
                chunkLength=encoded.charAt(position);
                continue;
            }
            if(secondPart){
                break;
            }
            encoded="";
            encodedLength="".length();
            chunkLength='$';
            position=-1;
            seed=16;
            secondPart=true;
        }
        messages=decoded;
    }
    public NameInputPanel(ModelSettings settings) {
        super(LinearLayoutWidget.Direction.Vertical,3,null);
        this.settings=settings;
        try{
            nameField=createSubTextField(messages[2], messages[0],null);
            nameField.getDocument().addDocumentListener(this);
            addComponent(statusLabel, 0);
            addStretch(10);
            validateName();  
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        
    }   
    @Override
    public void actionPerformed(ActionEvent e){
        
    }
    @Override
    public void itemStateChanged(ItemEvent arg0) {
        
    }
    @Override
    public GenericObjectListener getListener(){
        return null;
    }
    @Override
    public boolean isComplete(){
        return validateName();
    }
    @Override
    public void reset(){

    }
    @Override
    public void refresh(){
        try{
            validateName();
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void applySettings(){
        settings.name=nameField.getText();
    }
    public boolean validateName(){
        try{
            String name=nameField.getText();
            statusLabel.setText("");
            if(name.length()<3){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[4]);
                return false;
            }     
            if(! Tools_Strings.isAlphaNumeric(name,true,false)){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[1]);
                return false;
            }  
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(String.format(messages[3]));   
            return true;
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
            return false;
        }
            
    } 
    @Override
    public void insertUpdate(DocumentEvent arg0) {
        try{
            validateName();
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        
    }
    @Override
    public void removeUpdate(DocumentEvent arg0) {
        try{
            validateName();
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void changedUpdate(DocumentEvent arg0) {
        try{
            validateName();
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        
    }

}
