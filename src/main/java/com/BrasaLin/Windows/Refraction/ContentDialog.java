/*
 * Shows an application-modal dialog whose content pane is filled by a RefractionPanel2, and closes
 * the dialog when that panel calls onBack or onFinish. The constructor does all the setup and then
 * calls setVisible. Because the dialog is application-modal, that call blocks until the dialog is
 * disposed, so the constructor returns only after onBack, onFinish or a window close has run.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class ContentDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, RefractionPanel2.RebinListener
{
  /**
   * Created once in the constructor, which hands this dialog to the panel as its callback target.
   */
  protected RefractionPanel2 panel;
  protected int mode = 0;
  public ContentDialog(boolean macMode, boolean simMode)
  {
    try
    {
      panel = new RefractionPanel2(macMode, this, simMode);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel,  s_stringTable[1]);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // The value 2 is DISPOSE_ON_CLOSE, so closing the window frees the dialog just as onBack
      // does.
      setDefaultCloseOperation(2);
      setSize(650, 750);
      setTitle( s_stringTable[0]);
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
   * Does nothing; actionPerformed is likewise empty, so only onBack and onFinish react to events.
   */
  public void handleGenericObjectListener(Object paramObject1, Object paramObject2)
  {
  }
  @Override
  public void actionPerformed(ActionEvent paramActionEvent)
  {
  }
  @Override
  public void onBack(RefractionPanel2 paramRefractionPanel)
  {
    try
    {
      dispose();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  @Override
  public void onFinish(RefractionPanel2 paramRefractionPanel)
  {
    try
    {
      // Finishing writes a fixed message to standard output before disposing, which going back
      // does not.
      System.out.println( s_stringTable[2]);
      dispose();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Built once at class load; the constructor and onFinish look entries up by fixed index.
   */
  private static final String[] s_stringTable = decode(new String[3], "", 16);

  // The source holds masked chunks; the length of every chunk after the first is stored in the char preceding it.
  private static String[] decode(String[] stringArray, String s, int chunkLength)
  {
    int stringArrayIndex = 0;
    int start = 0;
    while (true)
    {
      // The final chunk may be shorter than chunkLength, so the end index is clamped to the source
      // length.
      char[] cA = s.substring(start, Math.min(start + chunkLength, s.length())).toCharArray();
      for (int i = 0; i < cA.length; i++)
      {
        int key;
        switch (i % 7)
        {
          case 0:
            key = 85;
            break;
          case 1:
            key = 42;
            break;
          case 2:
            key = 89;
            break;
          case 3:
            key = 56;
            break;
          case 4:
            key = 114;
            break;
          case 5:
            key = 50;
            break;
          default:
            key = 111;
            break;
        }
        // Each char is XORed with 118 combined with a key that repeats every 7 positions, so
        // positions 0 and 7 of a chunk share a mask; applying the same XOR again restores the
        // input.
        cA[i] = (char) (cA[i] ^ (118 ^ key));
      }
      stringArray[stringArrayIndex++] = new String(cA).intern();
      start += chunkLength;
      if (start >= s.length()) break;
      // The char's numeric value becomes the length of the chunk that starts right after it.
      chunkLength = s.charAt(start);
      start++;
    }
    return stringArray;
  }
}
