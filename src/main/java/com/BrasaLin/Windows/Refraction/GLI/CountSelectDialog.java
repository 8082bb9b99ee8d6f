package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class CountSelectDialog extends JDialog implements ActionListener,
                                                          GenericObjectListener.Listener,
                                                          IParameterWidgetListener,
                                                          ItemListener
   {
   protected boolean confirmed = false;   
   protected JButton okButton;
   protected JButton cancelButton;

   protected JComboBox countBox;   

   private static final String[] labels;

   //decodes the encoded label table
   static
      {
      String[] decoded = new String[6];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '8';
      int pos = -1;
      outer:
      while (true)
         {
         int key = 88;
         pos++;
         String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
         int pass = -1;
         while (true)
            {
            char[] chars = chunk.toCharArray();
            int index = 0;
            while (true)
               {
               if (chars.length <= index)
                  {
                  String value = new String(chars).intern();
                  switch (pass)
                     {
                     case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength)
                           {
                           chunkLength = data.charAt(pos);
                           break;
                           }
                        labels = decoded;
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength)
                           {
                           chunkLength = data.charAt(pos);
                           continue outer;
                           }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0002';
                        pos = -1;
                        break;
                     }
                  key = 30;
                  pos++;
                  chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                  pass = 0;
                  break;
                  }
               int mask;
               switch (index % 7)
                  {
                  case 0:
                     mask = 32;
                     break;
                  case 1:
                     mask = 114;
                     break;
                  case 2:
                     mask = 1;
                     break;
                  case 3:
                     mask = 53;
                     break;
                  case 4:
                     mask = 67;
                     break;
                  case 5:
                     mask = 85;
                     break;
                  default:
                     mask = 57;
                     break;
                  }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
               }
            }
         }
      }

   public CountSelectDialog()
      {
      super();
     String lang;

      //buttons and combobox
      lang=SettingsStore.getLanguage();
      okButton = new JButton(labels[4]);
      cancelButton = new JButton(labels[5]);
      countBox = new JComboBox();

      try 
         {
         this.getContentPane().setLayout(new BorderLayout());

         //fill combobox
        for (int i=1;i<=10;i++)
         {
         String n = Integer.toString(i);
         try {
         countBox.addItem(n);
         }
         catch(Exception ex)
            {
            throw ex;
            }
         if (lang!=null) break;
         }

         //select current number of lines
        if (lang==null)
         {
         int l=RefractionSession.getInstance().getLineCount();
         countBox.setSelectedIndex(l-1);
         }
         
         LinearLayoutWidget vCenter = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
         LinearLayoutWidget root = vCenter.createVertical(3, labels[0], 0);
         root.add(countBox);

         //Buttons at bottom
         LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
         buttons.addComponent(okButton, 0);
         buttons.addComponent(cancelButton, 0);
         okButton.addActionListener(this);
         cancelButton.addActionListener(this);
         buttons.addStretch(10);
         
         //add widget panels to the dialog
         String bottom = labels[2];
         this.getContentPane().add(vCenter, labels[3]);
         this.getContentPane().add(buttons, bottom);
         this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
         
         this.setSize(350, 150);
         this.setTitle(labels[1]);
         this.setLocationRelativeTo(null);
         } 
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }         
      }

   public void showDialog()
      {
      try {
           confirmed = false;
           this.setVisible(true);
           this.requestFocus();
          }
      catch(Exception ex) { ExceptionMonitor.add(ex); }
      }

   public void actionPerformed(ActionEvent ev)
      {
      try {
          //ok button
          if (ev.getSource() == okButton)
             {
              int m=countBox.getSelectedIndex()+1;
              int l=RefractionSession.getInstance().getLineCount();
              if (l!=m)
               try {
                   RefractionSession.getInstance().getChangeNotifier().notifyChanged();
                   }
               catch(Exception ex)
                   {
                    throw ex;
                   }

              //update number of lines
              RefractionSession.getInstance().setLineCount(m);

              confirmed = true;
              this.dispose();
              }

         //cancel button
         if (ev.getSource() == cancelButton)            
            {             
             this.dispose();
            }
          }
      catch(Exception ex) { ExceptionMonitor.add(ex); }        
     }

   public void handleGenericObjectListener(Object obj, Object eventData)
      {   
      try {
          if (obj == countBox)
         {
         }
          }  
      catch(Exception ex) { ExceptionMonitor.add(ex); }        
      }

   public void handleParameterWidgetChanged(Object obj)
      {
      }

   @Override
   public void itemStateChanged(ItemEvent e) {
   }

   }
