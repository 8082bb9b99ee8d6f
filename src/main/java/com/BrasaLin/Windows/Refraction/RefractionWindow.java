/*
 * Opens a 900 by 700 frame, centred on screen, that holds a RefractionWindow2 panel. Closing it
 * disposes only this frame, and failures during construction are logged to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/** A window of its own showing the refraction model and its traces (RefractionWindow2). */
public class RefractionWindow extends JFrame
{
  protected RefractionWindow2 panel;

  public RefractionWindow()
  {
    try
    {
      panel = new RefractionWindow2();
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, BorderLayout.CENTER);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(900, 700);
      setLocationRelativeTo(null);
      setVisible(true);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
