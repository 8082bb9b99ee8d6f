/*
 * Applies a linear moveout at a user-set velocity to an ensemble and exposes that ensemble as the
 * single output. The editor widget is built once, by either editorWidget or buildEditorWidget, and
 * holds a velocity slider and checkboxes. Slider and checkbox events copy their values into the
 * inherited parameters and broadcast a change. work reads velocity and flags from the parameters,
 * rejects a near-zero velocity and picks the zero-mean or plain moveout routine from
 * Tools_Ensemble. A false result from that routine marks the run as failed.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 Linear Moveout.
 Applies a linear moveout with the velocity taken from the parameter tree.
 */
public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
  {
    /**
     * Ensemble given to the last work call. It is set before any check, so output(0) returns it
     * even when work stops early.
     */
    protected Ensemble ensemble = null;
    protected float []samples = null;

    /**
     * Shared by editorWidget and buildEditorWidget; whichever runs first builds the widgets, and
     * the other returns that layout as it is.
     */
    protected LinearLayoutWidget layout = null;

    protected SliderWidget velocitySlider;
    protected JCheckBox optionCheckBox;
    protected JCheckBox extraCheckBox;
    protected JCheckBox zeroMeanCheckBox;

    private static final String[] STRINGS;

    /**
     * Decodes STRINGS at class initialisation. Each chunk of blob is XORed character by character
     * with key XOR a mask picked by position modulo 7, and each chunk's length is read from the
     * character before it. A second blob with key 106 follows the first.
     */
    static
    {
      String[] strings = new String[25];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char chunkLength = '\u0013';
      int key = 65;
      boolean lastBlob = false;
      // Starts at -1 so the increment at the top of the loop points at the chunk's first
      // character.
      int pos = -1;
      while (true)
      {
        pos++;
        char[] chars = blob.substring (pos, Math.min(pos + chunkLength, blob.length())).toCharArray ();
        for (int j = 0; j < chars.length; j++)
        {
          int mask;
          switch (j % 7)
          {
            case 0: mask = 22; break;
            case 1: mask = 10; break;
            case 2: mask = 93; break;
            case 3: mask = 1; break;
            case 4: mask = 37; break;
            case 5: mask = 126; break;
            default: mask = 121; break;
          }
          chars[j] = (char) (chars[j] ^ (key ^ mask));
        }
        // count grows once per decoded chunk, so the table holds at most 25 strings.
        strings[count++] = new String (chars).intern ();

        // each chunk is followed by the length of the next one
        pos += chunkLength;
        if (pos < blobLength)
        {
          chunkLength = blob.charAt (pos);
          continue;
        }
        if (lastBlob)
          break;

        // the remaining strings come from a second blob with its own key
        blob = "";
        blobLength = ""
                .length();
        chunkLength = ':';
        pos = -1;
        key = 106;
        lastBlob = true;
      }
      STRINGS = strings;
    }

    /**
     * Metadata comes from STRINGS, which the static block has filled by the time any instance is
     * created. Errors are logged and the worker is still constructed.
     */
    public LinearMoveoutWorker ()
    {
      super ();
      try
      {
        this.workerName = STRINGS[19];
        this.category = STRINGS[9];
        this.description = STRINGS[12];
        this.enabled = true;
      }
      catch (Exception e) { ExceptionMonitor.add (e); }
    }

    public String uniqueID()
    {
      return STRINGS[8];
    }

    // ------------------------------
    // Parameter editor widget

    public void handleParameterWidgetChanged (Object caller)
    {
      try
      {
        getParametersFromWidget ();
        // Called by the velocity slider; the current widget values are saved before listeners are
        // told of the change.
        broadcast (this, STRINGS[6]);
      }
      catch (Exception e) { ExceptionMonitor.add (e); }
    }

    public void actionPerformed (ActionEvent e)
    {
      try
      {
        // Only the two checkboxes tested here trigger a save and broadcast; events from any other
        // source are ignored.
        if (e.getSource () == extraCheckBox)
        {
          getParametersFromWidget ();
          broadcast (this, STRINGS[15]);
        }

        if (e.getSource () == zeroMeanCheckBox)
        {
          getParametersFromWidget ();
          broadcast (this, STRINGS[15]);
        }
      }
      catch (Exception ex) { ExceptionMonitor.add (ex); }
    }

    public void getParametersFromWidget ()
    {
      try
      {
        // Returns quietly until an editor widget exists. Both builders create the slider together
        // with the two checkboxes read below, so a non-null slider means those checkboxes exist.
        if (layout == null)
          return;
        if (velocitySlider == null)
          return;

        // The velocity is stored under the same key that work reads it from.
        parameters.double_put (STRINGS[21], velocitySlider.getDoubleValue ());
        parameters.bool_put (STRINGS[24], zeroMeanCheckBox.isSelected ());
        parameters.bool_put (STRINGS[11], extraCheckBox.isSelected ());
      }
      catch (Exception e) { ExceptionMonitor.add (e); }
    }

    public boolean hasEditorWidget (){ return true; }

    /** Get Linear-Moveout parameter editor widget. */
    public JComponent editorWidget () throws Exception
    {
      try
      {
        if (layout == null)
        {
          // create Linear-Moveout widget
          layout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, null);

          // Initial widget state comes from the stored parameters; a velocity of 2000 is used when
          // none is stored yet.
          double velocity = parameters.double_get (STRINGS[21], 2000.0);
          boolean mute = parameters.bool_get (STRINGS[18], false);
          boolean extra = parameters.bool_get (STRINGS[3], false);
 
          // The slider spans 100 to 30000 and starts at the stored velocity.
          velocitySlider = new SliderWidget (this, null, STRINGS[10],
             0, velocity, 100.0, 30000.0);
          velocitySlider.setRangeLocked (false);

          extraCheckBox = new JCheckBox (STRINGS[0]);
          extraCheckBox.setSelected (extra);
          extraCheckBox.addActionListener (this);
          layout.addComponent (extraCheckBox, 0);

          Tools_FontChanger.changeSizeOfFont (velocitySlider, -1, null, true);
          layout.addComponent (velocitySlider, 0);
          layout.createGapLabel (20);

          layout.addComponent (new JLabel (STRINGS[23]), 0);
    
          zeroMeanCheckBox = new JCheckBox (STRINGS[20]);
          zeroMeanCheckBox.setSelected (mute);
          zeroMeanCheckBox.addActionListener (this);
          layout.addComponent (zeroMeanCheckBox, 0);

          // push everything to top
          layout.addStretch (10);
        }

        return layout;
      }
      catch (Exception e) { ExceptionMonitor.add (e); throw e; }
    }

    /** Builds Linear-Moveout parameter tree editor widget. */
    public JComponent buildEditorWidget (boolean usePParamPattern) throws Exception
    {
      try
      {
        if (layout == null)
        {
          // create Linear-Moveout widget
          layout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, null);

          double velocity = parameters.double_get (STRINGS[21], 2000.0);
          boolean mute = parameters.bool_get (STRINGS[18], false);
          boolean extra = parameters.bool_get (STRINGS[3], false);

          // Same slider setup as editorWidget with a different label. This builder also adds
          // optionCheckBox, which starts unselected and is not restored from parameters.
          velocitySlider = new SliderWidget (this, null, STRINGS[14],
             0, velocity, 100.0, 30000.0);
          velocitySlider.setRangeLocked (false);
          Tools_FontChanger.changeSizeOfFont (velocitySlider, -1, null, true);

          optionCheckBox = new JCheckBox (STRINGS[5]);
          optionCheckBox.setSelected (false);
          optionCheckBox.addActionListener (this);

          extraCheckBox = new JCheckBox (STRINGS[13]);
          extraCheckBox.setSelected (extra);
          extraCheckBox.addActionListener (this);

          layout.addComponent (optionCheckBox, 0);
          layout.addComponent (extraCheckBox, 0);
          layout.addComponent (velocitySlider, 0);

          layout.addComponent (new JLabel (STRINGS[16]), 0);
    
          zeroMeanCheckBox = new JCheckBox (STRINGS[22]);
          zeroMeanCheckBox.setSelected (mute);
          zeroMeanCheckBox.addActionListener (this);
          layout.addComponent (zeroMeanCheckBox, 0);

          // push everything to top
          layout.addStretch (10);
        }

        return layout;
      }
      catch (Exception e) { ExceptionMonitor.add (e); throw e; }
    }

    // ------------------------------
    // Ensemble processing

    protected void work (Ensemble inputEnsemble) throws Exception
    {
      int mode = MoveoutState.mode ();
      try
      {
        ensemble = inputEnsemble;

        // Parameters are read on each call, so values saved from the widget apply on the next run.
        boolean extra = parameters.bool_get (STRINGS[3], false);
        boolean enableMoveout = parameters.bool_get (STRINGS[1], true);
        // With moveout disabled, the ensemble is passed on unchanged and the run is not marked as
        // failed.
        if (enableMoveout == false)
          return;

        double velocity = parameters.double_get (STRINGS[21], 0.0);
        boolean zero_mean = parameters.bool_get (STRINGS[18], false);
        // Near-zero velocities are refused before any moveout: 0.0005 fails with an error message,
        // while -2000 passes because only the magnitude is tested.
        if (Math.abs (velocity) < 1e-3)
        {
          workSucceeded = false;
          errorMessage = STRINGS[7];
          return;
        }


        boolean doMoveout = false;

        // The zero-mean flag selects which Tools_Ensemble routine runs, and the boolean it returns
        // decides success below.
        if (zero_mean == true)
        {
          doMoveout =Tools_Ensemble.applyLinearMoveout_ZeroMean (inputEnsemble, velocity, extra);

          if (mode == 0)
          {
            doMoveout = Tools_Ensemble.applyLinearMoveout  (inputEnsemble, velocity, extra);
          }
        }
        else
        {
          doMoveout = Tools_Ensemble.applyLinearMoveout (inputEnsemble, velocity, extra);
        }


        // A false result from the chosen routine marks the run as failed with a fixed message; the
        // ensemble stays the output.
        if (!doMoveout)
        {
          workSucceeded = false;
          errorMessage = STRINGS[2];
        }
      }
      catch (Exception e) 
      { 
        // Exceptions are logged and turned into a failed run carrying the exception's message.
        ExceptionMonitor.add (e);
        workSucceeded = false;
        errorMessage = e.getMessage ();
      }
    }

    public int outputCount ()
    {
      return 1;
    }

    public boolean outputValid (int n) throws Exception
    {
      try
      {
        // Only output 0 exists, and it is valid once work has stored an ensemble.
        if (n == 0)
          return ensemble != null;
      }
      catch (Exception e) { throw (e); }

      return false;
    }

    public String outputName (int n) throws Exception
    {
      try
      {
        // Index 0 has its own name; any other index gets a second fixed string.
        if (n == 0)
          return STRINGS[4];
      }
      catch (Exception e) { throw (e); }

      return STRINGS[17];
    }

    public Ensemble output (int n) throws Exception
    {
      try
      {
        // Returns the same object that was passed to work, not a copy; other indices give null.
        if (n == 0)
          return ensemble;
      }
      catch (Exception e) { throw (e); }

      return null;
    }

    public void reloadEditorWidgetFromParams()
    {
    }
  }
