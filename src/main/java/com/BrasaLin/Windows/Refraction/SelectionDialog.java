/*
 * Builds an application-modal dialog holding a status panel, a directory chooser, a row with a
 * label field and an option widget, a file list, and a bottom row with close and confirm buttons.
 * Every widget is created during construction, and the constructor then blocks in setVisible until
 * the dialog is disposed. Both buttons send their events to actionPerformed, which only disposes
 * the dialog. hasValidSelection combines the state of the status panel and the file list into one
 * yes/no answer.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FilePathWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.PathFieldWidget;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class SelectionDialog extends JDialog  implements ActionListener, GenericObjectListener.Listener
{
  protected JButton closeButton = new JButton(s_stringTable[7]);
  protected JButton confirmButton = new JButton(s_stringTable[2]);
  protected FilePathWidget pathChooser;
  /**
   * hasValidSelection consults this panel and requires its applyAndRecord call to return true.
   */
  protected ProjectPathChooser statusPanel = new ProjectPathChooser(3, ProjectPathChooser.PathScope.Statics);
  protected FileListPanel listPanel = new FileListPanel(s_stringTable[6]);
  protected PathFieldWidget labelField = new PathFieldWidget(3,  s_stringTable[8]);
  protected OptionWidget optionPanel = new OptionWidget(3);
  public SelectionDialog()
  {
    try
    {
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget widget1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      widget1.addComponent(statusPanel, 0);
      // The chooser's starting directory is a subdirectory under the home directory that
      // SharedApplicationData resolves from a table entry; setDirectory is applied after the
      // widget is constructed.
      String dir = SharedApplicationData.singleton().homeSubDirectory(s_stringTable[0]);
      pathChooser = new FilePathWidget(true, 3, s_stringTable[4], this);
      pathChooser.setDirectory(dir);

      widget1.addComponent(pathChooser, 0);
      // labelField and optionPanel are added to this nested row with weight 10, while listPanel is
      // added directly to widget1.
      LinearLayoutWidget widget = widget1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
      widget.addComponent(labelField, 10);
      widget.addComponent(optionPanel, 10);
      widget1.addComponent(listPanel, 10);
      LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonPanel.addComponent(closeButton, 0);
      buttonPanel.addComponent(confirmButton, 0);
      // Both buttons share this dialog as listener; actionPerformed tells them apart by comparing
      // the event source.
      closeButton.addActionListener(this);
      confirmButton.addActionListener(this);
      buttonPanel.addStretch(10);
      getContentPane().add(widget1,  s_stringTable[5]);
      getContentPane().add(buttonPanel,  s_stringTable[1]);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // The value 2 is DISPOSE_ON_CLOSE, so closing the window has the same effect as the close
      // button.
      setDefaultCloseOperation(2);
      setSize(650, 700);
      setTitle( s_stringTable[3]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Returns true only when statusPanel.applyAndRecord succeeds and listPanel holds at least one
   * item. The status panel is checked first, so applyAndRecord is still called even when the list
   * is empty. Any exception is passed to ExceptionMonitor and counts as invalid.
   */
  protected boolean hasValidSelection()
  {
    try
    {
      if (!statusPanel.applyAndRecord()) return false;
      if (listPanel.getItems().size() < 1) return false;
      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
  }
  public void handleGenericObjectListener(Object paramObject1, Object paramObject2)
  {
  }
  @Override
  public void actionPerformed(ActionEvent paramActionEvent)
  {
    try
    {
      if (paramActionEvent.getSource() == closeButton)
      {
        dispose();
        return;
      }
      // Confirm disposes the dialog the same way close does; no selection check runs in this
      // handler.
      if (paramActionEvent.getSource() == confirmButton)
      {
        dispose();
        return;
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Nine entries are filled from two sources in order. The first source starts with an 18-char
   * chunk and the second with a 13-char chunk; the fields and the constructor read the entries by
   * index 0 to 8.
   */
  private static final String[] s_stringTable = decode(new String[9], new String[] { "", "" }, new int[] { 18, 13 });

  // Each source holds masked chunks; the length of every chunk after the first is stored in the char preceding it.
  private static String[] decode(String[] stringArray, String[] sources, int[] firstChunkLengths)
  {
    int stringArrayIndex = 0;
    // stringArrayIndex keeps counting across sources, so the second source's chunks land right
    // after the first source's chunks.
    for (int part = 0; part < sources.length; part++)
    {
      String s = sources[part];
      int chunkLength = firstChunkLengths[part];
      int start = 0;
      while (true)
      {
        // The final chunk may be shorter than chunkLength, so the end index is clamped to the
        // source length.
        char[] cA = s.substring(start, Math.min(start + chunkLength, s.length())).toCharArray();
        for (int i = 0; i < cA.length; i++)
        {
          int key;
          switch (i % 7)
          {
            case 0:
              key = 51;
              break;
            case 1:
              key = 13;
              break;
            case 2:
              key = 103;
              break;
            case 3:
              key = 106;
              break;
            case 4:
              key = 56;
              break;
            case 5:
              key = 73;
              break;
            default:
              key = 7;
              break;
          }
          // Each char is XORed with 23 combined with a key that repeats every 7 positions; XOR is
          // its own inverse, so masking twice gives back the input.
          cA[i] = (char) (cA[i] ^ (23 ^ key));
        }
        stringArray[stringArrayIndex++] = new String(cA).intern();
        start += chunkLength;
        if (start >= s.length()) break;
        // The char's numeric value becomes the length of the next chunk, which begins one position
        // later.
        chunkLength = s.charAt(start);
        start++;
      }
    }
    return stringArray;
  }
}
