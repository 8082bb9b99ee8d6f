package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;

public class DelayTimeGridBuilder extends ActionBase
{
    public boolean useAll = true;
    public int smoothing = 1;

    public boolean scaleVelocity = false;
    public double filterWidth = 2;

    public boolean clipEnabled = false;
    public double clipMin = 30, clipMax = 30000;

    public DelayTimeGridBuilder()
    {
        is_multi_threaded = true;
        category = keys[4];
        canAddAsStartAction = true;
        bufferSize = 512;
        readOnly = false;
        modifiesProject = true;
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor)
    {
        try
        {
            RefractionSession context = RefractionSession.getInstance();
            double maxAngle = 29000.0;
            double minAngle = 400.0;
            if (!context.units_feet())
            {
                maxAngle /= 3.1;
                minAngle /= 3.1;
            }

            TraceTable_Huge table = DelayTimeData.traceTable;

            parameters.string_get(keys[0], keys[2]);
            int groupId = parameters.int_get(keys[6], 1);
            if (groupId < 1 || groupId > DelayTimeData.groupCount)
            {
                errorMessage = keys[1];
                failed = true;
                return false;
            }

            Field2D g = DelayTimeData.workGrid;
            g.clear();
            int count = 0;  // points rejected by the velocity range
            for (long i = 0; i < table.rowCount(); i++)
            {
                int group = table.getInt(i, DelayTimeData.groupColumn);
                float time = table.getFloat(i, DelayTimeData.timeColumn);
                float offset = table.getFloat(i, DelayTimeData.offsetColumn);
                int flag = table.getInt(i, DelayTimeData.flagColumn);
                if (flag == 0 && group == groupId)
                {
                    if (!(time >= 0.1f && time < 6000 && offset >= 10))
                        continue;

                    double t = 1000.0 * (double) offset / time;
                    if (!(t >= minAngle) || !(t <= maxAngle))
                    {
                        count++;
                        continue;
                    }

                    int inl = table.getInt(i, DelayTimeData.inlineColumn);
                    int csl = table.getInt(i, DelayTimeData.crosslineColumn);
                    g.addPoint(inl, csl,
                            offset,
                            time,
                            1.0f);
                }
            }

            System.out.println (keys[3] + count);
            if (useAll)
            {
                g.interpolate(7.0, true);
                g.smooth(5);
            }
            else
            {
                g.interpolate(2.0, true);
                g.smooth(smoothing);
            }

            float[][] dt = g.getData();
            for (int i = 0; i < g.numInline(); i++)
            {
                for (int j = 0; j < g.numCrossline(); j++)
                {

                    dt[i][j] = dt[i][j] > 0 ? 1000.0f / dt[i][j] : 0f;
                }
            }

            if (scaleVelocity)
                g.filter(filterWidth);

            if (clipEnabled)
                g.clip((float) clipMin, (float) clipMax, PolygonUsage.NotUsed, null);

            DelayTimeData.primaryGrids.setGrid(g, groupId);
            DelayTimeData.secondaryGrids.setGrid(g, groupId);
            DelayTimeData.primaryGrids.refresh();
            DelayTimeData.secondaryGrids.refresh();
            DelayTimeData.primaryGrids.recompute();
            DelayTimeData.secondaryGrids.recompute();

            context.getProject().update();
            DelayTimeData.primaryGrids.modified = true;
            DelayTimeData.secondaryGrids.modified = true;

            History history = context.getProject().getHistory();
            history.addWithTime(keys[5] + Integer.toString(groupId));
            history.save();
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
        String[] decoded = new String[7];
        int count = 0;
        String[] parts = { "", "" };
        char[] firstLengths = { '\u000b', '=' };
        int[] seeds = { 63, 92 };
        int[] masks = { 24, 12, 29, 29, 96, 85, 42 };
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
