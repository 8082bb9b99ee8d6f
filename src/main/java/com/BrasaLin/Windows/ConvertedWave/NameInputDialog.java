/*
 * Shows an application-modal dialog that collects a name plus offset and scale numbers, prefilling
 * them from a parameter file under the current project path. Every edit to the name field reruns
 * validateName, which enables OK only for a name of at least three characters that passes the
 * alphanumeric test and does not start with a digit. Because setVisible is called inside the
 * constructor of this modal dialog, construction blocks until OK, Cancel or the window close
 * disposes it; the caller then reads confirmed, getFullName, getOffset and getScale.
 */
package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameInputDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener
{
  /**
   * Session singleton taken at construction; it supplies the project path that the settings file
   * path is built from.
   */
  protected RefractionSession context;

  protected JButton cancelButton = new JButton(decodedStrings[3]);
  protected JButton okButton = new JButton(decodedStrings[11]);
  protected JTextField nameField = new JTextField(decodedStrings[20]);
  protected JLabel statusLabel = new JLabel(" ");
	protected JTextField offsetField = new JTextField(decodedStrings[0]);
	protected JTextField scaleField = new JTextField(decodedStrings[13]);


  /**
   * Built from the project path plus a fixed suffix; settings is filled from this file once, in
   * the constructor.
   */
  protected String settingsPath;
  protected ParameterTree settings = new ParameterTree();

  /**
   * Set only by the OK button; Cancel and closing the window leave it false, so callers must check
   * it before using the entered values.
   */
  public boolean confirmed = false;
	/**
	 * Parses the offset text through Tools_Widget.extractDouble with the three numeric arguments
	 * shown; the field itself is prefilled from the settings with 1000 as fallback.
	 */
	public double getOffset(){return Tools_Widget.extractDouble(offsetField,-20000,-20000,100000);}
  public double getScale(){return Tools_Widget.extractDouble(scaleField,1000,100,20000);}

  /**
   * Returns the typed name with a fixed prefix placed in front; if anything throws, the exception
   * is recorded and an empty string is returned.
   */
  public String getFullName()
  {
    try
    {
      String name = nameField.getText();
      name = decodedStrings[15] + name;
      return name;
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
    return "";
  }

  public NameInputDialog()
  {
    try
    {
      context = RefractionSession.getInstance();
      settingsPath = context.projectPath() + decodedStrings[16];
      // Loads saved defaults before the fields are filled below; a key missing from the file falls
      // back to the default passed to string_get or double_get.
      settings.read(settingsPath);
      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget lay1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      GridLayoutWidget lay2 = lay1.createGridLayoutWidget(3, 0);

      // Row counter: each addSimple call takes the next row, so the four label and field pairs
      // appear in this order.
      int i = 0;

      lay2.addSimple(i++, new JLabel(decodedStrings[4]), nameField);
      lay2.addSimple(i++, new JLabel(decodedStrings[12]), statusLabel);
      lay2.addSimple(i++, new JLabel(decodedStrings[2]), offsetField);
      lay2.addSimple(i++, new JLabel(decodedStrings[19]), scaleField);

      nameField.setText(settings.string_get(decodedStrings[6], decodedStrings[8]));
      offsetField.setText(Double.toString(settings.double_get(decodedStrings[14], 1000)));
      scaleField.setText(Double.toString(settings.double_get(decodedStrings[1], 1000)));
      // The listener is attached after the initial setText, so the prefilled name is not validated
      // through it; the explicit validateName call below covers that value.
      nameField.getDocument().addDocumentListener(this);

      LinearLayoutWidget layb = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      layb.addStretch(10);
      layb.addComponent(okButton, 0);
      layb.addComponent(cancelButton, 0);
      layb.addStretch(10);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      getContentPane().add(lay1, decodedStrings[21]);
      getContentPane().add(layb, decodedStrings[17]);

      setModalityType(ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();
      // Widens the packed size by 200 pixels to give the text fields more room, keeping the packed
      // height.
      setSize(getSize().width + 200, getSize().height);
      setTitle(decodedStrings[18]);
      setLocationRelativeTo(null);

      // Has to run before setVisible, because setVisible blocks for this modal dialog and OK's
      // enabled state must already match the prefilled name when the dialog appears.
      validateName();
      // Blocks until the dialog is disposed, so requestFocus and the constructor's return happen
      // only after the user has closed it.
      setVisible(true);
      requestFocus();
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
  }

  /**
   * OK is disabled first so every early return leaves it disabled. The checks run in order and the
   * first failure shows its red message, for example "ab" stops at the length test with length 2 <
   * 3. Only a name passing all three checks gets OK enabled and a blue message.
   */
  protected void validateName()
  {
    try
    {
      okButton.setEnabled(false);

      String name = nameField.getText();
      statusLabel.setText("");

      if (name.length() < 3)
      {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(decodedStrings[7]);
        return;
      }

      if (!Tools_Strings.isAlphaNumeric(name, true, false))
      {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(decodedStrings[9]);
        return;
      }

      if (Tools_Strings.startsWithNumber(name))
      {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(decodedStrings[5]);
        return;
      }

      String message = decodedStrings[10] + name;
      okButton.setEnabled(true);

      statusLabel.setForeground(Color.blue);
      statusLabel.setText(message);
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
  }

  /**
   * All three DocumentListener callbacks rerun the same validation, so inserts, deletions and
   * attribute changes each keep OK in step with the text.
   */
  public void insertUpdate(DocumentEvent e)
  {
    try
    {
      validateName();
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
  }

  public void removeUpdate(DocumentEvent e)
  {
    try
    {
      validateName();
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
  }

  public void changedUpdate(DocumentEvent e)
  {
    try
    {
      validateName();
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
  }

  /**
   * Fetches the database from the session singleton; returns null when that lookup throws.
   */
  protected DatabaseConnection getConnection()
  {
    try
    {
      RefractionSession context = RefractionSession.getInstance();
      return context.getDatabase();
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
    return null;
  }

  public void handleGenericObjectListener(Object sender, Object item)
  {
  }

  /**
   * confirmed is set before dispose, so it is already true when the blocked constructor returns;
   * events from any other source fall through and do nothing.
   */
  public void actionPerformed(ActionEvent ae)
  {
    try
    {
      if (ae.getSource() == okButton)
      {
        confirmed = true;
        dispose();
        return;
      }

      if (ae.getSource() == cancelButton)
      {
        dispose();
        return;
      }
    }
    catch (Exception exc)
    {
      ExceptionMonitor.add(exc);
    }
  }
  
  /**
   * Filled once by the static initializer below; the field initializers and messages above index
   * into it by position.
   */
  private static final String[] decodedStrings;
  
  // Strings are stored in two blocks of length-prefixed chunks; every character is XOR-masked
  static
  {
    // Each pass takes the chunk starting at pos, masks every character with seed ^ mask, where
    // mask is picked by the character's index within the chunk modulo 7 (index 8 uses the case for
    // 1), and stores the interned result in the next slot.
    String[] results = new String[22];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 4;
    int pos = -1;
    int seed = 90;
    boolean secondBlock = false;
    while (true)
    {
      pos++;
      // Math.min clips the last chunk at the end of the data instead of reading past it.
      char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        switch (n % 7)
        {
          case 0: mask = 124; break;
          case 1: mask = 26; break;
          case 2: mask = 114; break;
          case 3: mask = 50; break;
          case 4: mask = 42; break;
          case 5: mask = 77; break;
          default: mask = 64; break;
        }
        chars[n] = (char) (chars[n] ^ (seed ^ mask));
      }
      results[count++] = new String(chars).intern();
      // The character right after a chunk gives the next chunk's length, and the pos++ at the top
      // of the loop steps past it. When a block is used up, the loop loads the second block's
      // data, seed and first length, and it stops once that block ends.
      if ((pos += chunkLength) < dataLength)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock)
      {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = 5;
      pos = -1;
      seed = 122;
      secondBlock = true;
    }
    decodedStrings = results;
  }
}
