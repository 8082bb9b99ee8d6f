/*
 * A Swing panel that chooses which traces of an ensemble get picks: every trace, traces whose
 * delay-time ordinal number matches a combo choice, traces whose hybrid ordinal number (computed
 * by the hybrid GLI delay-time calculator) matches, or traces whose chosen header value lies in a
 * min/max range. countPickedTraces applies the current choice to an ensemble and counts the
 * matches, and paintPickedTraces applies it by setting each trace's pickEnabled and paintEnabled
 * flags. Every user change to the radios, text fields, combos or embedded ensemble widget is sent
 * to the GenericObjectListener as broadcast(this, null), so receivers query the panel again. The
 * programmatic setters raise suppressEvents, which stops combo item events from broadcasting while
 * the setter changes several controls, and then broadcast once if asked.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIData;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleWidget;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Registers itself as the action, item and generic listener of its own controls; the mouse
 * callbacks further down have empty bodies.
 */
public class PickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener
{
   //instance variables
      
   //components
   protected JRadioButton traceAllRadio;
   /**
    * Selecting this radio also enables rangePanel, through actionPerformed.
    */
   protected JRadioButton rangeRadio;
   protected JRadioButton ordinalRadio;
   protected JRadioButton hybridRadio;
   /**
    * Holds all four mode radios, so exactly one mode is selected at a time; the count and paint
    * methods rely on this when testing the radios in turn.
    */
   protected ButtonGroup radioGroup;
   /**
    * Starts as Shot and is only stored and handed to ensembleWidget in setPickPlane; nothing else
    * in this class reads it.
    */
   protected PickPlaneEnum pickPlane;
   
   protected LinearLayoutWidget ordinalRow;
   /**
    * Index 0 means any ordinal and index n (1 to 9) means ordinal n; the selected index itself is
    * compared with the trace header value.
    */
   protected JComboBox<String> ordinalCombo;
   
   protected LinearLayoutWidget hybridRow;
   /**
    * Same index convention as ordinalCombo, applied to the hybrid ordinal header.
    */
   protected JComboBox<String> hybridCombo;

   /**
    * Holds the header chooser and the min/max fields; it is enabled only while rangeRadio is
    * selected.
    */
   protected LinearLayoutWidget rangePanel;
   /**
    * Supplies the header key name and key value used for the range test, and its own events are
    * forwarded through handleGenericObjectListener.
    */
   protected EnsembleWidget ensembleWidget;
   /**
    * Both bound fields are parsed again on every count or paint call, so edits take effect without
    * pressing Enter.
    */
   protected JTextField minField;
   protected JTextField maxField;
   
   /**
    * Registers tooltip text for the controls, and is loaded in applyParameters and emptied in
    * clearState.
    */
   protected SettingsStore tooltipRegistry;
   
   //listener
   protected GenericObjectListener listener;
   /**
    * True only inside setRange, selectAllTraces and selectOrdinal; only itemStateChanged checks
    * it, so action events still broadcast while it is set.
    */
   protected boolean suppressEvents;
   
   //encoded string table
   private static final String[] STRINGS;
   
   //decode string table
   static
   {
      // Thirty slots, filled in order by a single running counter across all blocks; the
      // constructor and methods read them by fixed index.
      String[] decoded = new String[30];
      int count = 0;
      // Each block has its own first chunk length and its own key, at the same array position.
      String[] blocks = {"", ""};
      char[] firstLengths = {'\t', ','};
      int[] keys = {9, 99};
      // Mask entries are chosen by character position within the chunk modulo 7, so the pattern
      // restarts with each chunk.
      int[] mask = {127, 14, 33, 87, 22, 67, 49};
      for(int block = 0; block < blocks.length; block++)
      {
         String data = blocks[block];
         int chunkLength = firstLengths[block];
         int position = 0;
         // Decodes one chunk per pass; after a chunk, the next character of the data gives the
         // length of the following chunk.
         while(true)
         {
            // Math.min clips the last chunk so substring never runs past the end of the data.
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for(int c = 0; c < chars.length; c++)
            {
               // Each character is XORed with the block key combined with the mask entry for its
               // position.
               chars[c] = (char)(chars[c] ^ (keys[block] ^ mask[c % 7]));
            }
            // Interned, so equal decoded entries share one String instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // Stops once the position reaches the end of the data; no length character is read
            // after the last chunk.
            if(position >= data.length())
            {
               break;
            }
            // Reads this length character and skips it, so the next chunk starts just after it.
            chunkLength = data.charAt(position);
            position++;
         }
      }
      STRINGS = decoded;
   }
   
   
   //constructor
   public PickingWidget(String name)
   {
      //create
      super(Direction.Vertical, 3, name);
      
      //components
      traceAllRadio = new JRadioButton(STRINGS[21]);
      rangeRadio = new JRadioButton(STRINGS[9]);
      ordinalRadio = new JRadioButton(STRINGS[28]);
      hybridRadio = new JRadioButton(STRINGS[3]);
      radioGroup = new ButtonGroup();
      // Shot is the default plane until setPickPlane is called.
      pickPlane = PickPlaneEnum.Shot;
      
      ordinalCombo = new JComboBox<String>();
      
      hybridCombo = new JComboBox<String>();
      
      minField = new JTextField("");
      // The max field starts with preset text while the min field starts empty.
      maxField = new JTextField(STRINGS[4]);
      
      tooltipRegistry = new SettingsStore();
      
      //listener
      listener = new GenericObjectListener();
      // Events flow normally until one of the programmatic setters raises the flag.
      suppressEvents = false;
      
      // All layout and wiring is inside one try, so an exception is only reported to
      // ExceptionMonitor and leaves the widget partly built.
      try
      {
         //setup
         this.ensembleWidget = new EnsembleWidget(3, STRINGS[24]);
         // Changes made in the ensemble widget come back to handleGenericObjectListener and are
         // re-broadcast from this panel.
         this.ensembleWidget.getListener().addListener(this);
         
         this.radioGroup.add(this.traceAllRadio);
         
         this.radioGroup.add(this.rangeRadio);
         
         this.radioGroup.add(this.ordinalRadio);
         
         this.radioGroup.add(this.hybridRadio);
         
         // Pressing Enter in a bound field fires an action event and so a broadcast.
         this.minField.addActionListener(this);
         this.maxField.addActionListener(this);
         
         // Radio clicks go through actionPerformed, which also switches rangePanel on or off.
         this.traceAllRadio.addActionListener(this);
         this.rangeRadio.addActionListener(this);
         this.ordinalRadio.addActionListener(this);
         this.hybridRadio.addActionListener(this);
         
         this.addComponent(this.traceAllRadio,0);
         // Trace-all is the initial mode; setSelected fires no action event, so construction does
         // not broadcast.
         this.traceAllRadio.setSelected(true);
         this.createGapLabel(20);
         
         this.addComponent(this.ordinalRadio,0);
         
         this.ordinalRow = this.createHorizontal(0, null,0);
         this.ordinalRow.addComponent(new JLabel(STRINGS[14]),0);
         this.ordinalRow.addComponent(this.ordinalCombo,10);
         
         // The first entry stands for any ordinal, so index 0 matches every processed trace.
         this.ordinalCombo.addItem(STRINGS[12]);
         // Adds entries 1 to 9 formatted with i, keeping combo index equal to ordinal number, for
         // example index 4 for ordinal 4.
         for (int i=1; i<10; i++)
         {
            this.ordinalCombo.addItem(String.format(STRINGS[5],i));
         }
         // The index is set before the item listener is attached, so this initial selection causes
         // no broadcast.
         this.ordinalCombo.setSelectedIndex(0);
         this.ordinalCombo.addItemListener(this);
         
         this.createGapLabel(20);
         
         this.addComponent(this.hybridRadio, 0);
         
         this.hybridRow = this.createHorizontal(0, null, 0);
         this.hybridRow.addComponent(new JLabel(STRINGS[18]), 0);
         this.hybridRow.addComponent(this.hybridCombo, 10);
         
         // The hybrid combo is built the same way, with index 0 for any and 1 to 9 for specific
         // hybrid ordinals.
         this.hybridCombo.addItem(STRINGS[15]);
         for (int i=1; i<10; i++)
         {
            this.hybridCombo.addItem(String.format(STRINGS[7], i));
         }
         // As with the ordinal combo, the listener is added after the initial selection, so
         // construction stays silent.
         this.hybridCombo.setSelectedIndex(0);
         this.hybridCombo.addItemListener(this);
         
         this.createGapLabel(20);
         
         this.addComponent(this.rangeRadio,0);
         
         this.rangePanel = this.createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
         this.rangePanel.addComponent(this.ensembleWidget,0);
         
         // A horizontal row inside rangePanel holding the min and max labels and fields.
         LinearLayoutWidget temp = this.rangePanel.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
         temp.addComponent(new JLabel(STRINGS[26]),0);
         temp.addComponent(this.minField,10);
         temp.addComponent(new JLabel(STRINGS[25]),0);
         temp.addComponent(this.maxField,10);
         
         // Trace-all was selected just above, so the range controls start disabled.
         this.rangePanel.setEnabled(this.rangeRadio.isSelected());
         
         //stretch
         this.addStretch(10);
         
         //resize
         Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
         
         //tooltips
         this.tooltipRegistry.register(STRINGS[29],this.ordinalCombo,0);
         this.tooltipRegistry.register(STRINGS[17],this.hybridCombo,0);
         this.tooltipRegistry.register(STRINGS[13],0);
         this.tooltipRegistry.register(STRINGS[1],this.traceAllRadio);
         this.tooltipRegistry.register(STRINGS[1],this.ordinalRadio);
         this.tooltipRegistry.register(STRINGS[1],this.hybridRadio);
         this.tooltipRegistry.register(STRINGS[1],this.rangeRadio);
         // The ensemble widget gets a tooltip together with two extra strings, one of them the
         // same key name used for the ordinal header lookups.
         this.tooltipRegistry.register(STRINGS[27],this.ensembleWidget,STRINGS[20],STRINGS[2]);
         this.tooltipRegistry.register(STRINGS[8],this.minField,"");
         this.tooltipRegistry.register(STRINGS[0],this.maxField,STRINGS[23]);
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }
   
   //public methods
   //is ordinal selected
   public boolean isOrdinalSelected()
   {
      // Lets owners test for ordinal mode without reaching into the radio buttons.
      return this.ordinalRadio.isSelected();
   }
   
   //apply parameters
   public void applyParameters(ParameterTree pTree)
   {
      try
      {
         // Loads stored tooltip settings from one named subtree; a null tree or a failed lookup is
         // only reported.
         this.tooltipRegistry.load(pTree.ParameterTree_get(STRINGS[11]));
         
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }
   
   //clear state
   public void clearState()
   {
      try
      {
         // Empties the registry; the radio and combo selections are left unchanged.
         this.tooltipRegistry.clear();
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }
   
   //count picked traces
   public int countPickedTraces(Ensemble ensemble)
   {
      // Any exception is reported and the method returns 0, so callers always get a count and
      // never an exception.
      try
      {
         //none
         if(ensemble == null)
         {
            // A missing ensemble counts as no picks.
            return 0;
         }
         
         //trace all
         if(this.traceAllRadio.isSelected())
         {
            //return trace count
            return ensemble.traceCount();
         }
         
         //hybrid
         if(this.hybridRadio.isSelected())
         {
            //hybrid not configured
            HybridGLIData hybridData = RefractionContext.getInstance().getHybridGLIData();
            // With no hybrid calculator entries the mode cannot work, so it counts nothing and
            // skips the calculation.
            if(hybridData.getDelayTimeCalculator().count() < 1)
            {
               return 0;
            }
            
            //compute hybrid ordinal numbers
            DelayTimeCalculator dtCalc = hybridData.getDelayTimeCalculator();
            // The calculation writes the hybrid ordinal header into the ensemble, which is why the
            // dictionary is checked only afterwards.
            dtCalc.calculate(ensemble, STRINGS[22]);
            
            //should have hybrid information in ensemble after calculation
            if(!ensemble.dictionary().containsEntry(STRINGS[20], STRINGS[22]))
            {
               // If the header is still absent after calculating, no trace can match.
               return 0;
            }
            
            //selected option
            int option = this.hybridCombo.getSelectedIndex();
            
            //get header index
            int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[20],STRINGS[22]);
            
            //count of traces that meet criteria
            int count = 0;
            
            //for each trace
            for(int i = 0; i < ensemble.traceCount(); i++)
            {
               //get trace
               EnsembleTrace trace = ensemble.trace(i);
               
               //get the ordinal number of the current trace
               int traceOrdinalNumber = trace.header().getInt(headerIndex);
               
               //pick paint status
               trace.paintInfo.pickEnabled = false;
               
               //if trace is processed, and pick criteria is met
               if(traceOrdinalNumber >= 1 && (traceOrdinalNumber == option || option == 0))
               {
                  //increment count if criteria is met
                  count++;
               }
            }
                        
            //return number of traces which will have picks
            return count;
         }
         
         //ordinal reading
         if(this.ordinalRadio.isSelected())
         {
            //no DTP
            DelayTimeProcessor dtProcessor = RefractionContext.getDelayTimeProcessor();
            if(dtProcessor.getData().count() < 1)
            {
               return 0;
            }
            
            //should have ordinal number information in ensemble
            if(!ensemble.dictionary().containsEntry(STRINGS[20], STRINGS[19]))
            {
               return 0;
            }
            
            //selected option
            int option = this.ordinalCombo.getSelectedIndex();
            
            //get header index
            int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[20],STRINGS[19]);
            
            //count of traces that meet criteria
            int count = 0;
            
            //for each trace
            for(int i = 0; i < ensemble.traceCount(); i++)
            {
               //get trace
               EnsembleTrace trace = ensemble.trace(i);
               
               //get the ordinal number of the current trace
               int traceOrdinalNumber = trace.header().getInt(headerIndex);
               
               //pick paint status
               trace.paintInfo.pickEnabled = false;
               // Ordinal counting also hides every trace first and re-shows only the matches, so
               // calling this count changes what is drawn; the hybrid branch above only clears
               // pickEnabled.
               trace.paintInfo.paintEnabled = false;
               
               //if trace is processed, and pick criteria is met
               if(traceOrdinalNumber >= 1 && (traceOrdinalNumber == option || option == 0))
               {
                  //increment count if criteria is met
                  count++;
                  // A trace matches when its ordinal is at least 1 and equals the combo index, or
                  // the index is 0; with index 3, ordinals 3 match, while ordinal 0 never matches.
                  trace.paintInfo.paintEnabled = true;
               }
            }
                        
            //return number of traces which will have picks
            return count;
         }
         
         //header range
         if(this.rangeRadio.isSelected())
         {
            //key name
            String keyName = this.ensembleWidget.getKeyName();
            
            //key value
            String keyValue = this.ensembleWidget.getKeyValue();
            
            //does not have header
            if(!ensemble.dictionary().containsEntry(keyName, keyValue))
            {
               // The chosen header must exist in this ensemble's dictionary; otherwise nothing is
               // counted.
               return 0;
            }
            
            //get header index
            int headerIndex = ensemble.dictionary().getEntryIndex(keyName, keyValue);
            
            //range of values
            double minValue = Tools_Widget.extractDouble(minField, 0.0, -1E30, 1E30);
            // Both bounds are inclusive: with min 10 and max 20, values 10, 15 and 20 count but
            // 20.5 does not, and a min above the max counts nothing.
            double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1E30, 1E30);
            
            //count of trace that meet the criteria
            int count = 0;
            
            //for each trace
            for(int i = 0; i < ensemble.traceCount(); i++)
            {
               //get trace
               EnsembleTrace trace = ensemble.trace(i);
               
               //get header value
               double traceHeaderValue = trace.header().getDouble(headerIndex);
               
               //see if value is in range
               if(traceHeaderValue >= minValue && traceHeaderValue <= maxValue)
               {
                  //increment count if the criteria is met
                  count++;
               }
            }
            
            //return number of traces which will have picks
            return count;
         }
         
         //default
         return 0;
      }
      catch (Exception e) 
      {
         // Reached only through an exception; the caller still gets 0.
         ExceptionMonitor.add(e);
      }
      
      //default
      return 0;
   }
   
   //paint picked traces
   public void paintPickedTraces(Ensemble ensemble)
   {
      // Exceptions are reported and leave the trace flags as far as they got.
      try
      {
         //none
         if(ensemble == null)
         {
            // A null ensemble is left alone.
            return;
         }
         
         //for each trace paint if picked
         for(int i = 0; i < ensemble.traceCount(); i++)
         {
            //get trace
            EnsembleTrace trace = ensemble.trace(i);
            
            //paint info
            trace.paintInfo.pickEnabled = true;
            
            // Every trace is first made pickable and visible, so trace-all mode, and any branch
            // that returns early, leaves all traces enabled.
            trace.paintInfo.paintEnabled = true;
         }
         
         //hybrid
         if(this.hybridRadio.isSelected())
         {
            //hybrid not configured
            HybridGLIData hybridData = RefractionContext.getInstance().getHybridGLIData();
            // With no hybrid calculator data the mode falls back to trace-all; setSelected
            // broadcasts nothing, so listeners are not told of the switch.
            if(hybridData.getDelayTimeCalculator().count() < 1)
            {
               this.traceAllRadio.setSelected(true);
               return;
            }
            
            //compute hybrid ordinal numbers
            DelayTimeCalculator dtCalc = hybridData.getDelayTimeCalculator();
            // Computes the hybrid ordinal header into the ensemble before it is read below.
            dtCalc.calculate(ensemble, STRINGS[6]);
            
            //should have trace header
            if(!ensemble.dictionary().containsEntry(STRINGS[16], STRINGS[22]))
            {
               // Without the header, all traces keep the enabled flags set above.
               return;
            }
            
            //selected option
            int option = this.hybridCombo.getSelectedIndex();
            
            //get header index
            int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[20],STRINGS[22]);
            
            //for each trace
            for(int i = 0; i < ensemble.traceCount(); i++)
            {
               //get trace
               EnsembleTrace trace = ensemble.trace(i);
               
               //get the ordinal number of the current trace
               int traceOrdinalNumber = trace.header().getInt(headerIndex);
               
               //pick paint status
               trace.paintInfo.pickEnabled = false;
               
               //if trace is processed, and pick criteria is met
               if(traceOrdinalNumber >= 1 && (traceOrdinalNumber == option || option == 0))
               {
                  //pick paint status
                  trace.paintInfo.pickEnabled = true;
               }
            }
         }
         
         //ordinal reading
         if(this.ordinalRadio.isSelected())
         {
            //no DTP
            DelayTimeProcessor dtProcessor = RefractionContext.getDelayTimeProcessor();
            // With no delay-time processor data the mode also falls back to trace-all and keeps
            // every trace enabled.
            if(dtProcessor.getData().count() < 1)
            {
               this.traceAllRadio.setSelected(true);
               return;
            }
            
            //should have header
            if(!ensemble.dictionary().containsEntry(STRINGS[20], STRINGS[10]))
            {
               // Returning here keeps all traces pickable and visible.
               return;
            }
            
            //selected option
            int option = this.ordinalCombo.getSelectedIndex();
            
            //get header index
            int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[20],STRINGS[19]);
            
            //for each trace
            for(int i = 0; i < ensemble.traceCount(); i++)
            {
               //get trace
               EnsembleTrace trace = ensemble.trace(i);
               
               //get the ordinal number of the current trace
               int traceOrdinalNumber = trace.header().getInt(headerIndex);
               
               //pick paint status
               trace.paintInfo.pickEnabled = false;
               // Ordinal mode hides non-matching traces as well as disabling their picks, while
               // hybrid mode above leaves them drawn.
               trace.paintInfo.paintEnabled = false;
               
               //if trace is processed, and pick criteria is met
               if(traceOrdinalNumber >= 1 && (traceOrdinalNumber == option || option == 0))
               {
                  //pick paint status
                  trace.paintInfo.pickEnabled = true;
                  // Uses the same matching rule as countPickedTraces, so the painted traces are
                  // the ones that were counted.
                  trace.paintInfo.paintEnabled = true;
               }
            }
         }
         
         //header range
         if(this.rangeRadio.isSelected())
         {
            //key name
            String keyName = this.ensembleWidget.getKeyName();
            
            //key value
            String keyValue = this.ensembleWidget.getKeyValue();
            
            //does not have header
            if(!ensemble.dictionary().containsEntry(keyName, keyValue))
            {
               // Without the chosen header, every trace stays pickable.
               return;
            }

            //get header index
            int headerIndex = ensemble.dictionary().getEntryIndex(keyName, keyValue);
            
            //range of values
            double minValue = Tools_Widget.extractDouble(minField, 0.0, -1E30, 1E30);
            // Only pickEnabled follows the inclusive range test here; paintEnabled stays true for
            // all traces.
            double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1E30, 1E30);
            
            //for each trace
            for(int i = 0; i < ensemble.traceCount(); i++)
            {
               //get trace
               EnsembleTrace trace = ensemble.trace(i);
               
               //get header value
               double traceHeaderValue = trace.header().getDouble(headerIndex);

               //pick paint status
               trace.paintInfo.pickEnabled = traceHeaderValue >= minValue && traceHeaderValue <= maxValue;
            }
         }
      }
      catch (Exception e) 
      {
         // A failure part way through the trace loops leaves some traces updated and others not.
         ExceptionMonitor.add(e);
      }
   }
   
   //mouse handlers
   @Override
   public void mouseClicked(MouseEvent e)
   {
      
   }
   
   /**
    * The mouse callbacks have no behavior and exist only to satisfy MouseListener.
    */
   @Override
   public void mouseEntered(MouseEvent e)
   {
      
   }
   
   @Override
   public void mouseExited(MouseEvent e)
   {
      
   }
   
   @Override
   public void mousePressed(MouseEvent e)
   {
   
   }
   
   @Override
   public void mouseReleased(MouseEvent e)
   {
      
   }
   
   //set header dictionary
   public void setHeaderDictionary(EnsembleHeaderDictionary dictionary)
   {
      // Passes the dictionary to the embedded widget that offers the header keys for range mode.
      try
      {
         //set
         this.ensembleWidget.setHeaderDictionary(dictionary);
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }
   
   //get listener
   public GenericObjectListener getListener()
   {
      //return listener
      return this.listener;
   }
   
   //select index
   public void selectIndex(int targetIndex)
   {
      // The range is checked against ordinalCombo only; both combos hold ten items, so a valid
      // index suits both.
      try
      {
         //should be in range
         if(targetIndex < 0 || targetIndex >= this.ordinalCombo.getItemCount())
         {
            // An out-of-range index is ignored and changes neither combo.
            return;
         }

         //set index (should trigger listener notifications)
         this.ordinalCombo.setSelectedIndex(targetIndex);
         // Nothing is suppressed here, so each combo whose selection changes fires item events and
         // broadcasts, possibly more than once per call.
         this.hybridCombo.setSelectedIndex(targetIndex);
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }
   
   //set pick plane
   public void setPickPlane(PickPlaneEnum targetPlane)
   {
      try
      {
         // The plane is stored and then forwarded to the ensemble widget.
         this.pickPlane = targetPlane;
         this.ensembleWidget.setPickPlane(this.pickPlane);
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }
   
   //set range
   public void setRange(String key, String value, double minValue, double maxValue, boolean broadcastEvent)
   {
      try
      {
         // The inner finally resets suppressEvents even when an exception is rethrown to the outer
         // catch for reporting.
         try
         {
            //suppress events
            this.suppressEvents = true;
            
            //set key and value
            this.ensembleWidget.setKey(key, value);
            
            //set range
            this.minField.setText(Double.toString(minValue));
            // Bounds are written with Double.toString, so 12 appears as "12.0" and is parsed back
            // on the next count or paint.
            this.maxField.setText(Double.toString(maxValue));
            
            //select range
            this.rangeRadio.setSelected(true);
            
            //broadcast
            if(broadcastEvent)
            {
               // This is the only notification setRange gives, and only when broadcastEvent is
               // true.
               this.listener.broadcast(this, null);
            }
         }
         catch (Exception e) 
         {
            // Rethrown only so that the finally runs before the outer catch reports it.
            throw e;
         }
         finally 
         {
            //resume
            this.suppressEvents = false;
         }
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }
   
   //select all
   public void selectAllTraces(boolean broadcastEvent)
   {
      try
      {
         try
         {
            //suppress events
            this.suppressEvents = true;

            //select all
            this.traceAllRadio.setSelected(true);

            //send event
            if(broadcastEvent)
            {
               // A single optional broadcast replaces any events the selection change could have
               // caused.
               this.listener.broadcast(this, null);
            }
         }
         catch (Exception e) 
         {
            throw e;
         }
         finally
         {
            //resume events
            this.suppressEvents = false;
         }
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
      
      //resume events
      this.suppressEvents = false;
   }
   
   //select ordinal
   public void selectOrdinal(boolean broadcastEvent)
   {
      try
      {
         try 
         {
            //suppress
            this.suppressEvents = true;

            //select ordinal
            this.ordinalRadio.setSelected(true);

            //select all options
            this.ordinalCombo.setSelectedIndex(0);

            //broadcast
            if(broadcastEvent)
            {
               // The combo reset above happens while suppressed, so its item events do not
               // broadcast; only this call notifies listeners.
               this.listener.broadcast(this, null);
            }
         }
         catch (Exception e) 
         {
            throw e;
         }
         finally 
         {
            // Events resume whether or not an exception was thrown.
            this.suppressEvents = false;
         }
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
      
      //resume events
      this.suppressEvents = false;
   }
   
   //action listener interface
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Runs for radio clicks and for Enter in the bound fields; rangePanel follows the range
      // radio, and it broadcasts even while suppressEvents is set.
      try
      {
         //update 
         this.rangePanel.setEnabled(this.rangeRadio.isSelected());
         
         //inform the listeners
         this.listener.broadcast(this, null);
      }
      catch (Exception ex) 
      {
         ExceptionMonitor.add(ex);
      }
   }
   
   //item state changed
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      try
      {
         //suppressing events
         if(this.suppressEvents)
         {
            // Combo changes made by the programmatic setters end here without a broadcast.
            return;
         }
         
         //inform the listeners
         this.listener.broadcast(this, null);
      }
      catch (Exception ex) 
      {
         ExceptionMonitor.add(ex);
      }
   }
   
   //handle generic events from contained ensemble widget
   public void handleGenericObjectListener(Object sender, Object object)
   {
      // Events from the ensemble widget are re-sent with this panel as the sender and no payload.
      try
      {
         //inform the listeners
         this.listener.broadcast(this, null);
      }
      catch (Exception ex) 
      {
         ExceptionMonitor.add(ex);
      }
   }
}
