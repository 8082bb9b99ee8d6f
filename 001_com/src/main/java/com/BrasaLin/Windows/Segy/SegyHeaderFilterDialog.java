package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyHeaderFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
  protected FileChooserWidget inputFileWidget;
  protected FileChooserWidget outputFileWidget;
  protected JTextField byteIndexField = new JTextField(TEXT[3]);
  protected JTextField minValueField = new JTextField(TEXT[6]);
  protected JTextField maxValueField = new JTextField(TEXT[0]);
  protected JLabel statusLabel = new JLabel("");
  protected JButton okButton;
  protected JButton cancelButton;
  private static final String[] TEXT;

  // Decodes the string table used below.
  static {
    String[] decoded = new String[18];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0003';
    int position = -1;
    int key = 53;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 87;
            break;
          case 1:
            mask = 20;
            break;
          case 2:
            mask = 81;
            break;
          case 3:
            mask = 78;
            break;
          case 4:
            mask = 16;
            break;
          case 5:
            mask = 26;
            break;
          default:
            mask = 97;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (lastPart) {
        TEXT = decoded;
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\u0012';
      position = -1;
      key = 6;
      lastPart = true;
    }
  }

  public SegyHeaderFilterDialog() {
    try {
      inputFileWidget = new FileChooserWidget(false, 3, TEXT[10], this);
      outputFileWidget = new FileChooserWidget(false, 3, TEXT[15], this);
      outputFileWidget.setSaveMode();
      LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(0, null);
      mainPanel.addComponent(inputFileWidget, 0);
      mainPanel.addComponent(outputFileWidget, 0);
      GridLayoutWidget grid = mainPanel.createGridLayoutWidget(3, TEXT[12], 0);
      grid.addSimple(0, new JLabel(TEXT[1]), byteIndexField);
      grid.addSimple(1, new JLabel(TEXT[2]), minValueField);
      grid.addSimple(2, new JLabel(TEXT[4]), maxValueField);
      LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      okButton = buttonPanel.createButton(TEXT[16], this, 0);
      cancelButton = buttonPanel.createButton(TEXT[9], this, 0);
      buttonPanel.addComponent(statusLabel, 10);
      this.getContentPane().add(mainPanel, TEXT[7]);
      this.getContentPane().add(buttonPanel, TEXT[14]);
      this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      this.setDefaultCloseOperation(2);
      this.pack();
      this.setSize(850, this.getSize().height);
      this.setTitle(TEXT[13]);
      this.setLocationRelativeTo(null);
      this.setVisible(true);
      this.requestFocus();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  public void handleGenericObjectListener(Object source, Object value) {
  }

  public boolean writeFilteredHeader() {
    try {
      String inputPath = inputFileWidget.getPath();
      String outputPath = outputFileWidget.getPath();
      statusLabel.setForeground(Color.RED);
      if (!Tools_FileSystem.exists_file(inputPath)) {
        statusLabel.setText(TEXT[8]);
        return false;
      } else {
        Segy segy = new Segy();
        segy.setFileName(inputPath);
        if (!segy.isFileOK()) {
          statusLabel.setText(TEXT[17]);
          return false;
        } else if (Tools_FileSystem.exists_file(outputPath)) {
          statusLabel.setText(TEXT[5]);
          return false;
        } else if (inputPath.equalsIgnoreCase(outputPath)) {
          statusLabel.setText(TEXT[11]);
          return false;
        } else {
          statusLabel.setForeground(Color.BLUE);
          statusLabel.setText("");
          statusLabel.paintImmediately(0, 0, 1000, 30);
          int byteIndex = Tools_Widget.extractInteger(byteIndexField, 1, 1, 237);
          int minValue = Tools_Widget.extractInteger(minValueField, 1, -9999999, 999999999);
          int maxValue = Tools_Widget.extractInteger(maxValueField, 1, -9999999, 999999999);
          segy.outputHeaderFilteredVersion(outputPath, byteIndex - 1, minValue, maxValue);
          return true;
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      return false;
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if (event.getSource() == okButton) {
        if (!this.writeFilteredHeader()) {
          return;
        }

        this.dispose();
      }

      try {
        if (event.getSource() == cancelButton) {
          this.dispose();
        }

      } catch (Exception e) {
        throw e;
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
}
