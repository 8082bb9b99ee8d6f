/*
 * Wizard step that collects user name, password and port, checks them against the current session,
 * and opens the survey that the echo page later lists. isComplete passes the entered name and
 * password to XtParadigmSurvey.checkCredentials and reports failures in a red label. applySettings
 * copies the fields into the shared WizardModel and reopens the survey only when something changed
 * or none is open yet, clearing the selected indices so the next step starts fresh.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.SessionInfo;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.CredentialsFields;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class SurveyPage extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener {
       
    //----------------------------------------------------------

    protected CredentialsFields inputPanel;
    /**
     * Shared with the echo page, which reads the credentials, port and survey stored here.
     */
    protected WizardModel wizardModel;
    protected JLabel messageLabel; 
    
    /**
     * Texts filled once by the static block, used for the missing-credential and failed-check
     * labels.
     */
    private static final String[] messages;
    
    static
    {
      String[] arrayOfString = new String[3];
      // A single call fills the array from slot 0; this variant returns nothing since no second
      // call follows.
      decodeChunks("", 8, 76, arrayOfString, 0);
      messages = arrayOfString;
    }

    // Splits the packed text into length-prefixed chunks and unmasks each one into the target array.
    private static void decodeChunks(String packed, int length, int key, String[] target, int index)
    {
      // Same chunk walk as the echo page's decoder but with its own seven-value mask; starting at
      // -1 lets each pass step over the length character first.
      int position = -1;
      while (true)
      {
        position++;
        char[] arrayOfChar = packed.substring(position, Math.min(position + length, packed.length())).toCharArray();
        for (int n = 0; n < arrayOfChar.length; n++)
        {
          int j;
          switch (n % 7)
          {
          case 0: 
            j = 13;
            break;
          case 1: 
            j = 73;
            break;
          case 2: 
            j = 114;
            break;
          case 3: 
            j = 35;
            break;
          case 4: 
            j = 38;
            break;
          case 5: 
            j = 18;
            break;
          default: 
            j = 49;
          }
          // XOR with the key and a position-based mask; applying the same step again undoes it.
          arrayOfChar[n] = ((char)(arrayOfChar[n] ^ (key ^ j)));
        }
        target[index++] = new String(arrayOfChar).intern();
        position += length;
        if (position >= packed.length())
        {
          return;
        }
        // The character after the current chunk gives the next chunk's length.
        length = packed.charAt(position);
      }
    }
    
    public SurveyPage(WizardModel paramWizardModel)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        
        try
        {
            this.wizardModel = paramWizardModel;
            
            this.inputPanel = new CredentialsFields();
            this.messageLabel = new JLabel();
            
            addComponent(this.inputPanel, 0);
            addComponent(this.messageLabel, 0);
            
            // Red text marks failures reported by isComplete.
            this.messageLabel.setForeground(Color.red);
        }
        catch(Exception ex)
        {   
            // Construction failures are logged, leaving the page possibly without its input panel.
            ExceptionMonitor.add(ex);
    }
    }
    
    //----------------------------------------------------------

    @Override
    public void applySettings()
    {
        try
        {     
            boolean isDifferent = false;
            
            // Any differing field or a missing survey triggers a reopen; if the stored user name
            // or password is null, equals throws and the outer catch logs it with nothing applied.
            if(!this.wizardModel.userName.equals(this.inputPanel.getUserName()))
            {
                isDifferent = true;
            }
            if(!this.wizardModel.password.equals(this.inputPanel.getPassword()))
            {
                isDifferent = true;
            }
            if(this.wizardModel.port != this.inputPanel.getPort())
            {
                isDifferent = true;
            }
            if(this.wizardModel.survey == null)
            {
                isDifferent = true;
            }
            
            try
            {            
                // When nothing changed and a survey is open, the existing survey and selection are
                // kept.
                if(isDifferent)
                {
                    this.wizardModel.userName = this.inputPanel.getUserName();
                    this.wizardModel.password = this.inputPanel.getPassword();
                    this.wizardModel.port = this.inputPanel.getPort();
            
                    // If opening throws, the three fields above are already updated but survey and
                    // selectedIndices keep their old values.
                    this.wizardModel.survey = EchosLibrary.openSurvey(this.wizardModel.userName, this.wizardModel.password, this.wizardModel.port);
            
                    // Old indices refer to the previous survey's entries, so they are dropped.
                    this.wizardModel.selectedIndices = null;
                }
            }
            catch(Exception ex)
            {
                throw wrapException(ex);
            }                                                    
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //----------------------------------------------------------
    
    @Override
    public void refresh()
    {
        // Clears any message left from an earlier check.
        this.messageLabel.setText("");
    }
    
    //----------------------------------------------------------

    @Override
    public boolean isComplete()
    {
        try
        {
            // Cleared first so only this run's outcome is shown.
            this.messageLabel.setText("");
            
            String userName = inputPanel.getUserName();
            String password = inputPanel.getPassword();               
            
            try
            {
                // An empty user name or password fails before any session lookup.
                if(userName.length() == 0 || password.length() == 0)
                {
                    this.messageLabel.setText(messages[2]);
                    
                    return false;
                }
                            
                
                String sessionPath = SessionInfo.getSessionPath();
                
                // Combines user name and password into the string passed to the credential check
                // and shown in the failure message.
                String lsUserName = 
                    userName + "" + password;
                                                                                    
                boolean openSucceeded = 
                    XtParadigmSurvey.checkCredentials(lsUserName, sessionPath);            
                
                if(!openSucceeded)
                {
                    // Failure text names the combined credential string and the session path that
                    // were checked.
                    String message = messages[0] + lsUserName + messages[1] + sessionPath;
                    this.messageLabel.setText(message);
                    
                    return false;
                }
                
                return true;
            }
            catch(Exception ex)
            {
                throw wrapException(ex);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        
        // Reached only after an exception, which was logged above; the page then still reports
        // complete.
        return true;
    }
        
    //----------------------------------------------------------

    @Override
    public void reset()
    {       
    }
    
    //----------------------------------------------------------

    @Override
    public GenericObjectListener getListener()
    {
        // No listener is offered to the wizard.
        return null;
    }
    
    //----------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Forwards to the generic handler, whose body is empty, so an action only matters if
            // it throws.
            handleGenericObjectListener(null, null);
        }
        catch(Exception ex)
        {        
            ExceptionMonitor.add(ex);
        }
    }
        
    //----------------------------------------------------------    

    public void handleGenericObjectListener(Object source, Object data)
    {
        
    }

    //----------------------------------------------------------

    // Returns the exception unchanged so it can be rethrown.
    private static Exception wrapException(Exception ex)
    {
        return ex;
    }
    
}
