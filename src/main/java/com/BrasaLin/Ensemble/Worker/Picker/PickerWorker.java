/*
 * Runs a pick step on an ensemble and gives it a tabbed Swing editor for its settings. The editor
 * is built lazily in editorWidget, and its controls call back into this worker: slider changes,
 * combo actions and item events all go through saveWidgetValues. That method copies control values
 * into the inherited parameters map and broadcasts a change, while the run button broadcasts a
 * separate message. work then reads pick size, type and name back from parameters, applies picks
 * to the input ensemble and keeps that ensemble as the single output. All labels and parameter
 * keys come from the static strings table, which is filled when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
  //passed in
  protected Ensemble outputEnsemble = null;
  protected float[] pickValues = null;
  //widgets
  protected JTabbedPane tabbedPane;
  protected SliderWidget pickSizeSlider;
  protected JTextField pickSizeField;
  protected JComboBox<String> pickTypeCombo;
  protected JComboBox<String> pickNameCombo;
  protected JButton runButton;

  protected JCheckBox enabledCheckBox;
  protected JTextField minField;
  protected JTextField maxField;

  //for use other than in gui
  public boolean enabled = false;
  /**
   * These public fields, along with enabled, are refreshed from parameters only at the end of
   * saveWidgetValues, so they stay stale until the editor saves.
   */
  public double minValue = 0.0;
  public double maxValue = 0.0;

  //local
  protected String label = strings[14];
  
  //constructor
  public PickerWorker(){
    try{
      // Sets the base-class descriptors from the string table; enabled ends up true here even
      // though its field initializer gives false.
      editable = true;
      workerName = strings[36];
      description = strings[43];
      category = strings[45];
      enabled = true;
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
  
  //inherited
  @Override
  public String uniqueID()             { try{ return strings[24];}catch(Exception e){ExceptionMonitor.add(e);return "";} }
  
  //inherited
  public void handleParameterWidgetChanged(Object source){
    try{
      // The slider was built with this worker as its listener, so each slider move is saved and
      // broadcast here.
      saveWidgetValues(true);
      return;
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
  
  //inherited
  @Override
  public void getParametersFromWidget(){
    try{
      // With no editor built there are no widgets to read, and saving here passes false, so
      // nothing is broadcast.
      if(tabbedPane == null) return;
      saveWidgetValues(false);
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
    
  @Override
  public boolean hasEditorWidget(){
    return true;
  }
  
  @Override
  public JComponent editorWidget() throws Exception {
    // This call sits outside the try, so an exception from it reaches the caller without being
    // recorded in ExceptionMonitor.
    int[] decodeKey = PickerWorker4.getDecodeKey();
    try {
      // The pane is built once and reused, and reloadEditorWidgetFromParams is empty, so later
      // parameter changes are not pushed back into existing widgets.
      if(tabbedPane == null) {
        com.BrasaLin.Refraction.RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();
        boolean viewmode = session.isAdvanced();
        tabbedPane = new JTabbedPane();
        LinearLayoutWidget editPanel = LinearLayoutWidget.vert(3, null);
        tabbedPane.addTab(strings[46], editPanel);
        String text = strings[31];
        JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createRaisedBevelBorder());
        editPanel.addComponent(label, 0);

        double pickSize = parameters.double_get(strings[25], 20.0);
        // The 0.1 and 100.0 passed here are the same limits that work clamps the stored size to.
        pickSizeSlider = new SliderWidget(this, null, strings[2], 0, pickSize, 0.1, 100.0);
        pickSizeSlider.setRangeLocked(true);
        Tools_FontChanger.changeSizeOfFont(pickSizeSlider, -1, null, true);
        editPanel.addComponent(pickSizeSlider, 0);

        pickTypeCombo = new JComboBox<String>();
        pickNameCombo = new JComboBox<String>();
        pickTypeCombo.addItem(strings[13]);
        pickTypeCombo.addItem(strings[29]);
        pickTypeCombo.addItem(strings[17]);
        pickTypeCombo.addItem(strings[0]);
        pickTypeCombo.addItem(strings[6]);
        pickTypeCombo.addItem(strings[20]);
        pickNameCombo.addItem(strings[13]);
        pickNameCombo.addItem(strings[47]);
        pickNameCombo.addItem(strings[41]);
        pickNameCombo.addItem(strings[44]);
        pickNameCombo.addItem(strings[22]);
        pickNameCombo.addItem(strings[16]);
        String pickType = parameters.string_get(strings[26], strings[41]);
        String pickName = parameters.string_get(strings[40], strings[13]);
        // On a non-editable JComboBox, a stored value that is not among the added items leaves the
        // selection on the first item.
        pickTypeCombo.setSelectedItem(pickType);
        pickNameCombo.setSelectedItem(pickName);
        // Listeners are attached after the initial selection, so setting it does not trigger a
        // save and broadcast while the editor is being built.
        pickTypeCombo.addActionListener(this);
        pickNameCombo.addActionListener(this);
        
        LinearLayoutWidget panels = editPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[3], 0);
        LinearLayoutWidget hPanel = panels.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
        JLabel typeLabel = new JLabel(strings[18]);
        hPanel.addComponent(typeLabel, 0);
        hPanel.addComponent(pickTypeCombo, 10);
        
        hPanel = panels.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
        JLabel nameLabel = new JLabel(strings[42]);
        hPanel.addComponent(nameLabel, 0);
        hPanel.addComponent(pickNameCombo, 10);
        
        String str = "";
        // The run button gets strings[27] only in advanced mode with a non-null key; every other
        // case falls back to strings[38].
        if(viewmode) {
          str = strings[27];
          if(decodeKey == null) {
            str = strings[38];
          }
        }
        else {
          str = strings[38];
        }
        runButton = editPanel.createButton(str, this, 0);
        
        editPanel = LinearLayoutWidget.vert(3, null);
        tabbedPane.addTab(strings[19], editPanel);
        GridLayoutWidget grid = editPanel.createGridLayoutWidget(0, strings[7], 0);
        int gridY = 0;
        str = strings[37];
        enabledCheckBox = new JCheckBox(str);
        enabledCheckBox.setSelected(parameters.bool_get(strings[1], false));
        // gridY is post-incremented per row, so the checkbox, min and max rows land on rows 0, 1
        // and 2.
        grid.addComponent(enabledCheckBox, gridY++, 1, 1.0, 10.0);
        minField = new JTextField(parameters.string_get(strings[4], ""));
        maxField = new JTextField(parameters.string_get(strings[9], strings[28]));
        grid.addSimple(gridY++, new JLabel(strings[8]), minField);
        grid.addSimple(gridY++, new JLabel(strings[12]), maxField);
        
        editPanel.addStretch(10);
        
        // The font shrink runs last so it reaches every child component already added to both
        // tabs.
        Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);
      }
      return tabbedPane;
    } catch(Exception e) {
      ExceptionMonitor.add(e);
      // The failure is recorded and then rethrown unchanged, so the caller still sees it.
      throw passThrough(e);
    }
  }

  public void reloadEditorWidgetFromParams(){
  }
  
  //set the flag in the parameters
  public void requestRefresh(){
    try{
      String key = strings[10];
      // The flag is only ever set to true here; nothing in this class clears it.
      parameters.bool_put(key, true);
      return;
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
  
  //save the values
  protected void saveWidgetValues(boolean tellPeopleWeveSaved){
    try{
      // The widgets below exist only after editorWidget has run, so saving before that is a no-op.
      if(tabbedPane == null) return;
      parameters.double_put(strings[15], pickSizeSlider.getDoubleValue());
      parameters.string_put(strings[32], pickTypeCombo.getSelectedItem().toString());
      parameters.string_put(strings[40], pickNameCombo.getSelectedItem().toString());
      
      parameters.bool_put(strings[5], enabledCheckBox.isSelected());
      parameters.double_put(strings[39], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1000000.0));
      parameters.double_put(strings[23], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1000000.0));
      // Reading back from parameters instead of the widgets keeps the public fields equal to what
      // was just stored.
      enabled = parameters.bool_get(strings[5], false);
      minValue = parameters.double_get(strings[39], 0.0);
      maxValue = parameters.double_get(strings[23], 1000000.0);
      
      // Only interactive changes pass true; getParametersFromWidget saves quietly.
      if(tellPeopleWeveSaved) {
        //tell listeners that values have changed
        broadcast(this, strings[48]);
      }
      return;
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
  
  //column name stored in the parameters
  @Override
  public String getColumnName(){
    try{
      // If the column key is missing, the default from strings[33] is returned.
      return parameters.string_get(strings[30], strings[33]);
    }catch(Exception e){
      ExceptionMonitor.add(e);
      return "";
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e){
    try{
      // Any item change is handled the same way as a slider move: save and broadcast.
      saveWidgetValues(true);
    }catch(Exception exception){
      ExceptionMonitor.add(exception);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent e){
    try{
      // The run button is matched by identity and broadcasts without saving; every other source,
      // such as the two combos, saves and broadcasts.
      if(runButton == e.getSource()){
        broadcast(this, strings[21]);
        return;
      }else{
        saveWidgetValues(true);
      }
    }catch(Exception exception){
      ExceptionMonitor.add(exception);
    }
  }
  
  //apply the picks to the input ensemble
  protected void work(Ensemble input) throws Exception{
    try{
      com.BrasaLin.Refraction.RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();
      boolean viewmode = session.isAdvanced();

      // The input is kept as output before picking starts, so if picking fails, output(0) still
      // returns the input ensemble.
      outputEnsemble = input;
      
      double pickSize = parameters.double_get(strings[15], 20.0);
      // The stored size is clamped to 0.1..100; for example, 250 becomes 100 and then 1.0 after
      // scaling, while the default 20 becomes 0.2.
      pickSize = Math.max(pickSize, 0.1);
      pickSize = Math.min(pickSize, 100.0);
      String pickType = parameters.string_get(strings[32], strings[47]);
      String pickName = parameters.string_get(strings[40], strings[13]);
      parameters.bool_get(strings[11], false);
      
      // Converts the percentage-like size into a fraction before it is passed as a float.
      pickSize *= 0.01f;
      try{
        // Failures here are rethrown to the outer catch, which records them and sets workSucceeded
        // false with the exception message.
        com.BrasaLin.Ensemble.EnsemblePicker.applyPicks(input, pickType, pickName, (float)pickSize);
        // The pick name is always registered as required, while the red, size 9 filled-oval plot
        // entry is added only outside advanced mode.
        input.pickPlotData().addRequiredPick(pickName);
        if(!viewmode) {
          input.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
        }
      }catch(Exception exception) {
        throw passThrough(exception);
      }
      // These are set only when picking returned normally, so a failed run leaves the previous
      // pick state untouched.
      hasOutputPick = true;
      outputPickName = pickName;
      return;
    }catch(Exception e){
      ExceptionMonitor.add(e);
      workSucceeded = false;
      errorMessage = e.getMessage();
      return;
    }
  }
  
  @Override
  public Ensemble output(int i) throws Exception{
    try{
      // Only index 0 is defined, matching outputCount; any other index returns null.
      switch(i){
        case 0:
          return outputEnsemble;
      }
      return null;
    }catch(Exception e){
      throw passThrough(e);
    }
  }

  public int outputCount()             { return 1; }
  public boolean outputValid(int i) throws Exception {
    try{
      switch(i){
        // Output 0 is valid once work has assigned outputEnsemble, even if the pick step then
        // failed.
        case 0: return (outputEnsemble != null);
      }
      return false;
    }catch(Exception e){
      throw passThrough(e);
    }
  }
  public String outputName(int i) throws Exception  {
    try{
      switch(i){
        // Index 0 returns strings[34]; any other index leaves the switch and returns strings[35].
        case 0: return strings[34];
      }
    }catch(Exception e){
      throw passThrough(e);
    }
    return strings[35];
  }

  /**
   * Assigned only inside the static block, when the second section finishes.
   */
  private static final String[] strings;

  //decodes the string table used by this worker
  static {
    // 49 slots cover the highest index used in the class, strings[48].
    String[] decoded = new String[49];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    // The first part's length is the char value of '\t'; each later part's length is the char
    // stored right after the previous part in encoded.
    char partLength = '\t';
    int pos = -1;
    outer:
    while(true){
      // Parts in the first section are decoded with seed 64, and the second section switches to
      // 70.
      int seed = 64;
      pos++;
      String part = encoded.substring(pos, Math.min(pos + partLength, encoded.length()));
      int stage = -1;
      while(true){
        char[] chars = part.toCharArray();
        int n = 0;
        while(chars.length > n){
          int salt;
          // The salt cycles over seven values by character position, and each char is XORed with
          // seed ^ salt.
          switch(n % 7){
            case 0:
              salt = 61;
              break;
            case 1:
              salt = 8;
              break;
            case 2:
              salt = 115;
              break;
            case 3:
              salt = 14;
              break;
            case 4:
              salt = 64;
              break;
            case 5:
              salt = 51;
              break;
            default:
              salt = 20;
              break;
          }
          chars[n] = (char)(chars[n] ^ (seed ^ salt));
          n++;
        }
        String value = new String(chars).intern();
        // Stage -1 handles the first section; when it runs out, encoded, its length, the part
        // length and pos are reset, and decoding resumes with stage 0.
        switch(stage){
          case 0:
            decoded[count++] = value;
            if((pos += partLength) < encodedLength){
              partLength = encoded.charAt(pos);
              break;
            }
            // Stage 0 ends the whole loop once its section is used up, publishing the filled
            // array.
            strings = decoded;
            break outer;
          default:
            decoded[count++] = value;
            if((pos += partLength) < encodedLength){
              partLength = encoded.charAt(pos);
              continue outer;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\b';
            pos = -1;
            break;
        }
        seed = 70;
        pos++;
        part = encoded.substring(pos, Math.min(pos + partLength, encoded.length()));
        stage = 0;
      }
    }
  }
  
  /**
   * Returns the same exception, so throw passThrough(e) rethrows the original as a checked
   * Exception.
   */
  private static Exception passThrough(Exception e){
    return e;
  }
}
