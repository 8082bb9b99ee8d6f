/*
 * Runs a multi-page wizard that imports shot and receiver rows from a data source, then reports
 * per-table counts or the first error in a message dialog. The constructors store a display label
 * and call init, which builds one shared EchoState and hands it to every page, so edits on one
 * page are visible to the others. run must follow construction: it shows the dialog and, only if
 * the user finished, imports the shot table before the receiver table using that shared state.
 * Display strings come from the static texts array, filled once when the class loads.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoImportOptions;
import com.BrasaLin.Echos.EchoImportResult;
import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ShotImportWizard {

  /**
   * Indexed by position throughout init and run, so changing its contents or order changes wizard
   * titles, page captions and report lines.
   */
  private static final String[] texts;

  static {
    // The decoder reads a segment whose length is given by the character before it, XORs each
    // character with the current key and a value picked by the character's index modulo 7, interns
    // the result and stores it in the next slot; a second pass with key 84 and first chunk 16 runs
    // over the second source.
    String[] decoded = new String[29];
    int index = 0;
    String source = "";
    int sourceLength = ""
        .length();
    char chunk = 24;
    int pos = -1;
    outer: while (true) {
      int key = 31;
      pos++;
      String segment = source.substring(pos, Math.min(pos + chunk, source.length()));
      int mode = -1;
      while (true) {
        int kind = mode;
        int mode2 = mode;
        char[] chars = segment.toCharArray();
        int charsLength = chars.length;
        char[] chars1 = chars;
        int key1 = key;
        int charIndex = 0;
        while (true) {
          int remaining = charsLength;
          char[] chars2 = chars1;
          int keyCopy = key1;
          charsLength = remaining;
          if (remaining <= charIndex) {
            String text = new String(chars1).intern();
            int textLength = charsLength;
            switch (kind) {
            case 0:
              decoded[index++] = text;
              // Advancing by the chunk length lands on the length character of the next segment;
              // only when the source is exhausted is the finished array published to texts.
              if ((pos += chunk) < sourceLength) {
                chunk = source.charAt(pos);
                break;
              }
              texts = decoded;
              break outer;
            default:
              decoded[index++] = text;
              if ((pos += chunk) < sourceLength) {
                chunk = source.charAt(pos);
                continue outer;
              }
              source = "";
              sourceLength = "".length();
              chunk = 16;
              pos = -1;
              break;
            }
            key = 84;
            pos++;
            segment = source.substring(pos, Math.min(pos + chunk, source.length()));
            mode = 0;
            break;
          }
          char[] chars3 = chars1;
          int keyValue = key1;
          int at = charIndex;
          char decodedChar = (char) (chars3[at] ^ (keyValue ^ ((keyValue = charIndex % 7) == 0
              ? 90
              : keyValue == 1 ? 59 : keyValue == 2 ? 37 : keyValue == 3 ? 45 : keyValue == 4 ? 2 : keyValue == 5 ? 38 : 82)));
          chars3[at] = decodedChar;
          charIndex++;
        }
      }

    }
  }


  WizardDialog wizard;
  EchoTablePage shotPage;
  EchoTablePage recPage;
  EchoOptionsPage configPage;
  EchoQualityPage reviewPage;
  EchoSourcePage sourcePage;
  ArrayList<WizardDialog.WizardPage> steps;
  /**
   * The same instance is passed to every page, so it is the single place where user choices such
   * as the survey and label accumulate.
   */
  EchoState settings;
  EchoDataSource tableSource;
  String label;

  /**
   * Builds a wizard without the source-picking step, using label2 as the label stored in the
   * shared settings.
   */
  public ShotImportWizard(String label, String label2, String desc, String site, int rank, EchoDataSource table) {
    try {
      this.label = label;
      this.init(false, label2, desc, site, rank, table);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Adds the source-picking page as the first step and sets the label in the shared settings to an
   * empty string.
   */
  public ShotImportWizard(String label, String desc, String site, int rank, EchoDataSource table) {
    try {
      this.label = label;
      this.init(true, "", desc, site, rank, table);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Exceptions are only recorded, so a failure here can leave steps null and make run fail later.
   */
  void init(boolean pickSource, String label, String desc, String site, int rank, EchoDataSource table) {
    //
    // Pass settings object to each panel
    // to keep them all in sync.
    // 
    try {
      tableSource = table;
      settings = new EchoState();
      settings.label = label;
      settings.description = desc;
      settings.name = site;
      settings.rank = rank;
      // Option defaults are set before any page is built, so each page starts from these values.
      settings.first = EchoImportOptions.firstDefault();
      settings.second = EchoImportOptions.secondDefault();

      configPage = new EchoOptionsPage(settings);
      reviewPage = new EchoQualityPage(settings);
      shotPage = new EchoTablePage(false, texts[6], texts[3], settings, table, false);
      recPage = new EchoTablePage(false, texts[21], texts[20], settings, table, false);
      sourcePage = new EchoSourcePage(settings, table);

      //
      // Assemble the steps in the wizard
      // 
      steps = new ArrayList<>();
      // Step order is source (optional), options, quality, shot table, receiver table; the
      // WizardDialog walks steps in list order.
      if (pickSource)
        steps.add(new WizardDialog.WizardPage(sourcePage, texts[13], texts[1]));
      steps.add(new WizardDialog.WizardPage(configPage, texts[18], texts[5]));
      steps.add(new WizardDialog.WizardPage(reviewPage, texts[25], texts[12]));

      steps.add(new WizardDialog.WizardPage(shotPage, texts[10], texts[8]));
      steps.add(new WizardDialog.WizardPage(recPage, texts[7], texts[23]));

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public boolean run() {
    int[] collector = EchoState.getBuffer();
    try {
      this.wizard = new WizardDialog(this.steps, texts[19], 800, 700);
      this.wizard.showDialog();
      if (this.wizard.finished) {
        EchoImportResult shotImport = null;
        EchoImportResult recImport = null;
        EchoImportOptions tx_options = this.shotPage.getSurvey();
        EchoImportOptions rx_options = this.recPage.getSurvey();
        boolean success = false;
        boolean rx_error = false;
        Exception tx_error = null;
        Exception recError = null;
        Table_Abstract txRows = this.tableSource.getShotTable();
        Table_Abstract rxRows = this.tableSource.getRecTable();
        // One index, found by the settings label, selects both the shot and the receiver target
        // tables.
        int i = this.tableSource.findIndex(this.settings.label);
        Table_Abstract txTable = this.tableSource.getTableAt(i);
        Table_Abstract rxTable = this.tableSource.getRecTableAt(i);
        // A missing survey is thrown into the outer catch, so run records it and returns false
        // without importing anything.
        if (this.settings.survey == null)
          throw new Exception(texts[0]);
        String cmpStr = EchosLoader.findLineText(this.settings.rank, this.settings.survey);
        try {
          shotImport = EchoImporter.importRows(txRows, txTable, tx_options, this.settings.description, cmpStr, this.settings.name);
        } catch (Exception ex) {
          // Despite its name, this flag is set when the shot import fails; it causes the receiver
          // import to be skipped and selects the shot error message below.
          success = true;
          tx_error = ex;
          ExceptionMonitor.add(ex);
        }
        try {
          if (!success)
            recImport = EchoImporter.importRows(rxRows, rxTable, rx_options, this.settings.description, cmpStr, this.settings.name);
        } catch (Exception ex) {
          rx_error = true;
          recError = ex;
          ExceptionMonitor.add(ex);
        }
        try {
          // The summary is built only when both imports returned, because it reads counts from
          // both results.
          if (!success && !rx_error) {
            StringBuilder sb = new StringBuilder();
            sb.append(texts[11]);
            sb.append(texts[2] + Integer.toString(shotImport.readCount) + "\n");
            sb.append(texts[4] + this.label + texts[15] + Integer.toString(shotImport.labelMatchCount) + "\n");
            sb.append(texts[26] + Integer.toString(shotImport.skippedCount) + "\n");
            sb.append(texts[9] + Integer.toString(shotImport.errorCount) + "\n");

            sb.append(texts[28] + Integer.toString(recImport.readCount) + "\n");
            sb.append(texts[27] + this.label + texts[22] + Integer.toString(recImport.labelMatchCount) + "\n");
            sb.append(texts[17] + Integer.toString(recImport.skippedCount) + "\n");
            sb.append(texts[16] + Integer.toString(recImport.errorCount) + "\n");
            JOptionPane.showMessageDialog(null, sb.toString());
          } else if (success) {
            StringBuilder sb = new StringBuilder();
            sb.append(texts[14]);
            sb.append(tx_error.getMessage());
            JOptionPane.showMessageDialog(null, sb.toString());
          } else if (rx_error) {
            StringBuilder sb = new StringBuilder();
            sb.append(texts[24]);
            sb.append(recError.getMessage());
            JOptionPane.showMessageDialog(null, sb.toString());
          }
          // Reached after any of the three dialogs, so true means the wizard finished and a report
          // was shown, not that both imports succeeded.
          return true;
        } catch (Exception ex) {
          ExceptionMonitor.add(ex);
        }
        // Reached only if building or showing a dialog throws; cancelling the wizard falls through
        // to the final return false.
        return false;
      }

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return false;
  }

}
