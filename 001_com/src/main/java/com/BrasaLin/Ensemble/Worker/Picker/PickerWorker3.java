package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickerWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
  protected Ensemble workingEnsemble = null;
  protected float weights[] = null;
  protected LinearLayoutWidget editorLayout;
  protected JCheckBox labelCheck, gridCheck, tickCheck, titleCheck, legendCheck;
  
  public PickerWorker3()
  {
    try {
     workerName = stringTable[25];
     workerCategory = stringTable[4];
     workerDescription = stringTable[5];
     enabled=true; 
     visible=true;
    }
    catch(Exception e){
     ExceptionMonitor.add(e);
    }
  }
  public String uniqueID() {
    return stringTable[21]; 
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try {
     getParametersFromWidget();
     broadcast(this, stringTable[0]);
    }
    catch(Exception ex){
     ExceptionMonitor.add(ex);
    }
  }
  
  public void handleParameterWidgetChanged(Object object) {}
  public void getParametersFromWidget()
  {    
    try {
     if(editorLayout == null) return;
    
     params.bool_put(stringTable[16], labelCheck.isSelected());
     params.bool_put(stringTable[10], tickCheck.isSelected());
     params.bool_put(stringTable[24], gridCheck.isSelected());
     params.bool_put(stringTable[22], titleCheck.isSelected());
     params.bool_put(stringTable[2], legendCheck.isSelected());
    }
    catch(Exception e){
     ExceptionMonitor.add(e);
    }
    }
  public boolean hasEditorWidget(){return true;}
  public JComponent editorWidget() throws Exception
  {
    try {
     if(editorLayout == null) {
      editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      String velString;
      JLabel velLabel;
      velString  =  stringTable[1];
      velLabel =  new JLabel(velString);
      editorLayout.addComponent(velLabel, 0);
      editorLayout.createGapLabel(15);


      String generalString;
      JLabel generallabel;
      generalString  =  stringTable[26];
      generallabel =  new JLabel(generalString);
      editorLayout.addComponent(generallabel, 0);
      editorLayout.createGapLabel(15);

      // Get the initial Parameter values
       boolean grid = params.bool_get(stringTable[24],true);
       boolean tick = params.bool_get(stringTable[10],true);
       boolean label = params.bool_get(stringTable[16],true); 
       boolean title = params.bool_get(stringTable[22],true);
       boolean legend = params.bool_get(stringTable[2],true);


       labelCheck = new JCheckBox(stringTable[20]);
       gridCheck = new JCheckBox(stringTable[15]);
       tickCheck = new JCheckBox(stringTable[23]);
       titleCheck = new JCheckBox(stringTable[11]);
       legendCheck = new JCheckBox(stringTable[12]);
       
    // Now set the initial values...
       labelCheck.setSelected(label);
       gridCheck.setSelected(grid);
       titleCheck.setSelected(title);
       tickCheck.setSelected(tick);
       legendCheck.setSelected(legend);
    // add to the layout
       editorLayout.addComponent(labelCheck, 0);
       editorLayout.addComponent(gridCheck, 0);
       editorLayout.addComponent(tickCheck, 0);
       editorLayout.addComponent(titleCheck, 0);
       editorLayout.addComponent(legendCheck, 0);

    // listen for events
       labelCheck.addActionListener(this);
       gridCheck.addActionListener(this);
       titleCheck.addActionListener(this);  
       tickCheck.addActionListener(this);
       legendCheck.addActionListener(this);
      
       editorLayout.addStretch(10);

    }
    return editorLayout;
    }
    catch(Exception e){
     ExceptionMonitor.add(e);
     throw e;
    }
  }
    
  public void reloadEditorWidgetFromParams() {}

  protected void work(Ensemble orgEnsemble) throws Exception 
  {
    try {
     workingEnsemble = orgEnsemble;
     if(!RefractionContext.getInstance().isActive())
      return;
     DelayTimeProcessor p = RefractionContext.getDelayTimeProcessor();
     if(p.getData().count() < 1) {
      valid = false; errorMessage =stringTable[18];
      return;
     }
     boolean grid = params.bool_get(stringTable[6], true);
     boolean tick = params.bool_get(stringTable[19], true);
     boolean label = params.bool_get(stringTable[7], true);
     boolean title = params.bool_get(stringTable[14], true);
     boolean legend = params.bool_get(stringTable[8], true);

     p.process(orgEnsemble, grid, tick, label, title, legend);
     
     orgEnsemble.pickPlotData().addRequiredPick(stringTable[13]);
     orgEnsemble.pickPlotData().add(stringTable[3], Color.blue, 9, Java2D_PointSymbol.X);
    }
    
    catch(Exception e){
     ExceptionMonitor.add(e);
     valid = false; errorMessage = e.getMessage();
    }
  
  }
  

  public int outputCount() { return 1; }
  public boolean outputValid(int outputIndex) throws Exception {
   try {
    switch(outputIndex) {
    case 0: return (workingEnsemble != null);
    default:  break;
    }
   }
   catch (Exception e) { throw wrapException(e); }
    return false;   
  }
  public String outputName(int outputIndex) throws Exception { 
    try {
      switch(outputIndex) 
      {
        case 0: return stringTable[17];
        default:  break;
        }
     }
      catch (Exception e) { throw wrapException(e); }
   return stringTable[9];
  }
  public Ensemble output(int outputIndex) throws Exception 
  { 
    try {
      switch(outputIndex) {
        case 0: return workingEnsemble;
        default:  break;
        }
    }
    catch (Exception e) { throw wrapException(e); }
    return null;
  }
  private static Exception wrapException(Exception exception) {
    return exception;
  }

  private static final String[] stringTable;

  // Decodes the string table: two data blocks of length-prefixed chunks, each XOR-masked with a block key
  static {
    String obfuscatedStrings[] = new String[27];
    int index = 0;
    String stringValues = "";
    int offset = stringValues.length();
    char direction = '\b';
    int i = -1;
    int key = 5;
    boolean secondBlock = false;
    while (true) {
      i++;
      char[] characters = stringValues.substring(i, Math.min(i + direction, stringValues.length())).toCharArray();
      int length = characters.length;
      for (int j = 0; length > j; j++) {
        int mask;
        switch(j%7) {
        case 0: mask = 108; break;
        case 1: mask = 79; break;
        case 2: mask = 125; break;
        case 3: mask = 2; break;
        case 4: mask = 97; break;
        case 5: mask = 9; break;
        default: mask = 101; break;
        }
        characters[j] = (char)(characters[j] ^ (key ^ mask));
      }
      obfuscatedStrings[index++] = new String(characters).intern();
      i += direction;
      if (i < offset) {
        direction = stringValues.charAt(i);
        continue;
      }
      if (secondBlock)
        break;
      stringValues = "";
      offset = stringValues.length();
      direction = '\u0002';
      i = -1;
      key = 69;
      secondBlock = true;
    }
    stringTable = obfuscatedStrings;
  }
}
