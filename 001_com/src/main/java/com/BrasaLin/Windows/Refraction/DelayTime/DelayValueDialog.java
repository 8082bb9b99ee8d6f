package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.RefractionDelayUnits;
import com.BrasaLin.Refraction.DelayTime.RefractionDelayUnits.RefractionDelayUnitType;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.CheckField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayValueDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
  {
    //------------------------------------------------------------------------
    //  Encoded string table
    //------------------------------------------------------------------------

    private static final String[] STRINGS;

    static
    {
      String[] table = new String[8];
      int count = decodeStrings(table, 0, "", '\u0006', 81);
      decodeStrings(table, count, "", '$', 58);
      STRINGS = table;
    }

    // Each chunk is followed by the length of the next one; chars are XOR-ed with the key and a position mask.
    private static int decodeStrings(String[] table, int index, String data, int length, int key)
    {
      int position = 0;
      while (true)
      {
        char[] chars = data.substring(position, Math.min(position + length, data.length())).toCharArray();
        for (int i = 0; i < chars.length; i++)
          chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
        table[index++] = new String(chars).intern();
        position += length;
        if (position >= data.length())
          return index;
        length = data.charAt(position);
        position++;
      }
    }

    private static int mask(int position)
    {
      switch (position % 7)
      {
        case 0: return 101;
        case 1: return 37;
        case 2: return 29;
        case 3: return 95;
        case 4: return 98;
        case 5: return 108;
        default: return 123;
      }
    }

    protected RefractionContext settings;
    protected CheckField selector;
    protected JTextField valueField = new JTextField(STRINGS[2]);
    protected JButton okButton = new JButton(STRINGS[1]);
    protected JButton cancelButton = new JButton(STRINGS[4]);
    public boolean confirmed = false;

    //------------------------------------------------------------------------
    //  Constructor
    //------------------------------------------------------------------------

    public DelayValueDialog()
    {
      try
      {
        settings = RefractionContext.instance();
        getContentPane().setLayout(new BorderLayout());

        LinearLayoutWidget layoutWest = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

        selector = new CheckField(LinearLayoutWidget.Direction.Vertical, STRINGS[5],
            RefractionDelayUnitType.values()[0].Description,
            RefractionDelayUnitType.values()[1].Description,
            RefractionDelayUnitType.values()[2].Description);
        layoutWest.addComponent(selector, 0);

        layoutWest.addHorzPair(new JLabel(STRINGS[3]), 0, valueField, 11);

        LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        buttonLayout.addComponent(okButton, 0);
        buttonLayout.addComponent(cancelButton, 0);
        buttonLayout.addStretch(10);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        getContentPane().add(layoutWest, STRINGS[0]);
        getContentPane().add(buttonLayout, STRINGS[7]);

        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        this.pack();
        this.setTitle(STRINGS[6]);
        this.setLocationRelativeTo(null);
      }
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

    //------------------------------------------------------------------------
    //  Show the current options in the window fields
    //------------------------------------------------------------------------

    public void showDialog()
    {
      try
      {
        this.confirmed = false;
        try
        {
          double value = settings.getValue();
          valueField.setText(Double.toString(value));
        }
        catch (Exception e)
        {
          // nothing
        }

        try
        {
          RefractionDelayUnitType unit = settings.getUnit();
          int index = RefractionDelayUnits.indexOf(unit);
          this.selector.setSelectedIndex(index);
        }
        catch (Exception e)
        {
          // nothing
        }

        this.setVisible(true);
        this.requestFocus();
      }
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

    //------------------------------------------------------------------------
    //  GenericObjectListener Listener methods
    //------------------------------------------------------------------------

    public void handleGenericObjectListener(Object source, Object parameter)
    {
    }

    //------------------------------------------------------------------------
    //  Implement the GUI actions
    //------------------------------------------------------------------------

    public void actionPerformed(ActionEvent event)
    {
      try
      {
        if (event.getSource() == okButton)
        {
          int index = this.selector.getSelectedIndex();
          RefractionDelayUnitType unit = RefractionDelayUnits.unitAt(index);
          settings.setUnit(unit);

          double value = Tools_Widget.extractDouble(valueField, 5000.0, 100.0, 12000.0);
          settings.setValue(value);

          this.confirmed = true;
          this.dispose();
        }

        if (event.getSource() == cancelButton)
          this.dispose();
      }
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }
}
