/*
 * Configures and runs a stacking step on an ensemble inside a worker pipeline. An editor panel,
 * built on first request, holds three text fields. Pressing Enter in any field, or a
 * parameter-widget or item event, calls applyWidgetValues, which reads the fields, stores the
 * values in the inherited parameters and broadcasts a change. work later reads stored values,
 * clamps the height, builds the EnsembleStack on the input and applies a shift, exposing the input
 * as the single output. All labels and parameter keys come from a table filled once by the static
 * initializer.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Stack.EnsembleStack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTextField;

public class StackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
   {
   /**
    * Every work call runs build and then apply on this same instance rather than on a new one.
    */
   protected EnsembleStack stack = new EnsembleStack();

   /**
    * Holds the last input passed to work, which outputValid and output report on port 0. It is set
    * before stacking starts, so it stays non-null even when build or apply throws.
    */
   protected com.SoldeBex.Ensemble.Ensemble ensemble = null;

   protected float levels[] = null;

   /**
    * Stays null until editorWidget first runs, and the three fields below are created at that
    * moment.
    */
   protected LinearLayoutWidget editorLayout;

   protected JTextField widthField;

   protected JTextField heightField;

   protected JTextField countField;

   /** Constructor */
   public StackWorker()
      {
      try
         {
         workerName = STRINGS[1];
         workerCategory = STRINGS[15];
         workerDescription = STRINGS[2];
         workerEnabled = true;
         } catch (final Exception e)
         { ExceptionMonitor.add(e); }
      }

   /** Returns a unique ID for this worker */
   @Override
   public String uniqueID()
      {
      return STRINGS[8];
      }
   @Override
   public void handleParameterWidgetChanged(final Object o)
      {
      try
         {
         this.applyWidgetValues();
         } catch (final Exception e)
         { ExceptionMonitor.add(e); }
      }

   @Override
   public void getParametersFromWidget()
      {
      try
         {
         // Before the editor exists the fields are null, so there is nothing to read.
         if (this.editorLayout == null) return;
         this.applyWidgetValues();
         } catch (final Exception e)
         { ExceptionMonitor.add(e); }
      }

   @Override
   public boolean hasEditorWidget()
      {
      return true;
      }

   /**
   * Widget used to edit the Ensemble Worker.
   */
   @Override
   public javax.swing.JComponent editorWidget() throws Exception
      {
      try
         {
         // The panel is built once and cached, so later calls return the same panel and each
         // field's listener is registered only once.
         if (this.editorLayout == null)
            {
            final RefractionController controller = RefractionController.instance();
            controller.prepare();

            // Create the layout
            this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            // Gather initialization parameters
            final int count = parameters.int_get(STRINGS[16], 2);
            final double width = parameters.double_get(STRINGS[14], 48.0d);
            final double height = parameters.double_get(STRINGS[17], 16.0d);

            // Create the widgets
            this.widthField = new JTextField(Double.toString(width));
            this.heightField = new JTextField(Double.toString(height));
            this.countField = new JTextField(Integer.toString(count));
            // Each field's ActionListener is this worker, so pressing Enter in a field runs
            // actionPerformed and from there applyWidgetValues.
            this.widthField.addActionListener(this);
            this.heightField.addActionListener(this);
            this.countField.addActionListener(this);

            // Add widgets
            final GridLayoutWidget gw = this.editorLayout.createGridLayoutWidget(3, 0);
            int row = 0;
            gw.addSimple(row++, new javax.swing.JLabel(STRINGS[13]), this.widthField);
            gw.addSimple(row++, new javax.swing.JLabel(STRINGS[0]), this.heightField);
            gw.addSimple(row++, new javax.swing.JLabel(STRINGS[9]), this.countField);

            // Done with the layout
            this.editorLayout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this.editorLayout, -2, null, true);
            }
         return this.editorLayout;
         } catch (final Exception e)
         {
         ExceptionMonitor.add(e);
         // The failure is logged and then rethrown to the caller, unlike the listener methods
         // here, which only log.
         throw e;
         }
      }

   @Override
   public void reloadEditorWidgetFromParams()
      {
      }

   /**
    * Values are written in the order count, width, height, under the keys that work reads back.
    * The broadcast comes only after all three are stored, so an exception during any extraction
    * skips it and leaves the earlier values already written.
    */
   protected void applyWidgetValues()
      {
      try
         {
         // Count field
         final int count = Tools_Widget.extractInteger(this.countField, 1, 1, 10);
         parameters.int_put(STRINGS[18], count);
         // Width
         final double width = Tools_Widget.extractDouble(this.widthField, 100.0d, 32.0d, 500.0d);
         parameters.double_put(STRINGS[6], width);
         // Height
         final double height = Tools_Widget.extractDouble(this.heightField, 8.0d, 4.0d, 64.0d);
         parameters.double_put(STRINGS[5], height);
         // Notify
         this.broadcast(this, STRINGS[7]);
         } catch (final Exception e)
         { ExceptionMonitor.add(e); }
      }

   /**
   * The column name.
   */

   @Override
   public String getColumnName()
      {
      try
         {
         // When the key is absent the prefix is empty, so the name is just the fixed label; any
         // failure is logged and yields an empty name.
         final String prefix = parameters.string_get(STRINGS[4], "");
         // Done
         return STRINGS[3] + prefix;
         } catch (final Exception e)
         {
         ExceptionMonitor.add(e);
         return "";
         }

      }
   @Override
   public void itemStateChanged(final ItemEvent e)
      {
      try
         {
         this.applyWidgetValues();
         } catch (final Exception ex)
         { ExceptionMonitor.add(ex); }
      }

   @Override
   public void actionPerformed(final ActionEvent e)
      {
      try
         {
         this.applyWidgetValues();
         } catch (final Exception ex)
         { ExceptionMonitor.add(ex); }
      }

   /**
   * Do the work
   * <br>
   * Errors are recorded on the worker instead of being thrown.
   */
   @Override
   protected void work(final com.SoldeBex.Ensemble.Ensemble input) throws Exception
      {
      try
         {
         this.ensemble = input;
         // Stack parameters
         final int count = parameters.int_get(STRINGS[18], 2);
         final double width = parameters.double_get(STRINGS[6], 48.0d);
         double height = parameters.double_get(STRINGS[5], 16.0d);
         final double shift = parameters.double_get(STRINGS[10], 0.0d);

         // Height cannot be > 1/2 the width;
         height = Math.min(height, width / 2);

         // Create the stack
         this.stack.build(input, count, (float) width, (float) height);
         // shift defaults to 0.0 when its key is absent, and the editor shown here never writes
         // that key.
         this.stack.apply(shift);
         } catch (final Exception e)
         {
         ExceptionMonitor.add(e);
         this.success = false;
         this.errorMessage = e.getMessage();
         }
      }

   /**
   * Number of output ports.
   */
   @Override
   public int outputCount()
      {
      return 1;
      }

   /**
   * If the requested output is valid, this must return true. Otherwise, return false;
   */
   @Override
   public boolean outputValid(final int index) throws Exception
      {
      try
         {
         // Sanity
         if (index != 0) return false;

         // Return validity of current ensemble
         return this.ensemble != null;
         } catch (final Exception e)
         { throw passThrough(e); }
      }

   /**
   * Returns the name of the Ensemble output on the requested port.
   */

   @Override
   public String outputName(final int index) throws Exception
      {
      try
         {
         // Port 0 gets its own label; any other index falls through to a second label instead of
         // failing.
         if (index == 0) return STRINGS[12];
         } catch (final Exception e)
         { throw passThrough(e); }
      return STRINGS[11];
      }

   /**
   * Returns a reference to the output ensemble (if there is one).
   */

   @Override
   public com.SoldeBex.Ensemble.Ensemble output(final int index) throws Exception
      {
      try
         {
         if (index == 0) return this.ensemble;
         // An unknown port yields null rather than an exception.
         return null;
         } catch (final Exception e)
         { throw passThrough(e); }
      }

   /**
    * Returns the same exception, so the catch blocks that use it rethrow it unchanged.
    */
   private static Exception passThrough(final Exception e)
      {
      return e;
      }

   private static final String[] STRINGS;
   static
      {
      // Nineteen slots, one for each entry the loop produces; indexes 0 to 18 are used throughout
      // the class.
      final String[] s = new String[19];

      int j = 0;
      String string = "";
      int n = string.length();
      char c = (char) 17;
      int i = -1;
      // The first packed string is decoded with key 76, the second with key 99
      int key = 76;
      // Each packed string is a run of segments, each a length char followed by that many encoded
      // chars. i starts at -1 and is incremented at the top of every pass, which steps over the
      // length char; the first segment's length comes from c instead.
      while (true)
         {
         i++;
         // Math.min keeps a final short segment from reading past the end of the string.
         final char[] x = string.substring(i, Math.min(i + c, string.length())).toCharArray();
         for (int i3 = 0; i3 < x.length; i3++)
            {
            final int mask;
            // The mask depends on the char's position within its segment and cycles through seven
            // values; each char is XORed with key combined with that mask.
            switch (i3 % 7)
               {
               case 0:
                  mask = 85;
                  break;
               case 1:
                  mask = 28;
                  break;
               case 2:
                  mask = 92;
                  break;
               case 3:
                  mask = 115;
                  break;
               case 4:
                  mask = 75;
                  break;
               case 5:
                  mask = 1;
                  break;
               default:
                  mask = 118;
                  break;
               }
            x[i3] = (char) (x[i3] ^ (key ^ mask));
            }
         // Interned so that equal entries share a single instance.
         s[j++] = new String(x).intern();
         // Moves i to the next length char; while chars remain, its value becomes the next segment
         // length.
         if ((i += c) < n)
            {
            c = string.charAt(i);
            continue;
            }
         // Once the second packed string is done the table is complete and the loop ends;
         // otherwise the state is reset for the second string, with its own first segment length.
         if (key == 99)
            break;
         string = "";
         n = string.length();
         c = (char) 8;
         i = -1;
         key = 99;
         }
      STRINGS = s;
      }
   }
