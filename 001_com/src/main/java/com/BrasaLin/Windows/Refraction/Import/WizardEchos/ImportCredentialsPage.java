package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.SessionInfo;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.CredentialsFields;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class ImportCredentialsPage
    extends LinearLayoutWidget
    implements WizardStep, ActionListener, GenericObjectListener.Listener {
  protected CredentialsFields sourceWidget;

  protected WizardModel state;

  protected JLabel statusLabel;

  public ImportCredentialsPage(WizardModel state) {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    try {
      this.state = state;
      sourceWidget = new CredentialsFields();
      statusLabel = new JLabel();
      addComponent(sourceWidget, 0);
      addComponent(statusLabel, 0);
      statusLabel.setForeground(Color.red);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void applySettings() {
    try {
      boolean replaceHierachy = false;

      if (!state.userName.equals(this.sourceWidget.getUserName())) {
        replaceHierachy = true;
      }
      if (!state.password.equals(this.sourceWidget.getPassword())) {
        replaceHierachy = true;
      }

      if (state.port != this.sourceWidget.getPort()) {
        replaceHierachy = true;
      }

      if (state.survey == null) {
        replaceHierachy = true;
      }

      if (replaceHierachy) {
        state.userName = this.sourceWidget.getUserName();
        state.password = this.sourceWidget.getPassword();
        state.port = this.sourceWidget.getPort();
        state.survey = EchosLibrary.openSurvey(state.userName,
                                                  state.password,
                                                  state.port);
        state.selectedIndices = null;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void refresh() {
    this.statusLabel.setText("");
  }

  @Override
  public void reset() {
  }

  @Override
  public boolean isComplete() {
    try {
      this.statusLabel.setText("");
      String surveyName = sourceWidget.getUserName();
      String paradigmName = sourceWidget.getPassword();
      if ( (surveyName.length() == 0) || (paradigmName.length() == 0)) {
        this.statusLabel.setText(messages[2]);
        return false;
      }

      String transportKey = SessionInfo.getSessionPath();
      String xtParadigm = surveyName + "" + paradigmName;
      boolean valid = XtParadigmSurvey.checkCredentials(xtParadigm, transportKey);
      if (!valid) {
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
      ExceptionMonitor.add(ex);
      return false;
    }
  }

  @Override
  public GenericObjectListener getListener() {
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
