/*
 * A wizard page where the user picks a survey, paradigm and gather through a source-location
 * widget, with a red status label beneath it for errors. validatePage rejects empty names and
 * checks the survey-plus-paradigm combination against the default key, writing the reason to the
 * label. commit copies the choices into the ImportWizardState shared with the other pages. The
 * hierarchy is reopened through EchosLoader only when a choice changed or none is loaded yet, and
 * reopening clears the selected shots so a later page cannot keep shots from an older hierarchy.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.DefaultKey;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.SourceLocationWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class ImportCredentialsPage
    extends LinearLayoutWidget
    implements WizardPage, ActionListener, GenericObjectListener.Listener {
  /**
   * Supplies the survey name, paradigm name and gather read by both validatePage and commit.
   */
  protected SourceLocationWidget sourceWidget;

  /**
   * Wizard state shared with the other import pages; commit writes it and the selection page reads
   * it.
   */
  protected ImportWizardState state;

  protected JLabel statusLabel;

  public ImportCredentialsPage(ImportWizardState state) {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    try {
      this.state = state;
      sourceWidget = new SourceLocationWidget();
      statusLabel = new JLabel();
      addComponent(sourceWidget, 0);
      addComponent(statusLabel, 0);
      // Red text marks everything this label shows as an error message.
      statusLabel.setForeground(Color.red);
    }
    catch (Exception ex) {
      // Construction failures are reported rather than thrown, so the page can come back with some
      // fields unset.
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void commit() {
    try {
      // Any one of the four checks below forces a reload. For example, the same survey and
      // paradigm with gather 2 in the widget and 1 in the state still reloads.
      boolean replaceHierachy = false;

      // state.surveyName and state.paradigmName must be non-null here; otherwise the exception
      // goes to the catch below and nothing is committed.
      if (!state.surveyName.equals(this.sourceWidget.getSurveyName())) {
        replaceHierachy = true;
      }
      if (!state.paradigmName.equals(this.sourceWidget.getParadigmName())) {
        replaceHierachy = true;
      }

      if (state.gather != this.sourceWidget.getGather()) {
        replaceHierachy = true;
      }

      if (state.hierarchy == null) {
        replaceHierachy = true;
      }

      if (replaceHierachy) {
        state.surveyName = this.sourceWidget.getSurveyName();
        state.paradigmName = this.sourceWidget.getParadigmName();
        state.gather = this.sourceWidget.getGather();
        state.hierarchy = EchosLoader.openSurvey(state.surveyName,
                                                  state.paradigmName,
                                                  state.gather);
        // Shots chosen against the previous hierarchy are dropped so they cannot be applied to the
        // new one.
        state.selectedShots = null;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void onShow() {
    // Clears any message left from an earlier visit to the page.
    this.statusLabel.setText("");
  }

  @Override
  public void cancel() {
  }

  @Override
  public boolean validatePage() {
    try {
      this.statusLabel.setText("");
      String surveyName = sourceWidget.getSurveyName();
      String paradigmName = sourceWidget.getParadigmName();
      // An empty name fails before any key lookup, showing messages[2].
      if ( (surveyName.length() == 0) || (paradigmName.length() == 0)) {
        this.statusLabel.setText(messages[2]);
        return false;
      }

      String transportKey = DefaultKey.getKey();
      // The two names are joined with nothing between them, so survey "North" and paradigm "A1"
      // give "NorthA1".
      String xtParadigm = surveyName + "" + paradigmName;
      boolean valid = XtParadigmSurvey.isValid(xtParadigm, transportKey);
      if (!valid) {
        // The error text puts the combined name between messages[0] and messages[1], followed by
        // the key it was checked against.
        this.statusLabel.setText(messages[0]
                                 + xtParadigm
                                 + messages[1]
                                 + transportKey
                                 + "");
        return false;
      }
      return true;
    }
    catch (Exception ex) {
      // Any exception during the check counts as an invalid page.
      ExceptionMonitor.add(ex);
      return false;
    }
  }

  @Override
  public GenericObjectListener getGenericObjectListener() {
    return null;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    try {
      GenericObjectListener l = null;
      Object source = null;
      handleGenericObjectListener(l, source);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void handleGenericObjectListener(Object l,
                                          Object source) {
  }

  /**
   * Three status texts: index 2 for missing names, and 0 and 1 around the name and key when the
   * check fails.
   */
  private static final String[] messages;

  // Decodes the message table from its encoded form.
  static {
    String[] decoded = new String[3];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = '\b';
    int position = -1;
    outer:
    while (true) {
      position++;
      char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
      int charCount = chars.length;
      int key = 114;
      int charIndex = 0;
      while (true) {
        if (charCount <= charIndex) {
          String value = new String(chars).intern();
          decoded[count++] = value;
          if ((position += chunkLength) < encodedLength) {
            chunkLength = encoded.charAt(position);
            break;
          }
          messages = decoded;
          break outer;
        }
        int mask;
        switch (charIndex % 7) {
          case 0:
            mask = 125;
            break;
          case 1:
            mask = 52;
            break;
          case 2:
            mask = 81;
            break;
          case 3:
            mask = 44;
            break;
          case 4:
            mask = 4;
            break;
          case 5:
            mask = 71;
            break;
          default:
            mask = 40;
            break;
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
        charIndex++;
      }
    }
  }

}
