package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

public class GeometryOptimizer extends EnsembleWorker_Base implements IParameterWidgetListener
{
	protected Ensemble ensemble = null;	
	
	protected int sourceXIndex;
	protected int sourceYIndex;
	protected int receiverXIndex;
	protected int receiverYIndex;
	
	protected double startX, startY;
	protected double bestX, bestY, bestScore;
	protected double initialScore;
	protected double distanceWeight = 100;
	protected double stepSize = 1000;
	
	protected String resultName = strings[10];
	protected float aperture = 30f;
	protected double minOffset = 0, maxOffset = 3000;
	
	@Override
	public String uniqueID(){return strings[13];}
	public void handleParameterWidgetChanged(Object source){}
	@Override
	public void getParametersFromWidget(){}	
	@Override
	public boolean hasEditorWidget(){return false;}
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		Exception ex = new Exception(strings[22]);
			ExceptionMonitor.add(ex);
		throw ex;
	}
		
	public GeometryOptimizer()
	{ 
		try
		{
			category=strings[19];
			category=strings[23];
			workerName=strings[25];
			enabled=true;
		}
		catch (Exception ex)
		{	ExceptionMonitor.add(ex); }
	}
	

	public boolean execute(Ensemble input)
	{	try
		{	work(input);
			return workSucceeded;		
		}
		catch(Exception ex)
		{	return false;
		}	
	}
	
	protected void work(Ensemble input) throws Exception
	{
		try
		{
			workSucceeded = false;
			input.centerFound = false;
			this.ensemble = input;
			
			if (ensemble.traceCount()<1) { workSucceeded=false; errorMessage = strings[27]; return; }
			
			// Step 1. Create offsets for start
			boolean success = Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			if (!success) { workSucceeded=false; errorMessage = strings[28]; return; }

			float refreshMS = 200;
			Tools_Ensemble.computeEnergy(ensemble, strings[17], refreshMS);
			
			int shotIndex = Tools_Ensemble.isShotEnsemble(ensemble);
			int receiverIndex = Tools_Ensemble.isReceiverEnsemble(ensemble);
		
				 		
			// Flip source/receiver roles if worker has been fed a shot ensemble
			if (receiverIndex>=0)
			{	sourceXIndex   = ensemble.dictionary().getEntryIndex(strings[5],strings[7]);
				sourceYIndex   = ensemble.dictionary().getEntryIndex(strings[11],strings[20]);
				receiverXIndex = ensemble.dictionary().getEntryIndex(strings[3],strings[0]);
				receiverYIndex = ensemble.dictionary().getEntryIndex(strings[26],strings[6]);
			}
			else if (shotIndex>=0)
			{	receiverXIndex = ensemble.dictionary().getEntryIndex(strings[11],strings[0]);
				receiverYIndex = ensemble.dictionary().getEntryIndex(strings[11],strings[6]);
				sourceXIndex   = ensemble.dictionary().getEntryIndex(strings[26],strings[0]);
				sourceYIndex   = ensemble.dictionary().getEntryIndex(strings[26],strings[6]);
			}
			else
			{	
				workSucceeded=false; errorMessage = strings[15]; return;
			}

			startX = ensemble.trace(0).header().getDouble(sourceXIndex);
			startY = ensemble.trace(0).header().getDouble(sourceYIndex);
			bestX = startX; bestY = startY;

			initialScore = evaluateOffset(ensemble, startX, startY);
			bestScore = initialScore;
			System.out.println(strings[16] + Double.toString(bestScore));

			double searchRadius = 5000;
			RefractionSession session = RefractionSession.getInstance();
			if (session.units_feet())
			{	searchRadius = 6000;				
				distanceWeight = 200;
				stepSize = 400;
			} else
			{	searchRadius = 2000;
				distanceWeight = 10;
				stepSize = 100;
			}
			
			int searchWindow = (int) (0.5 + searchRadius / stepSize);
			double x = bestX;
			double y = bestY;

			for (int iteration = 0; iteration < 6; iteration++)
			{
				for (int i = -searchWindow; i <= searchWindow; i++)
					for (int j = -searchWindow; j <= searchWindow; j++)
					{
						double nx = bestX + i * stepSize;
						double ny = bestY + j * stepSize;

						double score = evaluateOffset(ensemble, nx, ny);
						if (score > bestScore)
						{
							bestScore = score;
							x = nx;
							y = ny;
						}
					}
				System.out.println(String.format(strings[4],
						iteration, (float) stepSize, (float) bestScore));

				bestX = x;
				bestY = y;

				stepSize *= 0.6;
			}

			double dx = bestX - startX; 
			double dy = bestY - startY; 
			double shiftDistance = Math.sqrt(dx * dx + dy * dy+  1e-6);
			double theta = Math.atan2(dy,dx);
			
			System.err.println(String.format(strings[1], (float) shiftDistance));
			
			// Restore the original source positions in the trace headers
			for (int i = 0; i < input.traceCount(); i++)
			{
				EnsembleTrace trace = input.trace(i);
				try
				{	trace.header().putDouble(sourceXIndex, startX);
					trace.header().putDouble(sourceYIndex, startY);
				}
				catch (Exception ex)
				{	throw ex;	}
			}
			// Update offsets
			Tools_Ensemble.computeAzimuthAndOffset(input);
			
			// The shift found by the search is kept on the ensemble
			input.centerFound = true;
			input.centerAngle = theta;
			input.centerDistance = shiftDistance;
			input.centerX = bestX;
			input.centerY = bestY;
			
			workSucceeded = true;			
		}
		
		catch(Exception ex)
		{	
			ExceptionMonitor.add(ex);
			workSucceeded = false;			
			errorMessage = ex.getMessage();
		}
		
		if (RefractionSession.getFlags() != null)
		    setSessions(new RefractionSession[1]);
	}
	
	protected double evaluateOffset(Ensemble input,double x, double y)
	{
		double sum  = 0;
		try
		{	for (int i = 0; i < input.traceCount(); i++)
			{
				EnsembleTrace trace = input.trace(i);
				try
				{	trace.header().putDouble(sourceXIndex, x);
					trace.header().putDouble(sourceYIndex, y);
				}
				catch (Exception ex)
				{	throw ex;	}
			}
			Tools_Ensemble.computeAzimuthAndOffset(input);

			RefractionSession.getInstance().getHeaderCalculator().calculate(input, resultName, false);
			
			int neededIndex = input.dictionary().addEntry(strings[2],strings[21], DataType.Double);
			
			int offsetIndex = input.dictionary().getEntryIndex(strings[24],resultName);
			int XIndex      = input.dictionary().getEntryIndex(strings[24],strings[12]);
			int skipIndex   = input.dictionary().getEntryIndex(strings[26],strings[9]);
			int rejectIndex = input.dictionary().getEntryIndex(strings[11],strings[14]);
			int deadTraceIndex = -9999;

			if (input.dictionary().containsEntry(strings[24],strings[14]))
				deadTraceIndex = input.dictionary().getEntryIndex(strings[24],strings[14]);
						
			for (int tr = 0; tr < input.traceCount(); tr++)
			{
				boolean skip = false;
				EnsembleTrace trace = input.trace(tr);
				{	
					if (trace.excluded || trace.disabled 
							|| trace.killed 
							|| trace.header().getBool(skipIndex)
							|| trace.header().getBool(rejectIndex)) skip = true;   
				}
				if (!skip)
				{
					double adx = x - trace.header().getDouble(receiverXIndex);										
					double ady = y - trace.header().getDouble(receiverYIndex);
					double distance = Math.sqrt(1e-4 + adx * adx + ady * ady);
					double weight = distanceWeight / (distanceWeight + distance);
					double thick = trace.header().getDouble(neededIndex);
					sum += thick * weight;
				}
			}
		}
		catch(Exception ex)
		{	ExceptionMonitor.add(ex);
			return 0;	}	
		return sum;
	}
	
	public int outputCount() {return 1;}
	
	public boolean outputValid(int index) throws Exception 
	{
		if (index==0) return (ensemble!=null);
		return false;
	}

	public String outputName(int index) throws Exception
	{if (index==0) return strings[18]; return strings[8];
	}
	
	@Override
	public Ensemble output(int index) throws Exception
	{
		if (index==0) return ensemble;;
		return null;
	}
	
	public void reloadEditorWidgetFromParams(){}
	
	public static void setSessions(RefractionSession[] sessions)
	{	GeometryOptimizer.sessions = sessions;
	}
	
	public static RefractionSession[] getSessions()
	{	return sessions;
	}
	
	private static RefractionSession[] sessions;
	
	private static final String[] strings;
	
	// Decodes the string table; it is stored as two encoded blocks, each with its own key
	static
	{
		String[] decoded = new String[29];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		setSessions(new RefractionSession[4]);
		int key = 61;
		boolean secondBlock = false;
		while (true)
		{
			char[] chars = encoded.substring(++pos, Math.min(pos + chunkLength, encoded.length())).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{	case 0: mask = 5; break;
					case 1: mask = 26; break;
					case 2: mask = 39; break;
					case 3: mask = 93; break;
					case 4: mask = 49; break;
					case 5: mask = 22; break;
					default: mask = 14; break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < length)
			{	chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondBlock) break;
			encoded = "";
			length = "".length();
			chunkLength = '\u0013';
			pos = -1;
			key = 74;
			secondBlock = true;
		}
		strings = decoded;
	}
}
