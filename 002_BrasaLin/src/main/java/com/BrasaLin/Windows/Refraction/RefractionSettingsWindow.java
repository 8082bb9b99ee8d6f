package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JDialog;

/** The survey grid settings (RefractionPanel2) in a modal window; back or finish closes it. */
public class RefractionSettingsWindow extends JDialog implements RefractionPanel2.RebinListener
{
  protected RefractionPanel2 panel;

  public RefractionSettingsWindow(boolean hasBackButton)
  {
    try
    {
      panel = new RefractionPanel2(hasBackButton, this, false);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, BorderLayout.CENTER);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(650, 750);
      setLocationRelativeTo(null);
      setVisible(true);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void onBack(RefractionPanel2 sender)
  {
    dispose();
  }

  public void onFinish(RefractionPanel2 sender)
  {
    dispose();
  }
}
