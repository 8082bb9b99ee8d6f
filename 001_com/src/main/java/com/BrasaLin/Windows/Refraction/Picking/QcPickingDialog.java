/*
 * A modal dialog collects settings from a size field, a threshold field enabled by its checkbox,
 * and an extra field enabled by a second checkbox. Toggling the threshold box also changes the OK
 * caption, depending on PickingUtils.getStateFlag(). OK sets accepted and disposes, while Cancel
 * only disposes. After display() returns, a caller may call submitSettings(), which turns the
 * fields into a QcPickingAction and executes it through the RefractionContext singleton.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcPickingAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class QcPickingDialog extends JDialog implements ActionListener {


  public QcPickingDialog() {
      okButton = new JButton(Labels[8]);
      cancelButton = new JButton(Labels[10]);

      sizeField = new JTextField(Labels[9]);
      thresholdField = new JTextField("");
      thresholdCheck = new JCheckBox(Labels[3]);
      extraCheck = new JCheckBox(Labels[6]);
      extraField = new JTextField(Labels[5]);

      accepted = false;

    try {
      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
      layout.createLabel(Labels[0],0,0);
      GridLayoutWidget grid = layout.createGridLayoutWidget(3,Labels[12],0);
      grid.addSimple(0,new JLabel(Labels[7]),sizeField);
      grid.addSimple(1,new JLabel(""),thresholdCheck);
      grid.addSimple(2,new JLabel(Labels[11]),thresholdField);
      // Starting unselected keeps thresholdField disabled until the box is ticked. extraCheck
      // keeps JCheckBox's default unselected state, so extraField starts disabled too.
      thresholdCheck.setSelected(false);
      thresholdCheck.addActionListener(this);
      thresholdField.setEnabled(thresholdCheck.isSelected());
      grid = layout.createGridLayoutWidget(3,Labels[17],0);
      grid.addSimple(0,new JLabel(""),extraCheck);
      grid.addSimple(1,new JLabel(Labels[13]),extraField);
      extraCheck.addActionListener(this);
      extraField.setEnabled(extraCheck.isSelected());
      layout.addStretch(10);

      LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
      // Both buttons are replaced by the ones createButton returns, and actionPerformed compares
      // against these. The OK caption set here changes later only through the threshold box.
      cancelButton = buttons.createButton(Labels[4],this,0);
      okButton = buttons.createButton(Labels[18],this,0);

      buttons.addStretch(10);

      getContentPane().add(layout,Labels[2]);
      getContentPane().add(buttons,Labels[15]);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      pack();
      // This widens the packed size by 100 pixels and keeps the packed height.
      setSize(getSize().width + 100, getSize().height);
      setTitle(Labels[19]);
      setLocationRelativeTo(null);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void display()
  {
    try {
      accepted = false;
      setVisible(true);
      requestFocus();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected boolean isInputValid()
  {
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    final String stateFlag = PickingUtils.getStateFlag();

    try {
      // Enablement of both fields is re-derived from their checkboxes on every event, including OK
      // and Cancel clicks.
      thresholdField.setEnabled(thresholdCheck.isSelected());
      extraField.setEnabled(extraCheck.isSelected());

      if (event.getSource() == thresholdCheck) {
        // When the box is ticked with a null state flag, the caption becomes Labels[14]. When it
        // is ticked with a flag, the caption is set twice and ends as Labels[21]. When it is
        // unticked, the caption is always Labels[21].
        if (thresholdCheck.isSelected()) {
          okButton.setText(Labels[14]);
          if (stateFlag != null) {
            okButton.setText(Labels[21]);
          }
        } else {
          okButton.setText(Labels[21]);
        }
      }

      if (event.getSource() == okButton) {
        accepted = true;
        dispose();
      }

      // Cancel disposes without touching accepted, which display reset to false.
      if (event.getSource() == cancelButton) {
        dispose();
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * This method does not check accepted, so the caller decides whether to run it after display
   * returns. Any exception from reading or executing goes to ExceptionMonitor and is not thrown.
   */
  public void submitSettings()
  {
    try {
      double width = Tools_Widget.extractDouble( this.sizeField, 100.0, 20.0, 1000.0);
      double threshold = Tools_Widget.extractDouble( this.thresholdField, 5.0, 1.0, 50.0);

      QcPickingAction action = new QcPickingAction();
      action.extraEnabled = this.extraCheck.isSelected();
      // The extra value is read whether or not extraCheck is ticked, and extraEnabled records the
      // tick separately.
      action.extraValue = Tools_Widget.extractDouble( this.extraField, 150.0, 50.0, 2000.0);

      action.parameters.double_put(Labels[1],width);
      action.parameters.double_put(Labels[20],threshold);
      // The threshold box state travels with the action beside the threshold value, so the value
      // is sent even when the box is unticked.
      action.parameters.bool_put(Labels[16],this.thresholdCheck.isSelected());

      RefractionContext.getInstance().execute(action);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  // Attributes:

    protected JButton okButton;
    protected JButton cancelButton;
    protected JTextField sizeField;
    protected JTextField thresholdField;
    protected JCheckBox thresholdCheck;
    protected JCheckBox extraCheck;
    protected JTextField extraField;
    public boolean accepted;
    private final static String []Labels;

    static {
      String[] decoded = new String[22];
      // The second call continues at the index the first returns, and the 22-slot array must hold
      // both runs.
      int count = decodeLabels("", 'D', 121, decoded, 0);
      decodeLabels("", '\t', 62, decoded, count);
      Labels = decoded;
    }

  // Reads length-prefixed segments (the first length is given) and unmasks each character
  // with the key combined with a repeating 7-value table; returns the next free index.
  private static int decodeLabels(String data, int firstLength, int key, String[] target, int index)
  {
    int[] masks = {3, 33, 13, 109, 31, 89, 24};
    int pos = 0;
    int length = firstLength;
    while (true) {
      char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        // The mask for each character combines the key with the table entry at its position modulo
        // 7 within the segment.
        chars[n] = (char) (chars[n] ^ (key ^ masks[n % 7]));
      }
      target[index++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length()) {
        return index;
      }
      // The character following each segment is read as the next segment's length, and the loop
      // stops once pos reaches the end of the data.
      length = data.charAt(pos);
      pos++;
    }
  }

}
