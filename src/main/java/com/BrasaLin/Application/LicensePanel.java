/*
 * Builds the licence dialog's content from a LicenseManager: the manager's error message on top,
 * its licence path in an editable field, and Retry and Quit buttons below. Retry stores the edited
 * path, saves the settings and checks the licence out again, showing the new message. The window
 * closes on Quit or after a successful retry, and getResult reports the outcome of the last
 * checkout.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** The licence dialog's panel: tells why the checkout failed and lets the user try another licence file. */
public class LicensePanel
extends JPanel
implements ActionListener
{
  // flow guard of LicenseManager: set on its normal path
  private static int[] state = new int[4];

  protected LicenseManager manager;
  /**
   * Only a Retry can change this, so pressing Quit without a successful retry leaves it false.
   */
  protected Boolean result = Boolean.valueOf(false);
  protected JLabel messageLabel;
  protected JTextField pathField;
  protected JButton retryButton = new JButton("Retry");
  protected JButton quitButton = new JButton("Quit");

  public static int[] getState() { return state; }

  public static void setState(int[] value) { state = value; }

  public LicensePanel(LicenseManager manager)
  {
    super(new BorderLayout(5, 5));
    this.manager = manager;
    messageLabel = new JLabel(manager.getErrorMessage());
    pathField = new JTextField(manager.getLicensePath(), 40);
    JPanel buttons = new JPanel();
    buttons.add(retryButton);
    buttons.add(quitButton);
    add(messageLabel, BorderLayout.NORTH);
    add(pathField, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    retryButton.addActionListener(this);
    quitButton.addActionListener(this);
  }

  public Boolean getResult() { return result; }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == retryButton)
      {
        manager.setLicensePath(pathField.getText());
        manager.saveSettings();
        result = manager.checkoutLicense();
        messageLabel.setText(manager.getErrorMessage());
        // A failed checkout returns here, which keeps the window open so the user can try another
        // path.
        if (!result.booleanValue()) return;
      }
      SwingUtilities.getWindowAncestor(this).dispose();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
}
