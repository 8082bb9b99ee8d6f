/*
 * A modal options dialog shows three checkboxes and, when built with includeFielddataModes, a pair
 * of mutually exclusive radio buttons above them. A caller calls display(), which returns once the
 * dialog is hidden or disposed, and then reads accepted and the public controls directly. Only the
 * OK button sets accepted to true before disposing, so closing the window leaves it false. All
 * captions and layout constraints come from the static Labels array, which decodeLabels fills once
 * when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class PickingOptionsDialog extends JDialog implements ActionListener {


  /**
   * With includeFielddataModes false, the radio buttons are still created but are never laid out
   * or grouped, so they stay unselected; with it true, the checkboxes are rebuilt with other
   * captions before any layout holds them.
   */
  public PickingOptionsDialog(boolean includeFielddataModes) {
      okButton = new JButton(Labels[13]);

      sizeCheck = new JCheckBox(Labels[4]);
      optionCheck = new JCheckBox(Labels[7]);
      thirdCheck = new JCheckBox(Labels[11]);
      firstRadio = new JRadioButton(Labels[9]);
      secondRadio = new JRadioButton(Labels[2]);

      modeGroup = new ButtonGroup();

      accepted = false;

      try {
          getContentPane().setLayout(new BorderLayout());

          if(includeFielddataModes)
          {
              LinearLayoutWidget modeLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);

              modeLayout.addComponent(firstRadio,0);
              modeLayout.addComponent(secondRadio,0);
              modeLayout.addComponent(new JLabel(" "),0);

              modeGroup.add(firstRadio);
              modeGroup.add(secondRadio);

              firstRadio.setSelected(true);

              sizeCheck = new JCheckBox(Labels[0]);
              optionCheck = new JCheckBox(Labels[12]);
              thirdCheck = new JCheckBox(Labels[5]);

              // The Labels entries given to add serve as BorderLayout constraints, so each must be
              // a name BorderLayout accepts or add throws.
              getContentPane().add(modeLayout,Labels[6]);
          }

          LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
          layout.addComponent(sizeCheck,0);
          layout.addComponent(optionCheck,0);
          layout.addComponent(thirdCheck,0);

          LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
          // This replaces the button built at the start, and it is the one that actionPerformed
          // compares event sources against.
          okButton = buttons.createButton(Labels[3],this,0);

          buttons.addStretch(10);

          getContentPane().add(layout,Labels[10]);
          getContentPane().add(buttons,Labels[1]);

          // Application modality makes setVisible(true) in display block until the dialog is
          // hidden or disposed.
          setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
          setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
          pack();
          setTitle(Labels[8]);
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

  @Override
  public void actionPerformed(ActionEvent event)
  {
    try {
        if (event.getSource() == okButton) {
            accepted = true;
            dispose();
        }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  // Attributes:

    protected JButton okButton;

    public JCheckBox sizeCheck;
    public JCheckBox optionCheck;
    public JCheckBox thirdCheck;
    public JRadioButton firstRadio;
    public JRadioButton secondRadio;

    protected ButtonGroup modeGroup;

    public boolean accepted;
    private final static String []Labels;

    static {
      // The second call starts at the index the first returns, so both runs fill one array, whose
      // size must cover them together.
      String[] decoded = new String[14];
      int count = decodeLabels("", '\u0018', 23, decoded, 0);
      decodeLabels("", '\u001c', 39, decoded, count);
      Labels = decoded;
    }

  // Reads length-prefixed segments (the first length is given) and unmasks each character
  // with the key combined with a repeating 7-value table; returns the next free index.
  private static int decodeLabels(String data, int firstLength, int key, String[] target, int index)
  {
    int[] masks = {49, 101, 18, 125, 87, 55, 26};
    int pos = 0;
    int length = firstLength;
    while (true) {
      char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        // The mask cycles by position within the segment, so the eighth character (n = 7) reuses
        // masks[0].
        chars[n] = (char) (chars[n] ^ (key ^ masks[n % 7]));
      }
      target[index++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length()) {
        return index;
      }
      // The character after each segment gives the next length as its numeric value. For example,
      // with firstLength 3 over 8 characters, chars 0–2 form one entry, char 3 gives length 4,
      // chars 4–7 form the next, and pos reaches 8, so the method returns.
      length = data.charAt(pos);
      pos++;
    }
  }

}
