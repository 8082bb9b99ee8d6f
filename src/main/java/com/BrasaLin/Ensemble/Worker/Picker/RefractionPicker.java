package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Ensemble.EnsemblePicker;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class RefractionPicker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener, ItemListener
{
   protected Ensemble pickedEnsemble= null;
   protected float[] buffer= null;
   protected String caption;

   private static final String[] STRINGS;

   static {
      String[] decoded= new String[22];
      int count= decodeChunks("", '\u0005', 127, decoded, 0);
      decodeChunks("", '%', 116, decoded, count);
      STRINGS= decoded;
   }

   // Each source holds encoded chunks; the char after a chunk gives the length of the next one.
   private static int decodeChunks(String data, char firstLength, int key, String[] target, int start) {
      int count= start;
      char chunkLength= firstLength;
      int pos= -1;
      while (true) {
         pos++;
         char[] chars= data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
         for (int i= 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
               case 0:
                  mask= 7;
                  break;
               case 1:
                  mask= 77;
                  break;
               case 2:
                  mask= 90;
                  break;
               case 3:
                  mask= 120;
                  break;
               case 4:
                  mask= 39;
                  break;
               case 5:
                  mask= 37;
                  break;
               default:
                  mask= 88;
                  break;
            }
            chars[i]= (char) (chars[i] ^ (key ^ mask));
         }
         target[count++]= new String(chars).intern();
         pos+= chunkLength;
         if (pos >= data.length()) {
            return count;
         }
         chunkLength= data.charAt(pos);
      }
   }

   public RefractionPicker() {
      caption= STRINGS[5];
      try {
         variesColumnNameWithParameters= true;
         description= STRINGS[0];
         category= STRINGS[16];
         category= STRINGS[9];
         parametersAreEditable= true;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }
    
   @Override
   public String uniqueID() {
      return STRINGS[4];
   }
    
   @Override
	public void handleParameterWidgetChanged(Object source) {
		try {
			storeParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	} 
   
   @Override
   public void getParametersFromWidget() {
      //////////////////////////////////////
      //Do not create the Widget Here!
      //We can check to see if the layout has been created
      //but we may not have the chance to create the GUI
      //if it is only created when needed
      //////////////////////////////////////
      try {
         if (layout == null) return;

         // store the gui parameter values in the parameter tree
         storeParameters(false);
      } catch (Exception e)  {
         ExceptionMonitor.add(e);
      }
   }
   
   protected LinearLayoutWidget layout;
   protected SliderWidget offsetSlider;
   protected JComboBox<String> eventTypeCombo;
   
   protected JButton actionButton;
   
   @Override
   public boolean hasEditorWidget() {
      return true;
   }
   
   @Override
   public JComponent editorWidget() throws Exception {
      try {
         if (layout == null) {
            RefractionSession session= RefractionSession.getInstance();
            boolean readyToRun= session.isReady();
            
            layout= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            JLabel label= new JLabel(STRINGS[21]);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            layout.addComponent(label, 0);

            String eventTypeString= parameters.string_get(STRINGS[14],PickType.Peak.name());
            double eventTime= parameters.double_get(STRINGS[19],0.0);

            offsetSlider= new SliderWidget(this,null,STRINGS[17],0,eventTime,-200.0,200.0);
            offsetSlider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);
            layout.addComponent(offsetSlider, 0);

            eventTypeCombo= new JComboBox<String>();
            eventTypeCombo.addItem(PickType.Peak.name());
            eventTypeCombo.addItem(PickType.Trough.name());
            eventTypeCombo.addItem(PickType.NoEvent.name());

            if (eventTypeString.equalsIgnoreCase(PickType.Peak.name())) eventTypeCombo.setSelectedIndex(0);
            else if (eventTypeString.equalsIgnoreCase(PickType.Trough.name())) eventTypeCombo.setSelectedIndex(1);
            else eventTypeCombo.setSelectedIndex(2);
            eventTypeCombo.addItemListener(this);

            GridLayoutWidget subLayout= layout.createGridLayoutWidget(3, 0);
            subLayout.addSimple(0,new JLabel(STRINGS[14]),eventTypeCombo);

            layout.createGapLabel(20);

            String actionText= "";
            if (readyToRun) {
               actionText= STRINGS[20];
            } else {
               actionText= STRINGS[7];
            }
            actionButton= layout.createButton(actionText,this,0);

            layout.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
         } 

         return layout;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
    
   public void clearState() {
   }
    
   protected void storeParameters(boolean recalcNeeded) {
      try {
         parameters.double_put(STRINGS[19], offsetSlider.getDoubleValue());
         parameters.string_put(STRINGS[14], (String) eventTypeCombo.getSelectedItem());

         if (recalcNeeded) {
            broadcast(this,STRINGS[11]);
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }
   
   @Override
   public String getColumnName() {
      try {
         String phaseType= parameters.string_get(STRINGS[6], "");
         return STRINGS[15] + phaseType;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return "";
      }
   }

   //======================= handlers for the edit widgets  ================
   @Override
   public void itemStateChanged(ItemEvent e)  {// combo
      try {
         storeParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
   
   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         if (actionButton == e.getSource()) {
            broadcast(this, STRINGS[13]);
         } else {
            storeParameters(true);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   
   protected void work(Ensemble ensemble) throws Exception {
      try {
         RefractionSession session= RefractionSession.getInstance();
         session.isReady();
         
         pickedEnsemble= ensemble;
   
         double pickOffset= parameters.double_get(STRINGS[12], 0.0);
         String pickType= parameters.string_get(STRINGS[2], PickType.Peak.name());

         if (!pickedEnsemble.dictionary().containsEntry(
               STRINGS[1], STRINGS[8])) {
            workSucceeded = false;
            errorMessage = STRINGS[3];
            return;
         }
         PickType type= PickType.Peak;

         if (pickType.equalsIgnoreCase(PickType.Trough.name()) ) {
            type= PickType.Trough;
         } else if (pickType.equalsIgnoreCase(PickType.NoEvent.name()) ) {
            type= PickType.NoEvent;
         } 

         EnsemblePicker.pick(ensemble, type, (float) pickOffset);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         workSucceeded= false;
         errorMessage= e.getMessage();
      }
   }

   public int outputCount() {
      return 1; 
   }

   public boolean outputValid(int output) throws Exception {
      if (output != 0) {
         return false;
      }
      
      return pickedEnsemble != null;
   }

   public String outputName(int output) throws Exception {
      if (output == 0) {
         return STRINGS[10];
      } else {
         return STRINGS[18];
      }
   }
   
   // retrieve the result
   @Override
   public Ensemble output(int output) throws Exception {
      if (output == 0) {
         return pickedEnsemble;
      } else {
         return null;
      }
   }

   public void reloadEditorWidgetFromParams() {
   }
   
};
