package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class SegyTextHeaderWidget extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener {
   protected Segy segyFile;
   protected JComboBox<String> encodingBox = new JComboBox<>();
   protected JList<String> textList = new JList<>();
   private static final String[] TEXT;

   // Decodes the string table used below.
   static {
      String[] decoded = new String[9];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0017';
      int position = -1;
      int key = 15;
      boolean lastPart = false;
      while (true) {
         position++;
         char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
         for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 61;
                  break;
               case 1:
                  mask = 73;
                  break;
               case 2:
                  mask = 7;
                  break;
               case 3:
                  mask = 43;
                  break;
               case 4:
                  mask = 53;
                  break;
               case 5:
                  mask = 119;
                  break;
               default:
                  mask = 42;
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
         chunkLength = '\u0006';
         position = -1;
         key = 100;
         lastPart = true;
      }
   }

   public SegyTextHeaderWidget(Segy segy) {
      super(LinearLayoutWidget.Direction.Vertical, 3, null);

      try {
         this.segyFile = segy;
         this.segyFile.getListenerController().addListener(this);
         LinearLayoutWidget encodingRow = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
         encodingRow.addComponent(new JLabel(TEXT[1]), 0);
         encodingRow.addComponent(this.encodingBox, 10);
         this.encodingBox.addItem(TEXT[4]);
         this.encodingBox.addItem(TEXT[3]);
         this.encodingBox.addItem(TEXT[0]);
         this.encodingBox.addItem(TEXT[5]);
         this.encodingBox.setSelectedIndex(3);
         this.encodingBox.addItemListener(this);
         this.textList.setFont(new Font(TEXT[6], 0, 12));
         this.addComponent(new JScrollPane(this.textList), 10);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected void updateText() {
      RefractionContext[] contexts = TraceGuard.getContexts();

      try {
         DefaultListModel<String> model = new DefaultListModel<>();
         if (!this.segyFile.isFileOK()) {
            this.textList.setModel(model);
            return;
         }

         byte[] headerBytes = this.segyFile.ebcdicBytes();
         if (this.encodingBox.getSelectedIndex() == 0) {
            int line = 0;

            while(line < 40) {
               model.addElement(new String(headerBytes, line * 80, 80));
               ++line;
               // Stops after the first line when no contexts are available.
               if (contexts == null) {
                  return;
               }
            }
         } else {
            String charsetName = "";

            if (this.encodingBox.getSelectedIndex() == 1) {
               charsetName = TEXT[8];
            } else if (this.encodingBox.getSelectedIndex() == 2) {
               charsetName = TEXT[2];
            } else if (this.encodingBox.getSelectedIndex() == 3) {
               charsetName = TEXT[7];
            }

            int line = 0;

            while(line < 40) {
               model.addElement(new String(headerBytes, line * 80, 80, charsetName));
               ++line;
               if (contexts == null) {
                  return;
               }
            }
         }

         this.textList.setModel(model);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   public void handleGenericObjectListener(Object source, Object value) {
      try {
         if (source != this.segyFile) {
            return;
         }

         this.updateText();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      try {
         this.updateText();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }
}
