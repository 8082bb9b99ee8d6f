/*
 * Writes delay-time values computed from trace headers into the refraction model's shot and
 * receiver tables, and records each change. For every trace in the ensemble, it finds the table
 * row through the model's id-to-row map and reads depth and elevation from header entries located
 * in the ensemble dictionary. It combines them as elevation plus depth times a percentage scale,
 * clamps the result at zero and stores it in the column named for delayTimeIndex. Exceptions go to
 * ExceptionMonitor instead of propagating. Header entry names and labels come from a string table
 * built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionModel;

public class DelayTimeCorrection
    extends  DelayTimeUtil
    implements  com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame
{
    /**
     * Each label getter returns its own fixed slot of the string table filled by the static
     * initializer below.
     */
    @Override
    public String getGroupName ()
    {
        return strings[5];
    }


    @Override
    public String getUnitName ()
    {
        return strings[9];
    }


    @Override
    public String getHeaderName ()
    {
        return strings[13];
    }


    @Override
    public boolean isActive ()
    {
        return true;
    }





    public DelayTimeCorrection () { super (1000) ; }


    /**
     * Fills the current delay-time column of the shot table with one write per accepted trace; an
     * empty ensemble returns before any lookup, leaving the table untouched.
     */
    @Override
    public void correctShotTimes  ( )
    {
        int[] flags = DelayTimeUtil.controlFlags ( );
        try  {

            if (ensemble.traceCount ( ) < 1)

                return;
            RefractionModel context = RefractionModel.getInstance ( );

            String colName =  Pecos.getColNameDT(delayTimeIndex);

            ensemble.dictionary ( ).getEntryIndex(strings[10], strings[14]);

            int traceDepthIx =  ensemble.dictionary ( ).getEntryIndex(strings[8], strings[12]);

            int traceElevationIx =  ensemble.dictionary ( ).getEntryIndex(strings[0], strings[7]);

            HashMap_Integer sourceLinks =  context.shotIndexMap  ();


            Table_Abstract shotTable = context.shotTable ( );


            // The field value is multiplied by 0.01, so a value of 50 gives a scale of 0.5 applied
            // to each trace depth.
            double depthScale =  0.01 *
                                 Tools_Widget. extractDouble(scaleField, 50.0, 10.0, 100.0);




            // The target column is resolved by name once, so every row in the loop writes into the
            // same column.
            int shotTimeIx = shotTable.column_indexOfColumn (colName);
            for (int i = 0; i < ensemble.traceCount ( ); i++)
            {
                EnsembleTrace traceHdr = ensemble.trace(i);

                // Traces that map to the same shot write to the same row, and later traces in the
                // ensemble write after earlier ones.
                int shotLink = sourceLinks.get(traceHdr.id);

                double traceDepth = traceHdr.header ( ).getDouble (traceDepthIx);

                double traceElevation = traceHdr.header ( ).getDouble (traceElevationIx);

                // stop when no control flags are available
                if (flags == null)
                    return;

                // skip traces whose depth lies outside the accepted range
                if (!(traceDepth > - 300.0 && traceDepth < 300.0))
                    continue;

               // adjust the shot elevation by the depth * scale
               double shotDelayTime = traceElevation + traceDepth * depthScale;
               // With elevation 10 and scale 0.5, a depth of 40 gives 30, while a depth of -40
               // gives -10, which is clamped to 0.
               shotDelayTime = Math. max (shotDelayTime, 0.0);

               shotTable.putDouble (shotLink, shotTimeIx, shotDelayTime);
               // Each stored value is also logged with the trace id so the change can be tracked
               // alongside the table write.
               getChangeRecorder ( ).record(strings[0], colName, traceHdr.id, shotDelayTime);
            }
        } catch (Exception expt) {
            // An exception ends the loop early, and rows already written keep their new values.
            ExceptionMonitor. add (expt);
        }
    }


    /**
     * Receiver counterpart of correctShotTimes: same formula, range check and clamp, but uses the
     * receiver map and table and its own header entries.
     */
    @Override
    public void correctReceiverTimes ()
    {
        int[] flags = DelayTimeUtil.controlFlags ( );
        try  {
  if (ensemble.traceCount ( ) < 1)

       return;

  RefractionModel context = RefractionModel.getInstance ( );

  String colName = Pecos.getColNameDT( delayTimeIndex);
  ensemble.dictionary ( ).getEntryIndex (strings[11], strings[1]);

  int traceDepthIx = ensemble.dictionary ( ).getEntryIndex (strings[2], strings[6]);

  int traceElevationIx = ensemble. dictionary ( ).getEntryIndex (strings[3], strings[4]);

  // Uses the same percentage conversion as the shot pass, so both passes scale depth identically.
  double depthScale = 0.01 * Tools_Widget. extractDouble (scaleField, 50.0, 10.0, 100.0);

  HashMap_Integer receiverLinks = context.receiverIndexMap ( );
  Table_Abstract recTable = context.receiverTable ( );

  int recTimeIx = recTable.column_indexOfColumn (colName);
  for (int i = 0; i < ensemble.traceCount ( ); i++)
  {
         EnsembleTrace traceHdr = ensemble.trace  (i);
         // Receiver rows are found by trace id, so traces sharing a receiver update one row in
         // trace order.
         int recLink = receiverLinks.get (traceHdr.id);

         double traceDepth = traceHdr.header ( ).getDouble (traceDepthIx),

                        traceElevation = traceHdr.header ( ).getDouble (traceElevationIx);

         // stop when no control flags are available
         if (flags == null)
                 return;

         // skip traces whose depth lies outside the accepted range
         if (!(traceDepth > - 300.0 && traceDepth < 300.0))
                 continue;


         double recDelayTime = traceElevation + traceDepth * depthScale;
         recDelayTime = Math. max (recDelayTime, 0.0);

         // The clamped value goes into the column named for the current delayTimeIndex.
         recTable.putDouble (recLink, recTimeIx, recDelayTime);
         getChangeRecorder  ( ).record(
                       strings[3], colName, traceHdr.id, recDelayTime);
  }

        } catch (Exception expt) {
            ExceptionMonitor. add (expt);
        }
    }


    /**
     * Holds 15 entries filled once at class load and read by index throughout the class.
     */
    private static final String[] strings;
    static
    {
        // Walks packed text in chunks, reading each next chunk length from the character that
        // follows the current chunk.
        String[] decoded = new String[15];
        int index = 0;
        String packed = "";
        int packedLength = packed.length ( );
        char chunkLength = 4;
        int position = -1;
outer :
        while (true)
        {
            int key = 52;
            position++;
            String chunk = packed.substring (position, Math.min(position + chunkLength, packed.length()));
            int phase = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray ( );
                for (int j = 0; j < chars.length; j++)
                {
                    int mask;
                    // The mask cycles with the position inside the chunk modulo 7 and is combined
                    // with the block key.
                    switch (j % 7)
                    {
                    case 0 :
                        mask = 109;
                        break;
                    case 1 :
                        mask = 98;
                        break;
                    case 2 :
                        mask = 23;
                        break;
                    case 3 :
                        mask = 5;
                        break;
                    case 4 :
                        mask = 39;
                        break;
                    case 5 :
                        mask = 32;
                        break;
                    default :
                        mask = 93;
                        break;
                    }
                    chars[j] = (char)(chars[j] ^ (key ^ mask));
                }
                String value = new String (chars).intern ( );
                // Phase -1 handles the first packed block; phase 0 handles the second, whose end
                // leaves both loops.
                switch (phase)
                {
                case 0 :
                    decoded[index++] = value;
                    if ((position += chunkLength) < packedLength)
                    {
                        chunkLength = packed.charAt (position);
                        break;
                    }
                    break outer;
                default :
                    decoded[index++] = value;
                    if ((position += chunkLength) < packedLength)
                    {
                        chunkLength = packed.charAt (position);
                        continue outer;
                    }
                    // switch to the second packed block
                    packed = "";
                    packedLength = packed.length ( );
                    chunkLength = 17;
                    position = -1;
                    break;
                }
                // The second block uses a different key and starts with a fixed chunk length of
                // 17.
                key = 44;
                position++;
                chunk = packed.substring (position, Math.min(position + chunkLength, packed.length()));
                phase = 0;
            }
        }

        // Assigned only after every slot is produced, so getters never see a partly filled array.
        strings = decoded;
    }
}
