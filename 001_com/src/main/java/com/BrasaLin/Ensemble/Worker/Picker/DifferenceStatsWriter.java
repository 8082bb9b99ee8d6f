/*
 * Computes the minimum, maximum and mean absolute difference between two per-trace header values
 * across an ensemble and writes the three numbers to a text file. Traces are left out when any one
 * of three boolean header flags is set. The editor panel holds the output path and two text
 * fields, and saveParameters copies them into the worker parameters. The path can also be chosen
 * through a save dialog opened by the browse button. The input ensemble is passed through
 * unchanged as the only output. The worker is created with autoRun and cacheOutput switched off.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DifferenceStatsWriter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	GridLayoutWidget layout = null;

	Ensemble outputEnsemble;
	
	JLabel pathLabel;
	JTextField pathField;
	JButton browseButton;
	
	JButton secondButton;
	JLabel firstLabel;
	JLabel secondLabel;
	JTextField secondField;
	JTextField thirdField;
	/**
	 * These three keys are assigned from the string table inside the static block.
	 */
	static final String pathParamKey;
	static final String secondParamKey;
	static final String thirdParamKey;
	private static final String[] STRINGS;
	
	// Decodes the encoded string table, which is stored in two blocks.
	static
	{
		// Uses the same chunked XOR scheme as described above, with its own masks, salts and first
		// chunk lengths. Its table has room for 30 strings.
		String[] table = new String[30];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\f';
		int offset = -1;
		int salt = 57;
		boolean secondPart = false;
		while(true)
		{
			offset++;
			char[] chars = source.substring(offset, Math.min(offset + chunkLength, source.length())).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 92;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 41;
						break;
					case 4:
						mask = 88;
						break;
					case 5:
						mask = 50;
						break;
					default:
						mask = 25;
						break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
			}
			table[count++] = new String(chars).intern();
			offset += chunkLength;
			if(offset < sourceLength)
			{
				chunkLength = source.charAt(offset);
				continue;
			}
			if(secondPart)
			{
				STRINGS = table;
				thirdParamKey = table[3];
				secondParamKey = table[26];
				pathParamKey = table[13];
				break;
			}
			source = "";
			sourceLength = "".length();
			chunkLength = '\b';
			offset = -1;
			salt = 117;
			secondPart = true;
		}
	}
	
	public DifferenceStatsWriter()
	{
		autoRun = false;
		cacheOutput = false;
		workerName = STRINGS[27];
		workerGroup = STRINGS[11];
		workerDescription = STRINGS[14];
		String token = PickerState.token();
		configurable = true;

		if(token != null)
		{
			RefractionContext.prepare(new int[1]);
		}
	}
		

	@Override
	public String uniqueID() { return STRINGS[16]; }

	public void handleParameterWidgetChanged(Object source) {}

	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception 
	{
		// The panel is built once. Rows 0 to 2 hold the path with its browse button and the two
		// text fields, and row 3 holds the extra button.
		if(layout == null)
		{
			layout = new GridLayoutWidget(3);			
			pathLabel = layout.createLabel(STRINGS[15], 0, 0);
			pathField = layout.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
			browseButton = layout.createButton(STRINGS[2], this, 0, 2);
			
			firstLabel = layout.createLabel(STRINGS[22], 1, 0);
			secondField = layout.createTextField(STRINGS[19], 1, 1, 1.0, 1.0, 1, 1);
						
			secondLabel = layout.createLabel(STRINGS[6], 2, 0);
			thirdField = layout.createTextField(STRINGS[7], 2, 1, 1.0, 1.0, 1, 1);
			
			secondButton = layout.createButton(STRINGS[17], this, 3, 0);
			
			// The default path is the value of a system property followed by a fixed suffix. If
			// the property is absent, System.getProperty returns null, and the text then begins
			// with "null".
			String homeDir = System.getProperty(STRINGS[12]);
			String defaultPath = homeDir + STRINGS[21];
			pathField.setText(defaultPath);

			// Stores the default field values right away without broadcasting, so the parameters
			// are filled even if the user never edits the panel.
			saveParameters(false);
		}
		return layout;
	}	

	protected void saveParameters(boolean notify)
	{
		try 
		{
			parameters.string_put(pathParamKey, pathField.getText());
			parameters.string_put(secondParamKey, secondField.getText());
			parameters.string_put(thirdParamKey, thirdField.getText());

			if(notify)
			{
				broadcast(this, STRINGS[9]);
			}
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void getParametersFromWidget() 
	{
		try 
		{
			if(layout == null)
			{
				return;
			}
			
			saveParameters(false);
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void work(Ensemble ens) throws Exception 
	{
		String token = PickerState.token();
		// Assigned before the try block, so output 0 is still the input ensemble even if the
		// statistics step fails.
		outputEnsemble = ens;
		try
		{
			EnsembleHeaderDictionary dict = ens.dictionary();
			// Flags that exclude a trace from the metrics.
			int ignoreIndex = dict.getEntryIndex(STRINGS[8], STRINGS[5]);
			int deadIndex = ens.dictionary().getEntryIndex(STRINGS[28], STRINGS[4]);
			int fadeIndex = ens.dictionary().getEntryIndex(STRINGS[1], STRINGS[4]);
			
			// the two values we compare and the output file:
			String correctionA = parameters.string_get(STRINGS[29]);
			String correctionB = parameters.string_get(STRINGS[0]);
			String outputPath = parameters.string_get(STRINGS[20]);
			// Both value columns are looked up once, under the same group, using the two names
			// read from the parameters.
			int valueIndexA = ens.dictionary().getEntryIndex(STRINGS[23], correctionA);
			int valueIndexB = ens.dictionary().getEntryIndex(STRINGS[23], correctionB);
			
			// Sentinels chosen so that the first included difference replaces both minimum and
			// maximum.
			float minDiff = Float.MAX_VALUE;
			float maxDiff = -Float.MAX_VALUE;
			double avgDiff = 0;
			double count = 0;
			boolean stopped = false;
			boolean writeStats = false;
			
			for(int i = 0; i < ens.traceCount(); i++)
			{
				EnsembleTrace t = ens.trace(i);
				Column_Abstract h = t.header();
				
				boolean isIgnore = h.getBool(ignoreIndex);
				boolean isDead = h.getBool(deadIndex);
				boolean isFade = h.getBool(fadeIndex);
				
				if(token != null)
				{
					stopped = true;
					writeStats = isIgnore;
					break;
				}
				
				// A trace with any one of the three flags set adds nothing to the statistics.
				boolean ignore = isIgnore || isDead || isFade;
				
				if(ignore) continue;
				
				float timeA = h.getFloat(valueIndexA);
				float timeB = h.getFloat(valueIndexB);
				
				// Example: two included traces with values (3.0, 5.5) and (4.0, 3.0) give
				// differences 2.5 and 1.0, so min = 1.0, max = 2.5 and mean = 3.5 / 2 = 1.75.
				float diff = timeA - timeB;
				
				// Not interested in negative/positive
				diff = Math.abs(diff);
				
				if(diff < minDiff)
					minDiff = diff;
				
				if(diff > maxDiff)
					maxDiff = diff;
				
				avgDiff += diff;
				count++;
				
				
			}
			
			// On the normal path the file is written only when at least one trace was included,
			// which keeps the division below from dividing by zero.
			if(!stopped)
				writeStats = count > 0;
			
			if(writeStats)
			{
				avgDiff = avgDiff / count;
			
				// Passing false overwrites any existing file. A single formatted line carries min,
				// max and mean, in that order.
				FileWriter fw = new FileWriter(outputPath, false);
				PrintWriter pw = new PrintWriter(fw);
				pw.printf(STRINGS[25], minDiff, maxDiff, avgDiff);
				
				pw.close();
				fw.close();
			}
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			RESULT = false;
			ERROR = ex.getMessage();
			return;
		}
	}

	public int outputCount() { return 1; }

	/**
	 * Only index 0 can be valid, and only once work has stored an ensemble.
	 */
	public boolean outputValid(int idx) throws Exception 
	{
		try 
		{
			if (idx != 0)
				return false;

			return outputEnsemble != null;
		} 
		catch (Exception e) 
		{
			throw passThrough(e);
		}
	}

	public String outputName(int idx) throws Exception 
	{
		// Index 0 gets its own name; every other index gets a fallback name.
		try 
		{
			if (idx == 0)
			{
				return STRINGS[24];
			}
		} 
		catch (Exception e) 
		{
			throw passThrough(e);
		}
		return STRINGS[10];
	}

	@Override
	public Ensemble output(int idx) throws Exception 
	{
		try 
		{
			if (idx == 0)
			{
				return outputEnsemble;
			}
			return null;
		} 
		catch (Exception e) 
		{
			throw passThrough(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try 
		{
			// The chosen path replaces the field text, and the parameters are saved and broadcast.
			if (e.getSource() == browseButton)
			{
				String currentValue = Tools_Chooser.getSaveFileName(STRINGS[18]);
				pathField.setText(currentValue);
				saveParameters(true);
			}
			
			if(e.getSource() == secondButton)
			{
			}
		}
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		
	}

	public void handleGenericObjectListener(Object sender, Object tag) { }


	public void reloadEditorWidgetFromParams() {}

	// Hands the exception back unchanged so it can be rethrown.
	private static Exception passThrough(Exception e)
	{
		return e;
	}

}
