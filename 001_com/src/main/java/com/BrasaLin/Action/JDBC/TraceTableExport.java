/*
 * Writes every column and row of the project's trace table to a delimited text file under a
 * subdirectory of the project path. The run method deletes an older file in the project directory,
 * makes sure a subdirectory exists, and calls exportTable. That method writes a header of column
 * names and then one line per row, reading every cell through getString. The static block fills
 * the labels used for paths, separators and messages.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExport extends ActionBase 
{
	/**
	 * This allocates RefractionContext's shared flags only when ColumnRefresh already holds shared
	 * flags.
	 */
	public TraceTableExport()
    {
    	cancellable = true;
    	title = labels[5];
    	undoable = false;
    	bufferSize = 512;

        if (ColumnRefresh.getSharedFlags() != null)
        {
        	RefractionContext.setSharedFlags(new int[3]);
        }
    }

    @Override
    protected void reset()
    {
    }

	protected boolean exportTable(IProgressMonitor progress)
	{
		try
		{
            progress.setMessage_Level1(labels[6]);
            RefractionContext context = RefractionContext.getInstance();
			ITraceTable srcTable = context.getProject().traceTable();

			// get the output file path
			String outputDir = context.projectPath();

			// confirmSubDirectoryExists returns the directory path, and the file name in labels[7]
			// is appended to it directly.
			outputDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, labels[2]);
			String outputFilePath = outputDir + labels[7];
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilePath));

			// The separator is written only before columns after the first, so no line starts or
			// ends with one.
			for (int j = 0; j < srcTable.column_count(); ++j)
			{
				try
				{
					if (j >= 1) writer.write(labels[1]);
				}
				catch(Exception e)
				{
					throw e;
				}
				String colName = srcTable.column_name(j);
				writer.write(colName);
			}
			writer.newLine();
			double percent = 0;

			for (long i = 0; i < srcTable.rowCount(); ++i)
			{
				for (int j = 0; j < srcTable.column_count(); ++j)
				{
					try
					{
						if (j >= 1) writer.write(labels[4]);
					}
					catch (Exception e)
					{
						throw e;
					}
					String srcData = srcTable.getString(i, j);
					writer.write(srcData);
				}
				writer.newLine();
				
				// Progress is updated every 1000 rows. Dividing by rowCount + 1 keeps the divisor
				// nonzero; for i 1000 of 3999 rows it gives 25 percent.
				if ((i % 1000) == 0)
				{
					percent = 100.0 * i / (srcTable.rowCount() + 1);
					progress.setPercentDone(percent);
				}
			}
			writer.close();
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
	
    @Override
    public boolean run(IProgressMonitor progress)
    {
    	try
    	{
            RefractionContext context = RefractionContext.getInstance();
			context.getProject().traceTable();

			// get the output file path
			String outputDir = context.projectPath();
			
			String csvFilePath = outputDir + labels[3];
			Tools_FileSystem.deletePathIfExists(csvFilePath);

			outputDir = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), labels[0]);

			String outputFilePath = outputDir + labels[8];
			
	        // The result of exportTable is ignored, so run returns true even when the export
	        // fails; failure shows only through failed and errorMessage.
	        exportTable(progress);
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
    private static final String[] labels;

    /**
     * Builds the labels with the same two-pass scheme as ColumnRefresh. The first pass uses chunk
     * length 13 and mask 26, and the second uses length 10 and mask 120.
     */
    static 
    {
        String[] strings = new String[9];
        int stringIndex = 0;
        String encoded = "";
        int chunkLength = 13;
        int position = 0;
        int mask = 26;
        boolean lastPart = false;
        while (true)
        {
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int offset;
                // For example, position 2 takes offset 108, so the key is 26 ^ 108 = 118.
                switch (j % 7)
                {
                case 0:
                    offset = 25;
                    break;
                case 1:
                    offset = 52;
                    break;
                case 2:
                    offset = 108;
                    break;
                case 3:
                    offset = 63;
                    break;
                case 4:
                    offset = 123;
                    break;
                case 5:
                    offset = 16;
                    break;
                default:
                    offset = 9;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (mask ^ offset));
            }
            strings[stringIndex++] = new String(chars).intern();
            position += chunkLength;
            if (position < encoded.length())
            {
                // each following chunk is preceded by a character holding its length
                chunkLength = encoded.charAt(position);
                position++;
            }
            else if (lastPart)
            {
                break;
            }
            else
            {
                encoded = "";
                chunkLength = 10;
                position = 0;
                mask = 120;
                lastPart = true;
            }
        }
        labels = strings;
    }
}
