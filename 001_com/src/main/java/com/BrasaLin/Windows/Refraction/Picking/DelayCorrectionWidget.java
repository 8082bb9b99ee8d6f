package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeUtil;

public class DelayCorrectionWidget extends DelayTimeUtil implements ApplicationFrame {

    @Override
    public String getFrameTitle() {return labels[10];}

    @Override
    public String getFrameCategory() {return labels[1];}

    @Override
    public String getFrameDescription() {return labels[7];}

    @Override
    public boolean isFrameAvailable() {return true;}

    //________________________________________________________________________________________________________________________________________________________DelayCorrectionWidget

    public DelayCorrectionWidget() {
        super(3000);
        try {
            RefractionContext context = RefractionContext.getInstance();
            context.ensureReceiverColumn(labels[6],0.0);
            context.ensureShotColumn(labels[6],0.0);
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    @Override
    public void applyShotCorrections() {
        try {
            if(ensemble.traceCount()<1) return;

            RefractionContext context = RefractionContext.getInstance();
            context.ensureReceiverColumn(labels[8],0.0);
            context.ensureShotColumn(labels[6],0.0);

            int corrIndex = ensemble.dictionary().getEntryIndex(labels[11],labels[3]);
            int workingCorrIndex = ensemble.dictionary().getEntryIndex(labels[12],labels[6]);

            HashMap_Integer idConverter = context.shotIndexMap();
            Table_Abstract table = context.shotTable();
            int column = table.column_indexOfColumn(labels[6]);

            double stretch = 0.01 * Tools_Widget.extractDouble(stretchField,50,5,100);

            for(int i=0;i<ensemble.traceCount();i++) {
                EnsembleTrace trace = ensemble.trace(i);
                int index = idConverter.get(trace.A);

                double corr = trace.header().getDouble(corrIndex);
                double wCorr = trace.header().getDouble(workingCorrIndex);

                if(!(corr>-3000 && corr<3000)) continue;

                corr = wCorr + (corr*stretch);
                table.putDouble(index,column,corr);
                getDatabase().updateDouble(labels[9], labels[6], trace.A, corr);
            }
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    @Override
    public void applyReceiverCorrections() {
        try {
            if(ensemble.traceCount()<1) return;

            RefractionContext context = RefractionContext.getInstance();
            context.ensureReceiverColumn(labels[6],0.0);
            context.ensureShotColumn(labels[6],0.0);

            int corrIndex = ensemble.dictionary().getEntryIndex(labels[2],labels[4]);
            int workingCorrIndex = ensemble.dictionary().getEntryIndex(labels[5],labels[6]);

            HashMap_Integer idConverter = context.receiverIndexMap();
            Table_Abstract table = context.receiverTable();
            int column = table.column_indexOfColumn(labels[6]);

            double stretch = 0.01 * Tools_Widget.extractDouble(stretchField,50,5,100);

            for(int i=0;i<ensemble.traceCount();i++) {
                EnsembleTrace trace = ensemble.trace(i);
                int index = idConverter.get(trace.A);

                double corr = trace.header().getDouble(corrIndex);
                double wCorr = trace.header().getDouble(workingCorrIndex);

                if(!(corr>-3000 && corr<3000)) continue;

                corr = wCorr + (corr*stretch);
                table.putDouble(index,column,corr);
                getDatabase().updateDouble(labels[0], labels[6], trace.A, corr);
            }
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }

    private static final String[] labels;

    // Decodes the label strings when the class is loaded.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\b';
        int position = -1;
        outer: while (true) {
            int key = 115;
            position++;
            String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;
                while (true) {
                    if (chars.length <= charIndex) {
                        String text = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\u0005';
                                position = -1;
                                break;
                        }
                        key = 66;
                        position++;
                        chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 49;
                            break;
                        case 1:
                            mask = 64;
                            break;
                        case 2:
                            mask = 93;
                            break;
                        case 3:
                            mask = 83;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 111;
                            break;
                        default:
                            mask = 61;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
