package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VelocityDelayDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
    {
      //------------------------------------------------------------------------
      //  Encoded string table
      //------------------------------------------------------------------------

      private static final String[] STRINGS;

      static
      {
        String[] table = new String[11];
        int count = decodeStrings(table, 0, "", '\u0005', 121);
        decodeStrings(table, count, "", '\u0003', 3);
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
          case 0: return 93;
          case 1: return 21;
          case 2: return 120;
          case 3: return 61;
          case 4: return 10;
          case 5: return 35;
          default: return 50;
        }
      }

      protected JButton closeButton = new JButton(STRINGS[10]);
      protected ArrayList<JButton> rowButtons = new ArrayList<>();
      protected ArrayList<JTextField> rowFields = new ArrayList<>();

      //------------------------------------------------------------------------
      //  Constructor
      //------------------------------------------------------------------------

      public VelocityDelayDialog()
      {
        try
        {
          getContentPane().setLayout(new BorderLayout());

          RefractionContext settings = RefractionContext.instance();
          int layerCount = settings.getProject().getLayers().count();
          GridLayoutWidget gridLayout = new GridLayoutWidget(3);
          int row = 0;
          for (int layer = 1; layer <= layerCount; layer++)
          {
            String labelText = String.format(STRINGS[8], layer);
            JTextField field = new JTextField(STRINGS[5]);
            JButton button = new JButton(STRINGS[3]);
            button.addActionListener(this);
            rowButtons.add(button);
            rowFields.add(field);
            gridLayout.addComponent(new JLabel(labelText), row, 0, 1.0, 0.0);
            gridLayout.addComponent(field, row, 1, 1.0, 2.0);
            gridLayout.addComponent(button, row, 2, 1.0, 0.0);
            row++;
          }

          LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
          buttonLayout.addStretch(10);
          buttonLayout.addComponent(closeButton, 0);
          buttonLayout.addStretch(10);
          closeButton.addActionListener(this);


          getContentPane().add(gridLayout, STRINGS[6]);
          getContentPane().add(buttonLayout, STRINGS[0]);

          setModalityType(ModalityType.APPLICATION_MODAL);
          setDefaultCloseOperation(DISPOSE_ON_CLOSE);
          this.pack();
          this.setSize(this.getSize().width + 100, this.getSize().height);
          this.setTitle(STRINGS[1]);
          this.setLocationRelativeTo(null);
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
          RefractionContext settings = RefractionContext.instance();

          for (int row = 0; row < rowButtons.size(); row++)
          {
            if (event.getSource() == rowButtons.get(row))
            {
              double value = Tools_Widget.extractDouble(rowFields.get(row), 2000.0, 10.0, 50000.0);
              String colName = Pecos.getColNameVel(row + 1);
              String logEntry = String.format(STRINGS[7], colName, value);
              settings.getLog().add(logEntry);
              logEntry = String.format(STRINGS[4], colName, value);
              settings.getLog().add(logEntry);
              settings.refresh();
              History history = settings.getSession().getHistory();
              history.addWithTime(STRINGS[2]);
              String valueText = Double.toString(value);
              history.add(colName + STRINGS[9] + valueText);
            }
          }

          if (event.getSource() == closeButton)
            this.dispose();
        }
        catch (Exception e)
        {
          ExceptionMonitor.add(e);
        }
      }
  }
