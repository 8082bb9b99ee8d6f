package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ColumnValidator;

public class DelayTimeSegyExporter extends ActionBase
{

    // parameters
    protected double crosslineSpacing = 100.0;
    protected double inlineSpacing = 100.0;
    protected int sampleCount = 100;
    protected float sampleInterval = 10;
    protected double fillValue = 10000;

    // working
    protected double minTime = Double.MAX_VALUE;
    protected double maxTime = Double.MIN_VALUE;
    protected double maxLength = 200.0;
    protected boolean valid = true;
    protected int stepCount = 1;
    protected float[] rowValues;
    protected float[] rowCopy;

    // grids
    protected Field2D grid, elevGrid1, elevGrid2, velGrid1, velGrid2;
    protected float[][] gridData, elevData1, elevData2, velData1, velData2;

    public DelayTimeSegyExporter()
    {
        is_multi_threaded = true;
        category = keys[1];
        canAddAsStartAction = false;
        bufferSize = 512;
    }

    @Override
    protected void reset()
    {

    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor)
    {
        try
        {
            RefractionSession context = RefractionSession.getInstance();
            context.getProject().resolve().resolve();

            // load all of the grids we'll need
            grid = ColumnValidator.loadGrid(inlineSpacing, crosslineSpacing, keys[17], false);
            gridData = grid.getData();
            elevGrid1 = ColumnValidator.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameElev(0), false);
            elevData1 = elevGrid1.getData();
            elevGrid2 = ColumnValidator.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameElev(1), false);
            elevData2 = elevGrid2.getData();
            velGrid1 = ColumnValidator.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameVel(0), false);
            velData1 = velGrid1.getData();
            velGrid2 = ColumnValidator.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameVel(1), false);
            velData2 = velGrid2.getData();

            // time range: minimum of the second elevation grid, maximum of the first grid
            for (int i = 0; i < elevGrid2.numInline(); i++)
            {
                for (int j = 0; j < elevGrid2.numCrossline(); j++)
                {
                    float e2 = elevData2[i][j];
                    float g1 = gridData[i][j];
                    minTime = Math.min(minTime, e2);
                    maxTime = Math.max(maxTime, g1);
                }
            }

            // create traces that are long enough to hold all time data on this location
            sampleCount = 5 + (int) ((maxTime - minTime) / sampleInterval);  // 5 extra samples
            stepCount = (int) (maxLength / sampleInterval);
            stepCount = Math.max(1, stepCount);  // at least 1, even if sampleInterval > maxLength
            if (maxLength < 1.0)
                valid = false;

            rowValues = new float[sampleCount];
            rowCopy = new float[sampleCount];
            Segy_Exporter segyExport = new Segy_Exporter();
            segyExport.filePath = context.projectPath() + keys[16];
            segyExport.sampleInterval = sampleInterval;
            segyExport.sampleCount = sampleCount;

            segyExport.dictionary = new Segy_Dictionary();
            segyExport.dictionary.addEntry(keys[15], keys[6], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            segyExport.dictionary.addEntry(keys[20], keys[4], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            segyExport.dictionary.addEntry(keys[20], keys[3], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            segyExport.dictionary.addEntry(keys[20], keys[2], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            segyExport.dictionary.addEntry(keys[20], keys[5], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
            segyExport.dictionary.addEntry(keys[20], keys[13], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);
            segyExport.dictionary.addEntry(keys[20], keys[7], DataType.Int, DataType.Int, 220, Segy_Dictionary.Modification.None, 1);
            segyExport.dictionary.addEntry(keys[20], keys[8], DataType.Int, DataType.Int, 224, Segy_Dictionary.Modification.None, 1);


            segyExport.prepareFile();
            for (int i = 0; i < elevGrid2.numInline(); i++)
            {
                Ensemble ens = new Ensemble();
                EnsembleHeaderDictionary dic = ens.dictionary();

                int xheader = dic.addEntry(keys[20], keys[0], DataType.Int);
                int yheader = ens.dictionary().addEntry(keys[20], keys[9], DataType.Int);

                int iheader = ens.dictionary().addEntry(keys[20], keys[14], DataType.Int);
                int cheader = ens.dictionary().addEntry(keys[20], keys[11], DataType.Int);

                int e1header = ens.dictionary().addEntry(keys[20], keys[12], DataType.Int);
                int e2header = ens.dictionary().addEntry(keys[20], keys[18], DataType.Int);
                int vheader = ens.dictionary().addEntry(keys[20], keys[10], DataType.Int);
                int dheader = ens.dictionary().addEntry(keys[20], keys[19], DataType.Int);

                for (int j = 0; j < elevGrid2.numCrossline(); j++)
                {
                    double x = elevGrid2.getX(i, j);
                    double y = elevGrid2.getY(i, j);

                    double datumTime = gridData[i][j];
                    double elevTime0 = elevData1[i][j];
                    double elevTime = elevData2[i][j];
                    double vel = velData1[i][j];
                    double vel2 = velData2[i][j];

                    // stash an amplitude for each sample in the trace
                    for (int k = 0; k < sampleCount; k++)
                    {
                        double currentTime = datumTime - (sampleInterval * k);
                        if (currentTime >= elevTime0)
                            rowValues[k] = (float) fillValue;

                        else
                            rowValues[k] = (float) vel;

                        if (currentTime < elevTime)
                            rowValues[k] = (float) vel2;
                    }

                    // copy the samples into the array handed to the trace
                    for (int k = 0; k < sampleCount; k++)
                        rowCopy[k] = rowValues[k];

                    EnsembleTrace segyTrace = ens.addTrace();
                    segyTrace.header().putDouble(e2header, elevTime);
                    segyTrace.header().putDouble(e1header, elevTime0);
                    segyTrace.header().putDouble(vheader, vel);
                    segyTrace.header().putInt(iheader, i);
                    segyTrace.header().putInt(cheader, j);
                    segyTrace.header().putDouble(xheader, x);
                    segyTrace.header().putDouble(yheader, y);
                    segyTrace.header().putDouble(dheader, datumTime);
                    segyTrace.data().insertArray(rowCopy, sampleCount);
                }

                segyExport.appendEnsemble(ens, false);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    private static final String[] keys;
    static
    {
        // decode the string table: each part holds length-prefixed segments
        String[] decoded = new String[21];
        int count = 0;
        String[] parts = { "", "" };
        char[] firstLengths = { '\u0007', '\u0005' };
        int[] seeds = { 86, 63 };
        int[] masks = { 74, 103, 92, 8, 98, 50, 76 };
        for (int p = 0; p < parts.length; p++)
        {
            String part = parts[p];
            char segmentLength = firstLengths[p];
            int pos = -1;
            while (true)
            {
                pos++;
                char[] chars = part.substring(pos, Math.min(pos + segmentLength, part.length())).toCharArray();
                for (int i = 0; i < chars.length; i++)
                    chars[i] = (char) (chars[i] ^ (seeds[p] ^ masks[i % 7]));
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= part.length())
                    break;
                segmentLength = part.charAt(pos);
            }
        }
        keys = decoded;
    }
}
