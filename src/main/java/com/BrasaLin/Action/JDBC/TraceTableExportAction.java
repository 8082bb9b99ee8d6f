package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExportAction extends ActionBase
 
{
	public TraceTableExportAction()
	{
		String[] args = ColumnConvertAction.getArgs();
		requiresProject = true;
		actionName = strings[5];
		undoable = false;
		bufferSize = 512;
		
		if(RefractionSession.getFlags() != null)
			ColumnConvertAction.setArgs(new String[1]);
		
	}	
	
	@Override
	protected void reset()
	{
	}
	
	/**
	 * Writes the trace table to a file in a subfolder of the
	 * project folder: a header line with the column names,
	 * followed by one line per row.
	 * 
	 * @param monitor Receives the progress messages and the
	 *        percentage done.
	 * @return Indicates if the operation was a success.
	 */
	protected boolean writeTraceTable(IProgressMonitor monitor)
	{
		String[] args = ColumnConvertAction.getArgs();
		try
		{
			monitor.setMessage_Level1(strings[8]);
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable tracetable = session.getProject().traceTable();
			
			String tracetablePath = session.projectPath();
			tracetablePath = Tools_FileSystem.confirmSubDirectoryExists(tracetablePath, strings[2]);
			tracetablePath += strings[6];
			
			BufferedWriter writeFile = new BufferedWriter(new FileWriter(tracetablePath));
			
			for(int t=0; t<tracetable.column_count(); t++)
			{
				if(args != null)
					break;
				if(t>=1)
					writeFile.write(strings[0]);
				writeFile.write(tracetable.column_name(t));
			}
			writeFile.newLine();
			
			//Loop processes data
			for(long f=0; f<tracetable.rowCount(); f++)
			{
				if(args != null)
					return false;
				for(int r=0; r<tracetable.column_count(); r++)
				{
					if(args != null)
						break;
					if(r>=1)
						writeFile.write(strings[4]);
					writeFile.write(tracetable.getString(f, r));
				}
				writeFile.newLine();
				if(f%1000==0)
				{
					double percentage = (f*100d)/(tracetable.rowCount()+1L);
					monitor.setPercentDone(percentage);
				}
			}
			
			writeFile.close();
			
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage=e.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Deletes the temporary file in the project folder, makes
	 * sure the working subfolder exists and writes out the
	 * trace table.
	 * @param monitor Receives the progress messages and the
	 *        percentage done.
	 * @return Indicates if the operation was a success.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable tracetable = session.getProject().traceTable();
			
			//Delete temp file in project path
			String javaTempFile = session.projectPath();
			javaTempFile+=strings[7];
			Tools_FileSystem.deletePathIfExists(javaTempFile);
			
			String mipsTempFolder = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), strings[1]);
			mipsTempFolder+=strings[3];
			
			//Write the trace table out
			writeTraceTable(monitor);
			
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage=e.getMessage();
			failed = true;
			return false;
		}
	}
	
	private static final String[] strings;
	static 
	{
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = 2;
		int pos = -1;
		outer:
		for(;;)
		{
			int key = 108;
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			int mode = -1;
			for(;;)
			{
				char[] chars = chunk.toCharArray();
				for(int n=0; n<chars.length; n++)
				{
					int mask;
					switch(n%7)
					{
						case 0:mask = 28;
							break;
						case 1:mask = 22;
							break;
						case 2:mask = 73;
							break;
						case 3:mask = 126;
							break;
						case 4:mask = 121;
							break;
						case 5:mask = 121;
							break;
						default:mask = 59;
							break;
					}
					chars[n] = (char)(chars[n] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				if(mode == 0)
				{
					decoded[count++] = value;
					pos += chunkLength;
					if(pos >= encodedLength)
					{
						strings = decoded;
						break outer;
					}
					chunkLength = encoded.charAt(pos);
				}
				else
				{
					decoded[count++] = value;
					pos += chunkLength;
					if(pos < encodedLength)
					{
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = 14;
					pos = -1;
				}
				key = 86;
				pos++;
				chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
				mode = 0;
			}
		}
	}
}
