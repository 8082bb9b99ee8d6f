package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.OffsetDelay;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Action to write the shots and their receiver traces into a text file.
 */
public class ShotListExportAction extends ActionBase {

    public double               thresholdNear;
    public double               thresholdMid;
    public double               thresholdFar;

    public double               minDepth;
    public double               maxDepth;

    public boolean              processTraces;

    public MutePolygon          filter;
    public String               outputPath;
    public boolean              useFilter;

    protected OffsetDelay       primaryDelayTime;
    protected OffsetDelay       secondaryDelayTime;

    /**
     * default constructor
     */
    public ShotListExportAction() {

        super();


        this.thresholdNear          = 3000;
        this.thresholdMid           = 6000;
        this.thresholdFar           = 8000;
        this.minDepth               = -100;
        this.maxDepth               = -800;
        
        this.useFilter              = false;
        this.filter                 = null;

        this.processTraces          = false;

        this.primaryDelayTime     = new OffsetDelay();
        this.secondaryDelayTime   = new OffsetDelay();

        this.hasParameters      = true;
        this.actionName = lookupStrings[12];
        this.requiresSelection = false;
        this.bufferSize = 512;
        
    }


    /**
     * reset - no reset method required
     */
    @Override
    protected void reset() {

    }

    protected void updateEnsembleDelays(Ensemble ensemble) {


        try {

            this.primaryDelayTime.count = 2;
            this.primaryDelayTime.thresholds[0] = this.thresholdNear;
            this.primaryDelayTime.thresholds[1] = this.thresholdMid;
            this.primaryDelayTime.thresholds[2] = this.thresholdFar;

            this.secondaryDelayTime.count = 2;
            this.secondaryDelayTime.thresholds[0] = this.thresholdNear;
            this.secondaryDelayTime.thresholds[1] = this.thresholdMid;
            this.secondaryDelayTime.thresholds[2] = this.thresholdFar;


            ensemble.dictionary().getEntryIndex(
                    lookupStrings[26],
                    lookupStrings[11]);

            int index_elevation_secondary = ensemble.dictionary().getEntryIndex(
                    lookupStrings[24],
                    lookupStrings[20]);

            ensemble.dictionary().getEntryIndex(
                    lookupStrings[1],
                    lookupStrings[16]);

            int index_elevation_primary = ensemble.dictionary().getEntryIndex(
                    lookupStrings[27],
                    lookupStrings[28]);

            int index_minTime = ensemble.dictionary().getEntryIndex(
                    lookupStrings[22],
                    lookupStrings[13]);

            int index_offset2 = ensemble.dictionary().getEntryIndex(
                    lookupStrings[23],
                    lookupStrings[6]);

            for (int j = 0; j < ensemble.traceCount(); j++) {

                EnsembleTrace iTrace = ensemble.trace(j);

                Column_Abstract iHdr = iTrace.header();

                float said_offset = (float) iHdr.getDouble(index_offset2);


                this.primaryDelayTime.depths[0] = iHdr.getDouble(index_elevation_primary) - this.minDepth;
                this.primaryDelayTime.depths[1] = this.minDepth - this.maxDepth;

                float delay_to_depth_step1 = (float)this.primaryDelayTime.delay(1);
                float delay_to_depth_step2 = (float)this.primaryDelayTime.delay(2);

                this.secondaryDelayTime.depths[0] = iHdr.getDouble(index_elevation_secondary) - this.minDepth;
                this.secondaryDelayTime.depths[1] = this.minDepth - this.maxDepth;

                float delay_to_priDepth_step1 = (float)this.secondaryDelayTime.delay(1);
                float delay_to_priDepth_step2 = (float)this.secondaryDelayTime.delay(2);

                // smallest of the direct and the two refracted travel times
                float updatedDelay_near = 1000.0f * said_offset / (float)this.thresholdNear;

                float updatedDelay_mid  = 1000.0f * said_offset / (float)this.thresholdMid;
                updatedDelay_mid = updatedDelay_mid + delay_to_depth_step1 + delay_to_priDepth_step1;

                updatedDelay_near = Math.min(updatedDelay_near, updatedDelay_mid);

                float updatedDelay_far =  1000.0f * said_offset / (float)this.thresholdFar;
                updatedDelay_far = updatedDelay_far + delay_to_depth_step2 + delay_to_priDepth_step2;
                updatedDelay_near = Math.min(updatedDelay_near, updatedDelay_far);

                try {

                    iHdr.putFloat(index_minTime, updatedDelay_near);

                } catch (Exception any_ex) {

                    throw any_ex;

                }   // end-of-try


            }   // end-of-for

        } catch (Exception any_ex) {

            ExceptionMonitor.add(any_ex);

        }   // end-of-try

    }


    /**
     * Override execute method
     */
    @Override
    public boolean execute(IProgressMonitor progress_monitor) {

        try {

            this.parameters.string_get(lookupStrings[2], lookupStrings[23]);

            RefractionSession loaded_session   = RefractionSession.getInstance();

            Table_Abstract shotTable = loaded_session.shotTable();

            int index_shotNumber = shotTable.column_indexOfColumn(lookupStrings[10]);

            int index_skipping = shotTable.column_indexOfColumn(lookupStrings[16]);

            int index_x = shotTable.column_indexOfColumn(lookupStrings[3]);

            int index_y = shotTable.column_indexOfColumn(lookupStrings[7]);

            int index_description = shotTable.column_indexOfColumn(lookupStrings[28]);

            int index_wtd = -9999;

            if (shotTable.column_exists(lookupStrings[4]))
                index_wtd =shotTable.column_indexOfColumn(lookupStrings[17]);

            int index_wtdReceiver = -9999;


            if (shotTable.column_exists(lookupStrings[8]))
                index_wtdReceiver = shotTable.column_indexOfColumn(lookupStrings[15]);


            // process each trace
            Ensemble e = new Ensemble();


            BufferedWriter bw = null;

            bw = new BufferedWriter(new FileWriter(outputPath));


            int processedRow = 0;

            while (processedRow < shotTable.row_count()) {

                double iShot_x = shotTable.getDouble(processedRow, index_x);
                double iShot_y = shotTable.getDouble(processedRow, index_y);



                boolean continue_processing = true;
                continue_processing = (this.useFilter && this.filter != null) ?
                        this.filter.contains(iShot_x, iShot_y) : true;

                if (continue_processing &&
                        !shotTable.getBool(processedRow, index_skipping) )
                {

                    int iShotNumber = shotTable.getInt(processedRow, index_shotNumber);

                    try {

                        e.clearTraces(false);

                        // get the given shot from refractionSession
                        loaded_session.ensemble_Shot(
                                e,
                                iShotNumber,
                                false);

                        if (this.processTraces) {

                            updateEnsembleDelays(e);

                        }   // end if

                    } catch (Exception any_ex) {

                        throw any_ex;

                    }


                    try {

                        bw.write(lookupStrings[9]);

                        bw.write(Integer.toString(iShotNumber) + " ");

                        bw.write(shotTable.getString(processedRow, index_x) + " ");
                        bw.write(shotTable.getString(processedRow, index_y) + " ");
                        bw.write(shotTable.getString(processedRow, index_description) + " ");

                        if (index_wtd >= 0) {

                            bw.write(shotTable.getString(processedRow, index_wtd) + " ");

                        } else {

                            bw.write(lookupStrings[0]);

                        }

                        if (index_wtdReceiver >= 0) {

                            bw.write(shotTable.getString(processedRow, index_wtdReceiver) + " ");

                        } else {

                            bw.write(lookupStrings[21]);

                        }

                        bw.newLine();



                        // header list
                        e.dictionary().getEntryIndex(lookupStrings[24], lookupStrings[16]);
                        int traceNumberIdx = e.dictionary().getEntryIndex(lookupStrings[24], lookupStrings[18]);
                        int xReceiverIdx = e.dictionary().getEntryIndex(lookupStrings[24], lookupStrings[14]);
                        int yReceiverIdx = e.dictionary().getEntryIndex(lookupStrings[24], lookupStrings[19]);
                        int elevLidIdx = e.dictionary().getEntryIndex(lookupStrings[24], lookupStrings[28]);

                        int receiverTimeIdx = e.dictionary().getEntryIndex(lookupStrings[23], lookupStrings[5]);

                        for (int j = 0; j < e.traceCount(); j++) {

                           EnsembleTrace iTrace = e.trace(j);

                            float receiver_time = iTrace.header().getFloat(receiverTimeIdx);


                            boolean continue_processing_trace = true;

                            double iTrace_x = iTrace.header().getDouble(xReceiverIdx);
                            double iTrace_y = iTrace.header().getFloat(yReceiverIdx);

                            continue_processing_trace = (
                                    this.useFilter && this.filter != null) ?
                                    this.filter.contains(iTrace_x, iTrace_y) : true;



                            if (continue_processing_trace &&
                                    receiver_time > 0f)
                            {

                                bw.write(lookupStrings[25]);

                                int receiverNumber = iTrace.header().getInt(traceNumberIdx);

                                bw.write(
                                        Integer.toString(receiverNumber) + " "
                                );

                                bw.write(iTrace.header().getString(xReceiverIdx) + " ");

                                bw.write(iTrace.header().getString(yReceiverIdx) + " ");

                                bw.write(iTrace.header().getString(elevLidIdx)+" ");

                                bw.write(iTrace.header().getString(receiverTimeIdx)+" ");

                                bw.newLine();

                            }   // end-of-if


                        }   // End-Of-For - processing traces


                    } catch (Exception any_ex) {

                        throw any_ex;

                    }   // end-of-try


                }   // end if - valid shot


                progress_monitor.setPercentDone(100d * (double)processedRow / shotTable.row_count());

                // a cancel request ends the loop
                if (this.cancelled)
                    processedRow = 100000000;

                processedRow++;


            }   // end-of-while - processing

            bw.close();

            return true;

        } catch (Exception any_ex) {


            ExceptionMonitor.add(any_ex);

            super.errorMessage = any_ex.getMessage();

            this.failed = true;

        }   // end-of-try - catch


        return false;

    }   // end:  execute


    // static lookup strings decoded at class load


    private static final String[] lookupStrings;

    static {
        String[] values = new String[29];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0002';
        int position = -1;
        int seed = 35;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 74;
                        break;
                    case 3:
                        key = 105;
                        break;
                    case 4:
                        key = 15;
                        break;
                    case 5:
                        key = 89;
                        break;
                    default:
                        key = 111;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            values[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // switch to the second encoded block
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0004';
            position = -1;
            seed = 35;
            secondBlock = true;
        }
        lookupStrings = values;

    } // end static block of string look up

}   // end-of-class - ShotListExportAction
