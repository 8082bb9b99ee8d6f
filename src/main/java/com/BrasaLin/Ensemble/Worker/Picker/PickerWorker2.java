/*
 * Implements an ensemble-pipeline worker with a lazily built editor panel and a picking step.
 * editorWidget builds three labelled text fields and a button once, fills the fields from
 * parameters, and registers this object as listener. Field actions run storeWidgetValues(true),
 * which writes the parameters and broadcasts; the button broadcasts a different message instead.
 * work reads its own parameters, validates a key name, hands the input to EnsemblePicker.pick and
 * exposes that input as the single output. Exceptions in each method are reported to
 * ExceptionMonitor.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicker;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker2 extends EnsembleWorker_Base
                                implements IParameterWidgetListener,
                                            ItemListener, ActionListener
  {

  /**
   * Filled once by the static initializer below; every index used later must match the order in
   * which chunks are decoded.
   */
  private static final String[] STRINGS;

  // decodes the string table
  static
    {
    String[] decoded = new String[24];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
            .length();
    // Chunk lengths are held as chars: the first is 29, and after each chunk the char at the
    // following position gives the next length, which is why position is advanced once more before
    // each substring.
    char chunkLength = '\u001d';
    int position = -1;
    outer: while (true)
      {
      int key = 123;
      position++;
      String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
      int pass = -1;
      while (true)
        {
        int currentPass = pass;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int seed = key;
        int charIndex = 0;
        while (true)
          {
          if (charCount <= charIndex)
            {
            String value = new String(chars).intern();
            // The default branch (pass -1) handles the first source with key 123. When that source
            // ends, it switches to a second source with key 82 and chunk length 12. Pass 0 then
            // keeps filling the same array, publishes it as STRINGS and leaves all loops when its
            // source ends.
            switch (currentPass)
              {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength)
                  {
                  chunkLength = encoded.charAt(position);
                  break;
                  }
                STRINGS = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength)
                  {
                  chunkLength = encoded.charAt(position);
                  continue outer;
                  }
                encoded = "";
                encodedLength = ""
                        .length();
                chunkLength = '\f';
                position = -1;
                break;
              }
            key = 82;
            position++;
            chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            pass = 0;
            break;
            }
          int mask;
          // The mask cycles with period seven, and each char is XORed with seed ^ mask. For
          // example, index 8 gives 8 % 7 = 1, so mask is 33, and with seed 123 the char is XORed
          // with 123 ^ 33 = 90.
          switch (charIndex % 7)
            {
            case 0:
              mask = 15;
              break;
            case 1:
              mask = 33;
              break;
            case 2:
              mask = 1;
              break;
            case 3:
              mask = 46;
              break;
            case 4:
              mask = 65;
              break;
            case 5:
              mask = 126;
              break;
            default:
              mask = 37;
              break;
            }
          chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
          charIndex++;
          }
        }
      }
    }

  @Override public String uniqueID() { return STRINGS[0]; }

  /**
   * Set by work to the input ensemble itself and returned as output 0; while it is null,
   * outputValid(0) is false.
   */
  protected Ensemble outputEnsemble=null;
  protected float[] sampleValues=null;


  /**
   * Null until editorWidget first runs; storeWidgetValues and getParametersFromWidget return early
   * while it is null, so the fields are read only after they exist.
   */
  protected LinearLayoutWidget layout;

  protected SliderWidget slider;
  protected JTextField firstValueField, secondValueField, textField;
  protected JButton actionButton;

  protected String keyName=STRINGS[11];

  /**
   * Exceptions while setting the descriptive fields are reported rather than thrown, so
   * construction itself does not fail.
   */
  public PickerWorker2()
    {
    try
      {
      workerName=STRINGS[21];
      description=STRINGS[23];
      category=STRINGS[4];
      enabled=true;
      }

    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }

    }



  public void handleParameterWidgetChanged(Object sender)
    {
    try
      {
      storeWidgetValues(true);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  @Override
  public void getParametersFromWidget()
    {
    try
      {
      if (layout==null) return;

      // Passes false so pulling values into parameters does not broadcast a change.
      storeWidgetValues(false);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  @Override
  public boolean hasEditorWidget() { return true; }

  @Override
  public JComponent editorWidget() throws Exception
    {
    try
      {
      // Widgets are built only on the first call; later calls return the same layout.
      if (layout == null)
        {
        RefractionSession.getInstance().prepare();
        layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        GridLayoutWidget g=layout.createGridLayoutWidget(3,0);

        firstValueField = new JTextField("");
        secondValueField = new JTextField(STRINGS[17]);
        textField = new JTextField(STRINGS[18]);

        // Pre-incremented, so the three rows land at indices 0, 1 and 2.
        var i=-1;

        g.addSimple(++i,new JLabel(STRINGS[1]),firstValueField);
        g.addSimple(++i,new JLabel(STRINGS[22]),secondValueField);
        g.addSimple(++i,new JLabel(STRINGS[3]),textField);

        // Overwrites the initial texts from parameters under the same keys storeWidgetValues
        // writes to (STRINGS[16], STRINGS[10], STRINGS[3]).
        firstValueField.setText(parameters.string_get(STRINGS[16],""));
        secondValueField.setText(parameters.string_get(STRINGS[10],STRINGS[19]));
        textField.setText(parameters.string_get(STRINGS[3],STRINGS[18]));

        // Only the two numeric fields get listeners; textField's contents are saved only when some
        // other store runs.
        firstValueField.addActionListener(this);
        secondValueField.addActionListener(this);

        layout.createGapLabel(20);

        var s=STRINGS[14];
        actionButton=layout.createButton(s,this,0);


        layout.addStretch(10);

        Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
        }
      return layout;
      }
    catch (Exception e)
      {
      // Reported and then rethrown, so the caller still sees the failure.
      ExceptionMonitor.add(e); throw e;
      }
    }


  protected void storeWidgetValues(boolean notify)
    {
    try
      {
      if (layout == null) return;

      // Both numeric fields go through extractDouble with the arguments 0.0, 0.0 and 5000.0 before
      // being stored as doubles.
      parameters.double_put(STRINGS[16],Tools_Widget.extractDouble(firstValueField,0.0,0.0,5000.0));
      parameters.double_put(STRINGS[10],Tools_Widget.extractDouble(secondValueField,0.0,0.0,5000.0));

      parameters.string_put(STRINGS[3],textField.getText());

      if (notify) broadcast(this, STRINGS[9]);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  @Override
  public void itemStateChanged(ItemEvent e)
    {
    try
      {
      storeWidgetValues(true);
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }

  @Override
  public void actionPerformed(ActionEvent e)
    {
    try
      {
      // The button broadcasts STRINGS[12] without storing anything; any other source, such as the
      // numeric fields, stores and broadcasts STRINGS[9].
      if (actionButton==e.getSource())
          {
          broadcast(this, STRINGS[12]);
          }
      else
        {
        storeWidgetValues(true);
        }
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }


  public void reloadEditorWidgetFromParams()
    {
    }



  @Override
  public String getColumnName()
    {
    try
      {
      // On an exception, execution falls through to return STRINGS[18], the same default passed to
      // string_get.
      return parameters.string_get(STRINGS[3],STRINGS[18]);
      }
    catch (Exception e)
      {
       ExceptionMonitor.add(e);
      }
    return STRINGS[18];
    }


  protected void work(Ensemble input) throws Exception
    {
    try
      {
      RefractionSession.getInstance().prepare();

      // Assigned before the checks below, so output 0 is the input even when validation fails;
      // pick receives this same object.
      outputEnsemble=input;

      var cutoff=(float) parameters.double_get(STRINGS[20],0.0);
      var size=(float) parameters.double_get(STRINGS[2],50.0);
      var keyName=parameters.string_get(STRINGS[7],STRINGS[15]);

      // Checks run in order: a name shorter than two characters, such as a single letter, fails
      // with STRINGS[5]; otherwise a failed isAlphaNumeric test fails with STRINGS[8]. Both return
      // without calling pick.
      if (keyName.length()<2)
        {
        workSucceeded=false;
        errorMessage=STRINGS[5];
        return;
        }
      if (!Tools_Strings.isAlphaNumeric(keyName,true,false))
        {
        workSucceeded =false;
        errorMessage =STRINGS[8];
        return;
        }

      EnsemblePicker.pick(input,keyName,cutoff,size);
      }
    catch (Exception e)
      {
      // Any exception marks the run as failed and uses its message as the error text.
      ExceptionMonitor.add(e);
      workSucceeded=false;
      errorMessage=e.getMessage();
      }
    }

  public int outputCount() { return 1; }
  public boolean outputValid(int i) throws Exception
    {
    try
      {
      // Only index 0 can be valid; every other index reports false.
      if (i==0) return outputEnsemble!=null;
      return false;
      }
    catch (Exception e) { throw passThrough(e); }
    }

  public String outputName(int i) throws Exception
    {
    try
      {
      // Index 0 is named STRINGS[13], and any other index gets STRINGS[6].
      if (i==0) return STRINGS[13];
      return STRINGS[6];
      }
    catch (Exception e) { throw passThrough(e); }
    }

  @Override
  public Ensemble output(int i) throws Exception
    {
    try
      {
      if (i==0) return outputEnsemble;
      return null;
      }
    catch (Exception e) { throw passThrough(e); }
    }

      /**
       * Returns the same exception, so catch blocks can write throw passThrough(e) and rethrow it
       * unchanged.
       */
      private static Exception passThrough(Exception e) {return e;}





  }
