/*
 * Builds a step-by-step import dialog and, once the user accepts it, imports two lists of chosen
 * items into tables supplied by an EchoTableSource. A constructor calls initialize, which creates
 * one EchoConfig and passes it to every page constructor, then orders the pages into steps.
 * runWizard shows the dialog and imports the first survey page's items into the shot tables. Only
 * if that succeeds does it import the second page's items into the receiver tables. It then shows
 * either a count summary or the first error's message. Failures are reported to ExceptionMonitor
 * rather than thrown to the caller.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.ChoiceItem;
import com.BrasaLin.Echos.ChoiceList;
import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.ImportResults;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class EchoCompareWizard {
    /**
     * Created anew on each runWizard call; its accepted flag decides whether any import happens.
     */
    WizardDialog wizard;
    /**
     * Pages whose getItems lists are imported into the shot and receiver tables after the dialog
     * is accepted.
     */
    SurveyWizardPage shotPanel;
    SurveyWizardPage recPanel;
 
    CredentialsPanel paramPanel;
    EchoCounts optionsPanel;
    TextInputPanel filePanel;
    ArrayList<WizardStep> steps;
    
	
	/**
	 * The single config given to every page; runWizard reads notes, description, title, pageIndex
	 * and survey from it after the dialog closes.
	 */
	EchoConfig settings;
	EchoTableSource tableSource;
    /**
     * Inserted into the matched-count lines of the summary message.
     */
    String label;
    
    /**
     * Filled once by the static block below; indexes into it supply every page caption and message
     * prefix.
     */
    private static final String[] strings;
    
    // Decodes the string table; the data comes in two parts, each with its own key.
    static {
        String[] s = new String[30];
        int k = 0;
        int i = -1;
        String s1 = "";
        int c1 = s1.length();
        // Length of the first chunk; after each chunk, the character that follows it gives the
        // next chunk's length.
        char c = '\025';
        int key = 44;
        boolean second = false;
        while (true) {
            // The pre-increment skips the length character, so only chunk characters are XORed.
            char ac[] = s1.substring(++i, Math.min(i + c, s1.length())).toCharArray();
            for (int i1 = 0; ac.length > i1; i1++) {
                int mask;
                // The mask cycles through seven values by position within the chunk, combined with
                // the part's key.
                switch (i1 % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                ac[i1] ^= key ^ mask;
            }
            s[k++] = new String(ac).intern();
            // When one part is used up, decoding restarts on the second part with its own first
            // length and key; the second exhaustion ends the loop.
            if ((i += c) < c1) {
                c = s1.charAt(i);
            } else if (!second) {
                second = true;
                s1 = "";
                c1 = s1.length();
                c = '\031';
                i = -1;
                key = 90;
            } else {
                break;
            }
        }
        strings = s;
    }
    
    /**
     * Builds the variant without the file page; s1 becomes settings.notes, the key later used to
     * find the target tables.
     */
    public EchoCompareWizard(String s,String s1, String s2, String s3, int n,EchoTableSource src){
    try {
        label = s;
    	initialize(false,s1,s2,s3,n,src);
    } catch (Exception e) {
        ExceptionMonitor.add(e);
       
    }    
    }
    
    /**
     * Builds the variant that puts the file page first, with notes starting empty.
     */
    public EchoCompareWizard(String s,String s1, String s2, int n,EchoTableSource src){
        try {
        label = s;
    	initialize(true,"",s1,s2,n,src);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
           
        }    
    	
    }
    
    /**
     * Any exception here is only logged, so the object can be left with some fields unset.
     */
    void initialize(boolean addFilePage,String notes, String description, String title,int selectedPageIndex,EchoTableSource src){
    	try {
    	tableSource = src;
    	settings = new EchoConfig();
    	settings.notes=notes;
    	settings.description=description;
    	settings.title = title;
        settings.pageIndex = selectedPageIndex;
    	// Fresh primary and secondary queues are created for each wizard, so wizards do not share
    	// them.
    	settings.primaryQueue = ChoiceList.createPrimary();
    	settings.secondaryQueue = ChoiceList.createSecondary();
    	
        paramPanel = new CredentialsPanel(settings);
  
    	optionsPanel = new EchoCounts(settings);
    	
    	shotPanel = new SurveyWizardPage(true,strings[12],strings[23],settings,src,false);
    	recPanel = new SurveyWizardPage(true,strings[15],strings[29],settings,src,false);
    	String f = strings[11];

        filePanel = new TextInputPanel(strings[7],settings,src,f);
    	
    	steps = new ArrayList<WizardStep>();
    	// The file page, when present, is always the first step; the other four follow in a fixed
    	// order.
    	if(addFilePage)
    		steps.add(new WizardStep(filePanel,strings[10],strings[9]));
    	steps.add(new WizardStep(paramPanel,strings[5],strings[13]));
    	
        steps.add(new WizardStep(optionsPanel,strings[4],strings[18]));
        
        steps.add(new WizardStep(shotPanel,strings[24],strings[3]));
        
        steps.add(new WizardStep(recPanel,strings[25],strings[26]));
       
    	} catch (Exception e) {
            ExceptionMonitor.add(e);
           
        }
    }
    
    /**
     * Returns notes rather than title; notes is also the lookup key that runWizard passes to
     * findShotIndex.
     */
    public String getTitle()
    {
    	return settings.notes;
    }
    
    /**
     * Returns true only when the dialog is accepted and both imports succeed; cancellation, an
     * import error or any other exception gives false.
     */
    public boolean runWizard()
    {
        String [] timeStamp = EchoConfig.getSharedStrings();
    	try {
    	wizard = new WizardDialog(steps,strings[6],800,700);
        wizard.showDialog();
        if(wizard.accepted)
        {
        	ChoiceList slist = shotPanel.getItems();
        	ChoiceList rlist = recPanel.getItems();
        	ImportResults sresults = null;
        	ImportResults rresults = null;
        	boolean error1 = false;
        	boolean error2 = false;
        	Exception serror = null;
        	Exception rerror = null;
        	
        	Table_Abstract sTable = tableSource.getShotTable();
            Table_Abstract rTable = tableSource.getRecTable();
            
        	// The index is searched among shot tables first and then among receiver tables, and
        	// the same index selects both target tables.
        	int index = tableSource.findShotIndex(settings.notes);
            if(index<0)
                index = tableSource.findRecIndex(settings.notes);
            
        	Table_Abstract zt = tableSource.getShotTableAt(index);
            Table_Abstract z = tableSource.getRecTableAt(index);
            // The survey name passed to both imports comes from the page index and the survey
            // stored in settings.
            String survName = EchosLibrary.findLineText(settings.pageIndex,settings.survey);
        	try {
        	// Its total, matched, added and skipped counts feed the summary message.
        	sresults = EchoImporter.importChoices(sTable,zt,slist, settings.description, survName, settings.title);
        	
        	// Collects the values of the imported items and hands them to setSelections for the
        	// shot target table, keyed by notes.
        	List<ChoiceItem> slist2 = slist.getItems();
            List<String> survListS = new ArrayList<String>();
            Iterator<ChoiceItem> iterator = slist2.iterator();
            while(true)
            {
                if(iterator.hasNext())
                {
                    ChoiceItem citem = iterator.next();
                    String line = citem.getValue();
                    try{
                    survListS.add(line);
                    if(timeStamp!= null)
                        continue;
                    if(timeStamp== null)
                        break;
                    } catch(Exception e){
                        throw e;
                    }
                }
                tableSource.setSelections(zt, settings.notes, survListS);
                break;
            }
        	} catch (Exception e) {
        	    error1 = true;
        	    serror = e;
                ExceptionMonitor.add(e);
               
            }
        	
        	try {
        	// Skipping this after a shot failure leaves the receiver tables untouched.
        	if(!error1)
        	{
        	rresults = EchoImporter.importChoices(rTable,z,rlist, settings.description, survName, settings.title);
        	
        	List<ChoiceItem> slist2 = rlist.getItems();
            List<String> survListR = new ArrayList<String>();
            Iterator<ChoiceItem> iterator = slist2.iterator();
            while(true)
            {
                if(iterator.hasNext())
                {
                    ChoiceItem citem = iterator.next();
                    String line = citem.getValue();
                    try{
                    survListR.add(line);
                    if(timeStamp!= null)
                        continue;
                    if(timeStamp== null)
                        break;
                    } catch(Exception e){
                        throw e;
                    }
                }
                tableSource.setSelections(z, settings.notes, survListR);
                break;
            }
        	}
        	} catch (Exception e) {
        	    error2 = true;
        	    rerror = e;
                ExceptionMonitor.add(e);
               
            }

        try {
        	// Both results are non-null here, because each import assigns its result before
        	// anything else in its block can fail.
        	if(!error1 && !error2)
        	{
        	StringBuilder sbuf = new StringBuilder();
        	sbuf.append(strings[17]);
        	// Each count becomes one line, e.g. total 12 gives the strings[0] prefix followed by
        	// "12" and a newline.
        	sbuf.append(strings[0] + Integer.toString(sresults.total) + "\n");
            sbuf.append(strings[27] + label + strings[14] + Integer.toString(sresults.matched) + "\n");
            sbuf.append(strings[8] + Integer.toString(sresults.added) + "\n");
            sbuf.append(strings[1] + Integer.toString(sresults.skipped) + "\n");
            
        	sbuf.append(strings[19] + Integer.toString(rresults.total) + "\n");
            sbuf.append(strings[2] + label + strings[22] + Integer.toString(rresults.matched) + "\n");
            sbuf.append(strings[28] + Integer.toString(rresults.added) + "\n");
            sbuf.append(strings[21] + Integer.toString(rresults.skipped) + "\n");
        	 
        	JOptionPane.showMessageDialog(
                    null,
                    sbuf.toString()
                    );
        	
                return true;
        	}
        	// error1 is checked first; since it prevents the receiver import, at most one error
        	// message is shown.
        	if(error1)
        	{
        	   StringBuilder sbuf = new StringBuilder();
                sbuf.append(strings[16]);
               sbuf.append(serror.getMessage()); 
                   
        	    JOptionPane.showMessageDialog(null, sbuf.toString());
        	    
        	    return false;
        	} 
        	if(error2){
        	    StringBuilder sbuf = new StringBuilder();
                sbuf.append(strings[20]);
               sbuf.append(rerror.getMessage()); 
                   
                JOptionPane.showMessageDialog(null,sbuf.toString());
                return false;
        	}
            } catch (Exception e) {
                // Rethrown to the outer handler, which logs it and returns false.
                throw e;
               
            }
        	return true;
        }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
           
        }
		// Reached when the dialog was closed without being accepted.
		return false;
    }
    
}
