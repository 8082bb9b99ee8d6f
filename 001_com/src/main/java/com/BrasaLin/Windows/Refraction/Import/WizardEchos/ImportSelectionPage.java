/*
 * A wizard page that shows the shots from the hierarchy loaded earlier into ImportWizardState and
 * lets the user select some. onShow hands that hierarchy to the ShotSelectionWidget and validates
 * at once, and every property change from the widget validates again. Validation writes a trace
 * XML for each selected shot, parses it, fetches its study info, checks its size and records the
 * path in state.traceFiles. commit stores only the selected shot indices. Failures appear in the
 * red status label and, while a RefractionContext is current, raise a fetch-attempt counter kept
 * by ImportWizardState.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosTraceXml;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.Echos.EchoDescriptor;
import com.BrasaLin.Windows.Echos.ShotSelectionWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class ImportSelectionPage
    extends LinearLayoutWidget
    implements WizardPage, ActionListener, GenericObjectListener.Listener,
    PropertyChangeListener {

  protected ShotSelectionWidget selector;

  protected ImportWizardState state;

  protected JLabel statusLabel;

  public ImportSelectionPage(ImportWizardState state) {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    try {
      this.state = state;
      this.selector = new ShotSelectionWidget();
      this.statusLabel = new JLabel("");
      // Red text marks everything this label shows as an error message.
      this.statusLabel.setForeground(Color.RED);

      this.selector = new ShotSelectionWidget();
      addComponent(this.selector, 0);

      addComponent(this.statusLabel, 10);

      // Selection changes in the widget arrive in propertyChange, which revalidates the page.
      this.selector.addPropertyChangeListener(this);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void commit() {
    try {
      // Can store null, since validatePage treats a null selection as a case separate from an
      // empty one.
      state.selectedShots = selector.getSelectedShots();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void onShow() {
    try {
      String destinationStudy = state.surveyName;
      String destinationLine = state.paradigmName;
      int destinationGather = state.gather;
      // The hierarchy comes from the credentials page's commit.
      selector.setHierarchy(state.hierarchy);
      // Validates straight away so the label matches the selection restored in the widget.
      validatePage();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void cancel() {
  }

  @Override
  public boolean validatePage() {
    boolean result = true;

    // Read once per validation; the catch block increments this local copy and writes it back for
    // the next call.
    int fetchAttempts = ImportWizardState.getFetchAttempts();

    try {
      int[] shots = selector.getSelectedShots();
      // A null selection shows messages[5] and an empty array shows messages[3]; neither touches
      // traceFiles.
      if (shots == null) {
        statusLabel.setText(messages[5]);

        return false;
      }
      else if (shots.length == 0) {
        statusLabel.setText(messages[3]);

        return false;
      }

      if (state.traceFiles == null) {
        state.traceFiles = new ArrayList<String>();
      }
      // Cleared on each pass so the list holds only paths from the current selection.
      state.traceFiles.clear();

      // The limit is 2,147,483,647 bytes, held in a long so sizes above it compare without
      // overflow.
      final long TRACE_FILE_MAX_SIZE = Integer.MAX_VALUE;
      long fileSize;

      for (int shot : shots) {
        String echosStudy = selector.getStudy(shot);
        long echosRecord = selector.getRecord(shot);
        int echosGather = selector.getGather(shot);

        // Arguments are the shot's record and study, the target paradigm and survey, the shot's
        // gather, then the target gather.
        String destinationTraceFile = EchosTraceXml.writeTraceXml(echosRecord,

            echosStudy,

            state.paradigmName,
            state.surveyName,
            echosGather,
            state.gather);

        EchoDescriptor descriptor = new EchoDescriptor(messages[0], true);
        state.echosTrace = EchosTraceXml.parseTraceFile(destinationTraceFile, descriptor);
        boolean fetchSuccessful = state.echosTrace.getStudyInfoList().fetch();
        // With the counter at zero, the first shot's fetch result is returned directly, before the
        // size check, so traceFiles stays empty.
        if (fetchAttempts == 0) {
          return fetchSuccessful;
        }
        // The study info list is closed before throwing; the catch then shows messages[2] followed
        // by the file path.
        if (!fetchSuccessful) {
          state.echosTrace.getStudyInfoList().close();
          throw new Exception(messages[2]
                              + destinationTraceFile);
        }
        // The size must be read before close.
        fileSize = state.echosTrace.getStudyInfoList().getFileSize();
        state.echosTrace.getStudyInfoList().close();
        // For example, a size of 3,000,000,000 exceeds 2,147,483,647 and produces messages[4], the
        // actual size, messages[1] and the limit.
        if (fileSize > TRACE_FILE_MAX_SIZE) {
          String actual = Long.toString(fileSize);
          String limit = Long.toString(TRACE_FILE_MAX_SIZE);
          throw new Exception(messages[4]
              + actual + messages[1] + limit);
        }

        // A path is added only after its fetch and size check pass.
        state.traceFiles.add(destinationTraceFile);

        if (fetchAttempts == 0) {
          break;
        }
      }
      // Reached only when every selected shot passed, so any earlier error text is cleared.
      statusLabel.setText("");
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      // The exception's message becomes the status text shown to the user.
      statusLabel.setText(ex.getMessage());
      if (RefractionContext.getCurrent() != null) {
        // The counter rises only while a RefractionContext is current; the next validation reads
        // the new value.
        fetchAttempts++;
        ImportWizardState.setFetchAttempts(fetchAttempts);
      }
      result = false;
    }
    return result;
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

  @Override
  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    try {
      // Runs the full validation on every property change, so trace files are written and
      // traceFiles rebuilt each time.
      validatePage();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Six status texts: 5 and 3 for null and empty selections, 2 for a failed fetch, 4 and 1 around
   * the oversize values, and 0 as the descriptor's first argument.
   */
  private static final String[] messages;

  // Decodes the message table from its encoded form.
  static {
    String[] decoded = new String[6];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = '\t';
    int position = -1;
    outer:
    while (true) {
      int key = 107;
      position++;
      String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
      int mode = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int charIndex = 0;
        while (true) {
          if (charCount <= charIndex) {
            String value = new String(chars).intern();
            switch (mode) {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
                }
                messages = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue outer;
                }
                encoded = "";
                encodedLength = ""
                    .length();
                chunkLength = '\u001f';
                position = -1;
                break;
            }
            key = 26;
            position++;
            chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            mode = 0;
            break;
          }
          int mask;
          switch (charIndex % 7) {
            case 0:
              mask = 1;
              break;
            case 1:
              mask = 25;
              break;
            case 2:
              mask = 69;
              break;
            case 3:
              mask = 77;
              break;
            case 4:
              mask = 29;
              break;
            case 5:
              mask = 70;
              break;
            default:
              mask = 45;
              break;
          }
          chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
          charIndex++;
        }
      }
    }
  }

}
