package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayModes;
import com.BrasaLin.Refraction.DelayTime.DelayModes.DelayTimeSourceType;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.CheckField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DelayModeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
    {
      //------------------------------------------------------------------------
      //  Encoded string table
      //------------------------------------------------------------------------

      private static final String[] STRINGS;

      static
      {
        String[] table = new String[6];
        int count = decodeStrings(table, 0, "", '\u0018', 7);
        decodeStrings(table, count, "", '\u0006', 21);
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
          case 0: return 125;
          case 1: return 118;
          case 2: return 71;
          case 3: return 21;
          case 4: return 113;
          case 5: return 39;
          default: return 52;
        }
      }

      protected RefractionContext settings;
      protected CheckField selector;
      protected JButton okButton = new JButton(STRINGS[3]);
      protected JButton cancelButton = new JButton(STRINGS[4]);
      public boolean confirmed = false;

      //------------------------------------------------------------------------
      //  Constructor
      //------------------------------------------------------------------------

      public DelayModeDialog()
      {
        try
        {
          settings = RefractionContext.instance();
          getContentPane().setLayout(new BorderLayout());

          LinearLayoutWidget layoutWest = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

          selector = new CheckField(LinearLayoutWidget.Direction.Vertical, STRINGS[0],
              DelayTimeSourceType.values()[0].Description,
              DelayTimeSourceType.values()[1].Description,
              DelayTimeSourceType.values()[2].Description);
          layoutWest.addComponent(selector, 0);

          LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
          buttonLayout.addComponent(okButton, 0);
          buttonLayout.addComponent(cancelButton, 0);
          buttonLayout.addStretch(10);

          okButton.addActionListener(this);
          cancelButton.addActionListener(this);

          getContentPane().add(layoutWest, STRINGS[5]);
          getContentPane().add(buttonLayout, STRINGS[2]);

          setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
          setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
          this.pack();
          this.setTitle(STRINGS[1]);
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
            DelayTimeSourceType mode = settings.getDelayMode();
            int index = DelayModes.indexOf(mode);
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
            DelayTimeSourceType mode = DelayModes.modeAt(index);
            settings.setDelayMode(mode);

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
