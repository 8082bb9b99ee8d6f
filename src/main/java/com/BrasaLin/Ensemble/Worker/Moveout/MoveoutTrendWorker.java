package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 Moveout Trends Worker.

 Hands the incoming ensemble to the moveout trends of the refraction session.
 */
public class MoveoutTrendWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
  {
    protected Ensemble ensemble = null;
    protected float []samples = null;

    protected LinearLayoutWidget layout;
    protected JCheckBox trendCheckBox;
    protected SliderWidget slider;

    private static final String[] STRINGS;

    static
    {
      String[] strings = new String[10];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char chunkLength = '\u0007';
      int key = 106;
      boolean lastBlob = false;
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
            case 0: mask = 124; break;
            case 1: mask = 5; break;
            case 2: mask = 46; break;
            case 3: mask = 77; break;
            case 4: mask = 116; break;
            case 5: mask = 43; break;
            default: mask = 89; break;
          }
          chars[j] = (char) (chars[j] ^ (key ^ mask));
        }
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
        blobLength = "".length();
        chunkLength = '\b';
        pos = -1;
        key = 43;
        lastBlob = true;
      }
      STRINGS = strings;
    }

    public MoveoutTrendWorker ()
    {
      super ();
      try
      {
        this.workerName = STRINGS[3];
        this.category = STRINGS[6];
        this.description = STRINGS[0];
        this.enabled = true;
        this.usesMessenger = true;
      }
      catch (Exception e) { ExceptionMonitor.add (e); }
    }

    public String uniqueID()
    {
      return STRINGS[1];
    }

    /** Handle messages from other workers, or clients. */
    public void handleMessenger (Messenger.Message message, Object caller, Object data)
    {
      try
      {
        if (message == Messenger.Message.MoveoutTrendModified)
          broadcast (this, STRINGS[8]);
      }
      catch (Exception e) { ExceptionMonitor.add (e); }
    }

    // ------------------------------
    // Parameter editor widget

    public void handleParameterWidgetChanged (Object caller)
    {
    }

    public void actionPerformed (ActionEvent e)
    {
      try
      {
        if (e.getSource () == trendCheckBox)
        {
          getParametersFromWidget ();
          broadcast (this, STRINGS[7]);
        }
      }
      catch (Exception ex) { ExceptionMonitor.add (ex); }
    }

    public void getParametersFromWidget ()
    {
      try
      {
        if (layout == null)
          return;

        if (trendCheckBox != null)
          parameters.bool_put (STRINGS[2], trendCheckBox.isSelected ());
      }
      catch (Exception e) { ExceptionMonitor.add (e); }
    }

    public boolean hasEditorWidget (){ return true; }

    public JComponent editorWidget () throws Exception
    {
      try
      {
        if (layout == null)
        {
          layout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, null);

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

        parameters.bool_get (STRINGS[4], false);
        RefractionSession.getInstance().getMoveoutTrends().apply(ensemble, true);
      }
      catch (Exception e) 
     { 
       ExceptionMonitor.add (e);
       workSucceeded = false;
       errorMessage = e.getMessage ();
     }

      if (mode == 0)
        RefractionSession.setFlags (new int[5]);
    }
    
    public int outputCount (){ return 1; }

    public boolean outputValid (int n) throws Exception 
   { 
     try
     {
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
        if (n == 0)
          return STRINGS[5];
      }
      catch (Exception e) { throw (e); }

      return STRINGS[9];
    }

    public Ensemble output (int n) throws Exception
    {
      try
      {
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
