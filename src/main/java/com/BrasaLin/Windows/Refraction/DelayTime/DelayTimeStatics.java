/*
 * Computes delay-time statics for the shots and receivers of the current ensemble. For each trace
 * it reads two header values, forms base plus a fraction of the delay, clamps the result at zero,
 * and writes it both into the session's shot or receiver table and through the connection. Header
 * names, column keys and frame texts come from a string table built once in the static
 * initializer. Any exception ends the current pass and is handed to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class DelayTimeStatics extends RefractionSessions implements ApplicationFrame {
   /**
    * Filled only by the static initializer; every later lookup indexes into it.
    */
   private static final String[] strings;

   // Decodes the packed string table.
   static {
      String[] decoded = new String[15];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // Each segment's length is read from the character that follows the previous segment,
      // starting with this initial length.
      char segmentLength = '\u0011';
      int position = -1;
      int seed = 35;
      boolean lastPart = false;
      while(true) {
         ++position;
         char[] chars = packed.substring(position, Math.min(position + segmentLength, packed.length())).toCharArray();
         for(int index = 0; index < chars.length; ++index) {
            int mask;
            // The mask repeats every seven characters and is combined with the pass's seed before
            // the XOR.
            switch(index % 7) {
               case 0:
                  mask = 98;
                  break;
               case 1:
                  mask = 1;
                  break;
               case 2:
                  mask = 93;
                  break;
               case 3:
                  mask = 27;
                  break;
               case 4:
                  mask = 119;
                  break;
               case 5:
                  mask = 9;
                  break;
               default:
                  mask = 97;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         position += segmentLength;
         if(position < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }
         // A second pass runs with a new seed and segment length, then the loop stops.
         if(lastPart) {
            break;
         }
         packed = "";
         packedLength = "".length();
         segmentLength = '\b';
         position = -1;
         seed = 97;
         lastPart = true;
      }
      strings = decoded;
   }

   @Override
   public String getTitle() {
      return strings[12];
   }

   @Override
   public String getDescription() {
      return strings[10];
   }

   @Override
   public String getHelpKey() {
      return strings[0];
   }

   @Override
   public boolean isFrameEnabled() {
      return true;
   }

   public DelayTimeStatics() {
      // Passes 1000 to the RefractionSessions constructor.
      super(1000);
   }

   @Override
   public void applyShotStatics() {
      RefractionSession[] sessions = RefractionSessions.getSessions();
      try {
         // An empty ensemble leaves the shot table and the connection untouched.
         if(this.ensemble.traceCount() < 1) {
            return;
         }
         RefractionSession session = RefractionSession.getInstance();
         String delayColumnName = Pecos.getColNameDT(this.staticsName);
         // The returned index is not stored, so this call only performs the dictionary lookup.
         this.ensemble.dictionary().getEntryIndex(strings[14], strings[1]);
         int sourcedatumentry = this.ensemble.dictionary().getEntryIndex(strings[6], strings[2]);
         int sourceheaderentry = this.ensemble.dictionary().getEntryIndex(strings[7], strings[5]);
         HashMap_Integer shotIndexMap = session.shotIndexMap();
         Table_Abstract shots = session.shotTable();
         String delayColumn = delayColumnName;
         // The field value is scaled by 0.01, so an entry of 50 gives a factor of 0.5.
         double convertTime = 0.01 * Tools_Widget.extractDouble(this.percentField, 50.0, 10.0, 100.0);
         int shotColumn_index = shots.column_indexOfColumn(delayColumn);

         for(int tcounter = 0; tcounter < this.ensemble.traceCount(); ++tcounter) {
            EnsembleTrace trace = this.ensemble.trace(tcounter);
            // Maps the trace id to the shot row that receives the result.
            int shot_index = shotIndexMap.get(trace.id);
            double sourceDelay = trace.header().getDouble(sourcedatumentry);
            double sourceBase = trace.header().getDouble(sourceheaderentry);

            if(sessions == null) {
               return;
            }
            // Only delays strictly inside (-300, 300) are applied.
            if(!(sourceDelay > -300.0 && sourceDelay < 300.0)) {
               continue;
            }

            // With base 20, delay 40 and factor 0.5, t is 20 + 0.5 × 40 = 40.
            double t = sourceBase + convertTime * sourceDelay;
            // For example, base 10, delay -100 and factor 0.5 give -40, which is stored as 0.
            t = Math.max(t, 0.0);
            // The same value goes into the in-memory table and, keyed by trace id, into the
            // connection, so both hold one result per trace.
            shots.putDouble(shot_index, shotColumn_index, t);
            this.getConnection().updateDoubleWhere(strings[7], delayColumn, trace.id, t);
         }
      } catch (Exception e) {
         // An exception stops the remaining traces, and rows already written keep their new
         // values.
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public void applyReceiverStatics() {
      RefractionSession[] sessions = RefractionSessions.getSessions();
      try {
         if(this.ensemble.traceCount() < 1) {
            return;
         }

         RefractionSession session = RefractionSession.getInstance();
         String delayname = Pecos.getColNameDT(this.staticsName);
         this.ensemble.dictionary().getEntryIndex(strings[8], strings[3]);
         int sourcedatumentry = this.ensemble.dictionary().getEntryIndex(strings[11], strings[13]);
         int sourceheaderentry = this.ensemble.dictionary().getEntryIndex(strings[4], strings[9]);
         // The receiver pass uses the same percentage scaling as the shot pass.
         double convertTime = 0.01 * Tools_Widget.extractDouble(this.percentField, 50.0, 10.0, 100.0);
         HashMap_Integer receiverIndexMap = session.receiverIndexMap();
         Table_Abstract receivers = session.receiverTable();
         String delayColumn = delayname;
         int receiverColumn_index = receivers.column_indexOfColumn(delayColumn);

         for(int tcounter = 0; tcounter < this.ensemble.traceCount(); ++tcounter) {
            EnsembleTrace trace = this.ensemble.trace(tcounter);
            // Receiver rows are found by trace id, in the same way as shot rows.
            int rec_index = receiverIndexMap.get(trace.id);
            double datum = trace.header().getDouble(sourcedatumentry);
            double header = trace.header().getDouble(sourceheaderentry);

            if(sessions == null) {
               return;
            }
            // Uses the same exclusive ±300 window as the shot pass.
            if(!(datum > -300.0 && datum < 300.0)) {
               continue;
            }

            double t = header + convertTime * datum;
            t = Math.max(t, 0.0);
            // Clamped values are written to the receiver table and then to the connection.
            receivers.putDouble(rec_index, receiverColumn_index, t);
            this.getConnection().updateDoubleWhere(strings[4], delayColumn, trace.id, t);
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }
}
