package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class GeometryCenterSearch extends EnsembleWorker_Base implements IParameterWidgetListener
{
	protected Ensemble ensemble = null;
	protected int shotXIndex;		// Dict entry indices
	protected int shotYIndex;
	protected int receiverXIndex;
	protected int receiverYIndex;
	protected double startX; // Shot X, Y of the first trace; 
	protected double startY;
	protected double centerX;	// X, Y center of the survey, which we are trying to find.
	protected double centerY;
	protected double bestValue; 
	protected double initialValue;
	protected double falloffRadius = 100.0;
	protected double gridStep = 1000;
	protected String attributeName;
	protected float angleLimit;
	protected double minOffset;
	protected double maxOffset;	
	private static final String[] strings;

	// Decodes the string table used by this class.
	static
	{
		String[] decoded = new String[29];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = ' ';
		int position = -1;
		decodeChunks: while (true)
		{
			int key = 70;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									break;
								}
								strings = decoded;
								break decodeChunks;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue decodeChunks;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0005';
								position = -1;
								break;
						}
						key = 34;
						position++;
						chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 114;
							break;
						case 1:
							mask = 101;
							break;
						case 2:
							mask = 94;
							break;
						case 3:
							mask = 88;
							break;
						case 4:
							mask = 14;
							break;
						case 5:
							mask = 124;
							break;
						default:
							mask = 10;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	public GeometryCenterSearch()
	{	
		attributeName = strings[20];
		angleLimit = 30;
		minOffset = 0;
		maxOffset = 3000;
		try
		{
			m_uniqueName = strings[10];
			m_uniqueDescription = strings[21];
			m_uniqueIcon = strings[26];
			m_initialized = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID()
	{
		return strings[0];
	}
	
	/// This operator has no UI.
	public void handleParameterWidgetChanged(Object widget) {}

	/// This operator has no UI.
	@Override
	public void getParametersFromWidget() {}

	@Override
	public boolean hasEditorWidget()
	{
		return false;
	}
	
	/// This operator has no UI.
	@Override
	public JComponent editorWidget() throws Exception 
	{
		try
		{
			throw (new Exception(strings[13]));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw(e);
		}
	}

	public boolean run(Ensemble ens)
	{
		try
		{
			work(ens);
			return m_success;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	protected void work(Ensemble outputEnsemble) throws Exception
	{
		try
		{
			m_success = false;
			outputEnsemble.centerFound = false;
			ensemble = outputEnsemble;

			if (ensemble.traceCount() < 1)
			{
				m_success = false;
				m_errorMessage = strings[5];
				return;
			}
			
			// This modifies the header values:
			boolean mutesComputed = Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			if (!mutesComputed)
			{
				m_success = false;
				m_errorMessage = strings[7];
				return;
			}
			float maximum = 200;
			Tools_Ensemble.computeEnergy(ensemble, strings[18], maximum);
			
			int shotEntry = Tools_Ensemble.isShotEnsemble(ensemble);
			int receiverEntry = Tools_Ensemble.isReceiverEnsemble(ensemble);
			
			if (receiverEntry >= 0)
			{
				shotXIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[8]);
				shotYIndex = ensemble.dictionary().getEntryIndex(strings[22], strings[17]);
				
				receiverXIndex = ensemble.dictionary().getEntryIndex(strings[14], strings[1]);
				receiverYIndex = ensemble.dictionary().getEntryIndex(strings[12], strings[23]);
			}
			else if (shotEntry >= 0)
			{
				receiverXIndex = ensemble.dictionary().getEntryIndex(strings[22], strings[1]);
				receiverYIndex = ensemble.dictionary().getEntryIndex(strings[22], strings[23]);
				
				shotXIndex = ensemble.dictionary().getEntryIndex(strings[12], strings[1]);
				shotYIndex = ensemble.dictionary().getEntryIndex(strings[12], strings[23]);
			}
			else
			{
				m_success = false;
				m_errorMessage = strings[11];
				return;
			}
			
			startX = ensemble.trace(0).header().getDouble(shotXIndex);
			startY = ensemble.trace(0).header().getDouble(shotYIndex);
		
			centerX = startX;
			centerY = startY;
			
			initialValue = computeStack(ensemble, startX, startY);
			bestValue = initialValue;
			
			System.out.println(strings[16] + Double.toString(bestValue));
			
			RefractionContext context = RefractionContext.current();

			double searchRadius = 5000;
			if (context.units_feet())
			{
				searchRadius = 6000;
				falloffRadius = 200;
				gridStep = 400;
			}
			else
			{
				searchRadius = 2000;
				falloffRadius = 10.0;
				gridStep = 100;
			}
			
			int gridSize = (int) (0.5 + searchRadius/gridStep);
			double bestXCoord = centerX;
			double bestYCoord = centerY;
			for (int i=0; i<6; i++)
			{
				for (int x = -gridSize; x<=gridSize; x++)
				{
					for (int y=-gridSize; y<=gridSize; y++)
					{
						double cx = centerX + (double)x*gridStep;
						double cy = centerY + (double)y*gridStep;
						
						double newVal = computeStack(ensemble, cx, cy);
						if (newVal > bestValue)
						{
							bestValue = newVal;
							bestXCoord = cx;
							bestYCoord = cy;
						}
					}
				}
				
				System.out.println(String.format(strings[3], i, (float)gridStep, (float)bestValue));
				
				// Next iteration.
				centerX = bestXCoord;
				centerY = bestYCoord;
				gridStep *= 0.6;
			}
			
			// Get the distance to move the survey.
			double dx = centerX - startX;
			double dy = centerY - startY;
			double distance = Math.sqrt(dx*dx + dy*dy + 1e-6);
			double angleRads = Math.atan2(dy, dx);
			
			System.err.println(String.format(strings[2], (float)distance));
			for (int i=0; i<ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				trace.header().putDouble(shotXIndex, startX);
				trace.header().putDouble(shotYIndex, startY);
			}
			
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			
			ensemble.centerFound = true;
			ensemble.centerAngle = angleRads;
			ensemble.centerDistance = distance;
			ensemble.centerX = centerX;
			ensemble.centerY = centerY;
			m_success = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			m_success = false;
			m_errorMessage = e.getMessage();
		}
	}
	
	protected double computeStack(Ensemble ens, double x, double y)
	{
		try
		{
			// Move the ensemble to the test X,Y:			
			for (int i=0; i<ens.traceCount(); i++)
			{
				EnsembleTrace trace = ens.trace(i);
				trace.header().putDouble(shotXIndex, x);
				trace.header().putDouble(shotYIndex, y);
			}

			// Compute the offset and azimuth:
			Tools_Ensemble.computeAzimuthAndOffset(ens);
			RefractionContext context = RefractionContext.current();
			context.getWriter().store(ens, attributeName, false);
			

			// Sum all the traces ensemble:
			double traceSum = 0;
			int outIndex = ens.dictionary().addEntry(strings[6], strings[25], DataType.Double);
			ens.dictionary().getEntryIndex(strings[27], attributeName);
			ens.dictionary().getEntryIndex(strings[27], strings[28]);
			int firstSkipIndex = ens.dictionary().getEntryIndex(strings[12], strings[15]);
			int secondSkipIndex = ens.dictionary().getEntryIndex(strings[22], strings[19]);

			int mutedIndex = -9999;
			if (ens.dictionary().containsEntry(strings[27], strings[19]))
				mutedIndex = ens.dictionary().getEntryIndex(strings[27], strings[19]);
			
			for (int i=0; i<ens.traceCount(); i++)
			{
				EnsembleTrace trace = ens.trace(i);
				
				// Skipped traces are not summed.
				if (trace.dead || trace.killed || trace.muted)
					continue;
				if (trace.header().getBool(firstSkipIndex))
					continue;
				if (trace.header().getBool(secondSkipIndex))
					continue;
				
				double radius = x - trace.header().getDouble(receiverXIndex);
				double tmpY = y - trace.header().getDouble(receiverYIndex);
				double offset = Math.sqrt(0.0001 + radius*radius + tmpY*tmpY );
				double wt = falloffRadius / (falloffRadius + offset);
				double val = trace.header().getDouble(outIndex);
				traceSum += val * wt;
			}
			
			return traceSum;
			
		}
		catch(Exception e		)
		{
			ExceptionMonitor.add(e);
		}
		return 0.0;
	}
	
	public int outputCount()
	{
		return 1;
	}
	
	public boolean outputValid(int index) throws Exception	
	{ 
		try
		{
			switch(index)
			{
				case 0:
					return (ensemble != null);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return false;
	}
	
	public String outputName(int index) throws Exception
	{
		try
		{
			switch(index)
			{
				case 0:
					return strings[24];
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return strings[9];
	}

	@Override
	public Ensemble output(int i) throws Exception
	{
		try
		{
			switch(i)
			{
				case 0:
					return ensemble;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return null;
	}

	public void reloadEditorWidgetFromParams() {}
}
