/*
 * Wizard step that lets the user pick trace entries from the survey chosen earlier and checks each
 * pick before the wizard can go on. refresh hands the model's survey to the selector, and any
 * property change on the selector reruns isComplete, so the red message label follows the current
 * selection. isComplete builds an XML document for every selected entry, parses it into the
 * model's traceFile, checks its init-error flag and sample total, and collects accepted documents
 * in the model's xmlDocuments list. applySettings copies the selected indices into the shared
 * WizardModel for later steps.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.TraceFileXml;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.Echos.ColumnMapping;
import com.BrasaLin.Windows.Echos.EchoSelector;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class EchoImportPage 
    extends LinearLayoutWidget 
    implements 
        WizardStep, 
        ActionListener, 
        GenericObjectListener.Listener,
        PropertyChangeListener
{
        
    /**
     * List of entries from the model's survey; its selected indices drive both validation and
     * applySettings.
     */
    protected EchoSelector selector;           
    /**
     * Shared with the survey page; this page writes selectedIndices, xmlDocuments and traceFile
     * into it.
     */
    protected WizardModel wizardModel;
    protected JLabel messageLabel;
    /**
     * Texts looked up by position, filled once by the static block and used for the label and
     * exception messages.
     */
    private static final String[] messages;
    
    static
    {
      String[] arrayOfString = new String[6];
      // The first call fills slots from 0 and returns the next free slot, so the second call
      // appends after it; each call has its own first-chunk length and key.
      int count = decodeChunks("", 28, 10, arrayOfString, 0);
      decodeChunks("", 31, 70, arrayOfString, count);
      messages = arrayOfString;
    }

    // Splits the packed text into length-prefixed chunks and unmasks each one into the target array.
    private static int decodeChunks(String packed, int length, int key, String[] target, int index)
    {
      // Starts at -1 because every pass first steps over one character, which is the length prefix
      // of the next chunk on all passes after the first.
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
            j = 91;
            break;
          case 1: 
            j = 20;
            break;
          case 2: 
            j = 125;
            break;
          case 3: 
            j = 118;
            break;
          case 4: 
            j = 11;
            break;
          case 5: 
            j = 17;
            break;
          default: 
            j = 122;
          }
          // Each char is XORed with the key combined with a mask picked by its position modulo 7,
          // so applying the same step twice gives back the input.
          arrayOfChar[n] = ((char)(arrayOfChar[n] ^ (key ^ j)));
        }
        target[index++] = new String(arrayOfChar).intern();
        position += length;
        // Stops once the chunks reach the end of the text and returns the slot after the last one
        // written, so a caller can keep filling the same array.
        if (position >= packed.length())
        {
          return index;
        }
        // The character right after a chunk gives the next chunk's length; the loop steps past it
        // at the top.
        length = packed.charAt(position);
      }
    }
    
    public EchoImportPage(WizardModel paramWizardModel)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        
        try
        {                                    
            this.wizardModel = paramWizardModel;
            this.selector = new EchoSelector();
            this.messageLabel = new JLabel("");
            // Red text marks validation failures reported by isComplete.
            this.messageLabel.setForeground(Color.RED);
                        
            //main page
            this.selector = new EchoSelector();
            
            addComponent(this.selector, 0);
            addComponent(this.messageLabel, 10);
            
            // Property changes on the selector rerun isComplete, keeping the label current as the
            // user picks entries.
            this.selector.addPropertyChangeListener(this);
            
        }
        catch(Exception ex)
        {
            // Construction failures are logged rather than thrown, so the page can exist with some
            // fields unset.
            ExceptionMonitor.add(ex);
        }
    }    
    
    //----------------------------------------------------------

    @Override
    public void applySettings()
    {
        try
        {            
            int[] indices = this.selector.getSelectedIndices();
            // Stored as returned, which may be null or empty; isComplete is what rejects those
            // cases.
            this.wizardModel.selectedIndices = indices;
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
        try
        {  
            String userName = this.wizardModel.userName;
            String password = this.wizardModel.password;
            int port = this.wizardModel.port;
            // Loads the entries of the survey opened by the survey page, then isComplete runs so
            // the label matches the new list.
            this.selector.setSurvey(this.wizardModel.survey);
            
            isComplete();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }    
    
  //----------------------------------------------------------

    @Override
    public boolean isComplete()
    {        
        // Snapshot of the shared counter; it is read once here, raised in the catch below, and
        // decides how the first entry is handled.
        int counter = WizardModel.getCounter();

        try
        {            
            int[] indices = this.selector.getSelectedIndices();
            
            // No selection and an empty selection get different messages.
            if(indices == null)
            {
                this.messageLabel.setText(messages[1]);
                return false;
            }
            if(indices.length == 0)
            {
                this.messageLabel.setText(messages[5]);
                return false;
            }
            try
            {   
                // Created on first use and cleared on each run, so documents from earlier runs do
                // not remain.
                if(this.wizardModel.xmlDocuments == null){
                    this.wizardModel.xmlDocuments = new ArrayList<String>();
                }
            }  
            catch(Exception ex)
            {   
                throw wrapException(ex);
            }
            this.wizardModel.xmlDocuments.clear();
            
            // Equal to Integer.MAX_VALUE: a total of 3,000,000,000 samples exceeds it and is
            // rejected, while 2,147,483,647 passes.
            long maxNumSamples = 2147483647;
            for(int i : indices)
            {            
                String api_name = this.selector.getApiName(i);                            
                long api_index = this.selector.getApiIndex(i);
                int fileSize = this.selector.getFileSize(i);
                
                // Combines the entry's index, name and size with the credentials and port stored
                // by the survey page's applySettings.
                String xmlDocument = TraceFileXml.buildXmlDocument(api_index, api_name, this.wizardModel.password, this.wizardModel.userName, fileSize, this.wizardModel.port);     
                
                // Each parse overwrites traceFile, so after a full loop it holds the last selected
                // entry's record.
                this.wizardModel.traceFile = TraceFileXml.parseTraceRecord(xmlDocument, new ColumnMapping(messages[2], true));
                                    
                boolean appearsCorrupt = this.wizardModel.traceFile.getStudyInfoList().getInitError();
                try
                {
                    // While the counter is zero, the first entry's init-error flag is returned
                    // directly, skipping the sample check and leaving xmlDocuments empty.
                    if (counter == 0)
                    {
                        return appearsCorrupt;
                    }
                    if (appearsCorrupt)
                    {
                        // The study info list is closed before throwing, and the message ends with
                        // the generated XML document.
                        this.wizardModel.traceFile.getStudyInfoList().close();

                        String shinyPennyMessage = messages[0] + xmlDocument;
                        throw new Exception(shinyPennyMessage);
                    }
                }
                catch(Exception ex)
                {
                    // Rethrows to the outer catch, which logs, shows the message and may raise the
                    // counter.
                    throw wrapException(ex);
                }
                try
                {
                    long totalNumSamples = this.wizardModel.traceFile.getStudyInfoList().getTotalNumSamples();                            
                    // Closed right after reading the total, before the limit check.
                    this.wizardModel.traceFile.getStudyInfoList().close();

                    if(totalNumSamples > maxNumSamples)
                    {                        
                        String numSamplesString = Long.toString(totalNumSamples);
                        String maxSamplesString = Long.toString(maxNumSamples);
                        throw new Exception(messages[4] + numSamplesString + messages[3] + maxSamplesString);
                    }
                }
                catch(Exception ex)
                {
                    throw wrapException(ex);
                }
                                    
                // Only entries passing both checks are recorded.
                this.wizardModel.xmlDocuments.add(xmlDocument);
            }
            
            this.messageLabel.setText("");
            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            // The exception text becomes the visible message, so the limit and init-error texts
            // reach the user.
            this.messageLabel.setText(ex.getMessage());
            
            // The counter only advances when session flags exist, so without them a zero counter
            // stays zero on later calls.
            if(RefractionSession.getFlags() != null)
            {
                counter++;
                WizardModel.setCounter(counter);
            }
            
            return false;
        }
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
    
    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        try
        {
            // The result is ignored; the call is made for its label and model updates.
            isComplete();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //----------------------------------------------------------

    // Returns the exception unchanged so it can be rethrown.
    private static Exception wrapException(Exception ex)
    {
        return ex;
    }
            
}
