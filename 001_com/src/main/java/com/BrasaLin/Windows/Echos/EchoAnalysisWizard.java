/*
 * Runs a settings wizard, then processes shot and receiver tables and reports the outcome.
 * `initialize` builds one `EchoState` and passes it to every page, so the choices made on any page
 * are what `run` later reads. `run` shows a `WizardDialog` over those pages. If the dialog is
 * accepted, it processes the shot table and then the receiver table into the data-source entry
 * named by the settings label, creating that entry if needed. It stores each side's attribute
 * names and shows either a count summary or the first error message. Unexpected exceptions are
 * handed to `ExceptionMonitor` rather than thrown to the caller.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoProcessor;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Wizard-like dialog which collects the echo settings, then processes the
 * shot and receiver tables and reports the result in a message box.
 */
public class EchoAnalysisWizard {

    /**
     * Set only in `run`; read afterwards for its `accepted` flag.
     */
    WizardDialog wizard;
    EchoTablePage shotPage;
    EchoTablePage receiverPage;
    EchoOptionsPage optionsPage;
    EchoQualityPage qualityPage;
    EchoFilePage filePage;
    /**
     * Page list in insertion order: the optional file page, then options, quality, shot and
     * receiver.
     */
    ArrayList<WizardDialog.WizardPage> pages;
    /**
     * Single state object shared by all pages and read by `run` after the dialog closes.
     */
    EchoState settings;
    EchoDataSource dataSource;
    /**
     * Holds the constructor's `title` argument; the summary message inserts it into both
     * accepted-count lines.
     */
    String name;
    private static final String[] strings;

    /**
     * Includes the file page and passes an empty label. The `name` argument becomes
     * `settings.name`.
     */
    public EchoAnalysisWizard(String title, String description, String name, int rank, EchoDataSource datasource)
    {
        try
        {
            this.name = title;
            this.initialize(true, "", description, name, rank, datasource);
        }
        catch (Exception exc) { ExceptionMonitor.add(exc); }
    }

    /**
     * Omits the file page and uses `type` as the settings label.
     */
    public EchoAnalysisWizard(String title, String type, String description, String name, int rank, EchoDataSource datasource)
    {
        try
        {
            this.name = title;
            this.initialize(false, type, description, name, rank, datasource);
        }
        catch (Exception exc) { ExceptionMonitor.add(exc); }
    }

    /**
     * The parameter order differs from the constructors: `title` becomes `settings.label` and
     * `type` becomes `settings.name`. An exception anywhere is logged, and the later steps are
     * skipped.
     */
    void initialize(boolean showFilePage, String title, String description, String type, int rank, EchoDataSource datasource)
    {
        try
        {
            this.dataSource = datasource;
            this.settings = new EchoState();
            this.settings.label = title;
            this.settings.description = description;
            this.settings.name = type;
            this.settings.rank = rank;
            // The attribute pair starts at the defaults from `EchoAttributeList`.
            this.settings.first = com.BrasaLin.Echos.EchoAttributeList.getDefaultFirst();
            this.settings.second = com.BrasaLin.Echos.EchoAttributeList.getDefaultSecond();
            this.optionsPage = new EchoOptionsPage(this.settings);
            this.qualityPage = new EchoQualityPage(this.settings);
            // The shot and receiver table pages are built the same way and differ only in their
            // two text entries.
            this.shotPage = new EchoTablePage(true, strings[11], strings[23], this.settings, datasource, false);
            this.receiverPage = new EchoTablePage(true, strings[24], strings[14], this.settings, datasource, false);
            String warning = strings[15];
            try
            {
                this.filePage = new EchoFilePage(strings[7], this.settings, datasource, warning);
                this.pages = new ArrayList();
                if (showFilePage)
                    this.pages.add(new WizardDialog.WizardPage(this.filePage, strings[20], strings[17]));
            }
            catch (Exception exc)
            {
                // `processException` returns its argument unchanged, so this rethrows the same
                // exception to the outer catch. If the file page fails, `pages` is never created
                // and no page is added.
                throw processException(exc);
            }
            this.pages.add(new WizardDialog.WizardPage(this.optionsPage, strings[6], strings[29]));
            this.pages.add(new WizardDialog.WizardPage(this.qualityPage, strings[27], strings[16]));
            this.pages.add(new WizardDialog.WizardPage(this.shotPage, strings[9], strings[4]));
            this.pages.add(new WizardDialog.WizardPage(this.receiverPage, strings[28], strings[3]));
        }
        catch (Exception exc) { ExceptionMonitor.add(exc); }
    }

    public String getTitle()
    {
        return this.settings.label;
    }

    /**
     * Returns true only when the dialog is accepted and both tables process without error. Returns
     * false on cancel, on either processing error, or on any other exception.
     */
    public boolean run() {
        int[] buffer = EchoState.getBuffer();

        try
        {
            this.wizard = new WizardDialog(this.pages, strings[25], 800, 700);
            this.wizard.showDialog();
            if (this.wizard.accepted)
            {
                com.BrasaLin.Echos.EchoSummary shotSummary = null;
                com.BrasaLin.Echos.EchoSummary receiverSummary = null;
                com.BrasaLin.Echos.EchoAttributeList shotFields = this.shotPage.getAttributeList();
                com.BrasaLin.Echos.EchoAttributeList receiverFields = this.receiverPage.getAttributeList();
                boolean error = false;
                boolean receiverError = false;
                Exception shotEx = null;
                Exception receiverEx = null;
                Table_Abstract shotTable = this.dataSource.getShotTable();
                Table_Abstract receiverTable = this.dataSource.getRecTable();
                // Look up the output entry by label and create it when missing, so `dataIndex` is
                // valid for both data-table lookups.
                int dataIndex = this.dataSource.indexOf(this.settings.label);
                if (dataIndex < 0)
                    dataIndex = this.dataSource.createEntry(this.settings.label);
                Table_Abstract shotData = this.dataSource.getShotData(dataIndex);
                Table_Abstract recData = this.dataSource.getRecData(dataIndex);
                // One line text, derived from rank and survey, is shared by both `process` calls.
                String surveyLetter = EchosLoader.findLineText(this.settings.rank, this.settings.survey);
                List<String> names;
                Iterator iterator;

                try
                {
                    // Processes the shot table into `shotData` with the shot page's attributes.
                    // The returned summary supplies the failed, accepted, added and repeated
                    // counts.
                    shotSummary = EchoProcessor.process(shotTable, shotData, shotFields, this.settings.description, surveyLetter, this.settings.name);
                    List<com.BrasaLin.Echos.EchoAttribute> metadata = shotFields.getAttributes();
                    names = new ArrayList();
                    iterator = metadata.iterator();
                    // Collects attribute names in list order. When the iterator is exhausted, the
                    // names are stored against `shotData` under the label, and the loop exits.
                    while (true)
                    {
                        if (iterator.hasNext())
                        {
                            com.BrasaLin.Echos.EchoAttribute attribute = (com.BrasaLin.Echos.EchoAttribute)iterator.next();
                            String name = attribute.getName();
                            try
                            {
                                names.add(name);
                                if (buffer == null)
                                    break;
                                if (buffer != null)
                                    continue;
                            }
                            catch (Exception exc) { throw processException(exc); }
                        }
                        this.dataSource.storeAttributeNames(shotData, this.settings.label, names);
                        break;
                    }
                }
                catch (Exception exc) {
                    // This flag both skips receiver processing and selects the shot error message.
                    // Because of that, at most one error flag can be set.
                    error = true;
                    shotEx = exc;
                    ExceptionMonitor.add(exc);
                }
                try
                {
                    // The receiver table is processed only after the shot side fully succeeded,
                    // including the name storage.
                    if (!error)
                    {
                        receiverSummary = EchoProcessor.process(receiverTable, recData, receiverFields, this.settings.description, surveyLetter, this.settings.name);
                        List<com.BrasaLin.Echos.EchoAttribute> receiverMetadata = receiverFields.getAttributes();
                        names = new ArrayList();
                        iterator = receiverMetadata.iterator();
                        while (true)
                        {
                            if (iterator.hasNext())
                            {
                                com.BrasaLin.Echos.EchoAttribute attribute = (com.BrasaLin.Echos.EchoAttribute)iterator.next();
                                String name = attribute.getName();
                                try
                                {
                                    names.add(name);
                                    if (buffer == null)
                                        break;
                                    if (buffer != null)
                                        continue;
                                }
                                catch (Exception exc) { throw processException(exc); }
                            }
                            this.dataSource.storeAttributeNames(recData, this.settings.label, names);
                            break;
                        }
                    }
                }
                catch (Exception exc) {
                    receiverError = true;
                    receiverEx = exc;
                    ExceptionMonitor.add(exc);
                }
                // Both flags are plain booleans, so the non-short-circuit `|` gives the same
                // result as `||`.
                if (!(error | receiverError))
                {
                    try
                    {
                        // Builds one message covering both summaries, each count on its own line.
                        // `shotSummary` and `receiverSummary` are non-null here because neither
                        // `process` call threw.
                        StringBuilder sb = new StringBuilder();
                        sb.append(strings[5]);
                        String shotFailureStr = Integer.toString(shotSummary.failed);
                        sb.append(strings[0] + shotFailureStr + "\n");
                        String shotTotalStr = this.name;
                        String shotAcceptedStr = Integer.toString(shotSummary.accepted);
                        sb.append(strings[21] + shotTotalStr + strings[22] + shotAcceptedStr + "\n");
                        String shotNewStr = Integer.toString(shotSummary.added);
                        sb.append(strings[12] + shotNewStr + "\n");
                        String shotRepeatStr = Integer.toString(shotSummary.repeated);
                        sb.append(strings[18] + shotRepeatStr + "\n");
                        String receiverFailureStr = Integer.toString(receiverSummary.failed);
                        sb.append(strings[1] + receiverFailureStr + "\n");
                        String receiverTotalStr = this.name;
                        String receiverAcceptedStr = Integer.toString(receiverSummary.accepted);
                        sb.append(strings[13] + receiverTotalStr + strings[19] + receiverAcceptedStr + "\n");
                        String receiverNewStr = Integer.toString(receiverSummary.added);
                        sb.append(strings[10] + receiverNewStr + "\n");
                        String receiverRepeatStr = Integer.toString(receiverSummary.repeated);
                        sb.append(strings[2] + receiverRepeatStr + "\n");
                        JOptionPane.showMessageDialog(null, sb.toString());
                        if (buffer != null)
                            return true;
                    }
                    catch (Exception exc) { throw processException(exc); }
                }
                // Shows the table text followed by the exception's own message, then reports
                // failure.
                if (error)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(strings[8]);
                    sb.append(shotEx.getMessage());
                    JOptionPane.showMessageDialog(null, sb.toString());
                    return false;
                }
                // Reached only when shot processing succeeded and the receiver step threw.
                if (receiverError)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(strings[26]);
                    sb.append(receiverEx.getMessage());
                    JOptionPane.showMessageDialog(null, sb.toString());
                    return false;
                }
                // Reached after a successful summary when the early return did not fire.
                return true;
            }
        }
        catch (Exception exc)
        {
            // Covers failures outside the two processing blocks, such as building or showing the
            // dialog, or an error in the summary message.
            ExceptionMonitor.add(exc);
        }
        return false;
    }

    /**
     * Identity helper: callers write `throw processException(exc)` and rethrow the caught
     * exception as is.
     */
    private static Exception processException(Exception exc)
    {
        return exc;
    }

    /**
     * Fills `strings` from chunked data. Each chunk after the first is preceded by a length
     * character. Every character is XORed with `seed ^ key`, where `key` cycles through seven
     * values by position in the chunk. For example, a character at index 8 uses key 8 and is XORed
     * with 106 ^ 8 = 98. After the first block ends, a second block with its own seed and first
     * length is read, and then the loop stops.
     */
    static
    {
        String[] strs = new String[30];
        int count = 0;
        String data = "";
        int dataLen = data.length();
        char chunkLen = '\u0015';
        int pos = -1;
        int seed = 106;
        boolean secondPart = false;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + chunkLen, data.length())).toCharArray();
            for (int idx = 0; idx < chars.length; idx++)
            {
                int key;
                switch (idx % 7)
                {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 21;
                    break;
                case 4:
                    key = 16;
                    break;
                case 5:
                    key = 58;
                    break;
                default:
                    key = 42;
                }
                chars[idx] = (char)(chars[idx] ^ (seed ^ key));
            }
            // Entries are stored in read order across both blocks, and the array holds 30, which
            // caps the combined chunk count.
            strs[count++] = new String(chars).intern();
            if ((pos += chunkLen) < dataLen)
            {
                // The character after a chunk is its successor's length, so it is skipped by the
                // `pos++` at the top of the next pass.
                chunkLen = data.charAt(pos);
                continue;
            }
            if (secondPart)
                break;
            // the remaining strings come from a second encoded block with another seed
            data = "";
            dataLen = data.length();
            chunkLen = '\r';
            pos = -1;
            seed = 79;
            secondPart = true;
        }
        strings = strs;
    }
}
