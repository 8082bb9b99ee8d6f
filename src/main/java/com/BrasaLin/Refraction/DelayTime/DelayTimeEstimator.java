package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.HeaderIndexes;
import com.BrasaLin.Refraction.RefractionSession;

//************************************************************************************************************************
//************************************************************************************************************************
//************************************************************************************************************************
public class DelayTimeEstimator
{
	//============================================================================================================
	// Singleton
	//============================================================================================================
	protected static DelayTimeEstimator instance = null;
	protected DelayTimeEstimator()
	{
	}
	
	//============================================================================================================
	// Private data
	//============================================================================================================
	protected double[] weightedSums					= new double[10];
	protected double[] weightSums					= new double[10];
	protected float scale								= 50.0f;
	protected HeaderIndexes headerKeys					= new HeaderIndexes();
	
	//============================================================================================================
	// Get Singleton
	//============================================================================================================
	public static DelayTimeEstimator getInstance()
	{
		try
		{
			if(instance == null)
				instance = new DelayTimeEstimator();
			return instance;
		}
    	catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	//============================================================================================================
	// Update receiver delays
	//============================================================================================================	
	protected void updateReceiverDelays(boolean apply, Ensemble ensemble)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			DelayTimeCalculator calc = session.getDelayTimeCalculator();
			double sumDX; // Sum of location errors in X
			double sumDY; // Sum of location errors in Y
			double sumWeights;  // number of usable traces
			double rms;
			double offset;
			double angle;
			boolean doneCorrecting	= false;
			int it;
			/** step 1: reset the predicted coordinates of the station */	
			Ensemble.PredictedCoordinates coord = ensemble.predictedCoordinates();
			coord.valid 		= false;
			coord.stationIndex = Tools_Ensemble.isReceiverEnsemble(ensemble);	
			for (it=0;!doneCorrecting && it<6;it++)
			{
				/** Step 2: get weighted averages of the delay times. */
				if (it==0 || session.recalculateEachIteration)
					calc.delaySolver().solve(ensemble);
				computeWeightedDelays(ensemble,false,true);
				
				/** Step 3: estimate geometry errors. */
				computeGeometryErrors(ensemble,it==0);
		
				/** Step 4: compute the average geometry error of the ensemble. */
				sumDX =sumDY =0.0;
				sumWeights = 1.0e-20;
				for (int tr=0;tr<ensemble.traceCount();tr++)
				{
					EnsembleTrace trace = ensemble.trace(tr);
					EnsembleTrace.GeometryError error = trace.geometryErrorData();
					if (trace.traceOkay() && error.layer>=1)
					{
						sumWeights++;
						sumDX += error.receiverShiftX;
						sumDY += error.receiverShiftY;
					}
				}
				coord.valid =sumWeights > 0.5;
		
				/** Step 5: Adjust all stations by the average geometry error. */
				sumDX /= sumWeights;
				sumDY /= sumWeights;
				rms = Math.sqrt(sumDX*sumDX+sumDY*sumDY);
				doneCorrecting = !(rms > 0.5);
				for (int tr=0;tr<ensemble.traceCount();tr++)
				{
					EnsembleTrace.GeometryError error = ensemble.trace(tr).geometryErrorData();
					error.receiverX += sumDX;
					error.receiverY += sumDY;
				}
			}
			EnsembleTrace.GeometryError error = ensemble.trace(0).geometryErrorData();
			coord.x = ensemble.trace(0).header().getDouble(headerKeys.receiverXKey);
			coord.y = ensemble.trace(0).header().getDouble(headerKeys.receiverYKey);
			coord.shiftX = error.receiverX - coord.x;
			coord.shiftY = error.receiverY - coord.y;
			if (!apply || !coord.valid)
				return;
			Table_Abstract table = session.receiverTable();
			offset = Math.sqrt(coord.shiftX*coord.shiftX+coord.shiftY*coord.shiftY+0.01);
			angle  = Math.atan2(coord.shiftY, coord.shiftX);
			try
			{
				// Store the corrected header values
				session.headerStore().setDefault(names[1], names[7], 0.0);					
				session.headerStore().setDefault(names[10], names[8], 0.0);					
				session.headerStore().setValue(names[10], names[11], coord.stationIndex, offset);
				session.headerStore().setValue(names[10], names[5], coord.stationIndex, angle);
				
				// Add offset header column if needed
				if(!table.column_exists(names[11]))
					table.column_append(names[11], DataType.Double);
				
				// Add angle header column if needed
				if(!table.column_exists(names[5]))
					table.column_append(names[5], DataType.Double);
			}
			catch(Exception e)
    		{
    			throw e;
    		}
			
			// Lookup column pointers
			int offsetColumn = table.column_indexOfColumn(names[11]);
			int angleColumn = table.column_indexOfColumn(names[5]);
			
			// Get table row pointer
			int receiverIndex = session.receiverIndexMap().get(coord.stationIndex);
			
			// Add value
			table.putDouble(receiverIndex, angleColumn, angle);//static angle correction
			table.putDouble(receiverIndex, offsetColumn, offset);//update offset
		}
    	catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}	

	//============================================================================================================
	// Update shot delays
	//============================================================================================================	
	protected void updateShotDelays(boolean apply, Ensemble ensemble)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			DelayTimeCalculator calc = session.getDelayTimeCalculator();
			double sumDX; // Sum of location errors in X
			double sumDY; // Sum of location errors in Y
			double sumWeights;  // number of usable traces
			double rms;
			double offset;
			double angle;
			boolean doneCorrecting	= false;
			int it;
			/** step 1: reset the predicted coordinates of the station */	
			Ensemble.PredictedCoordinates coord = ensemble.predictedCoordinates();
			coord.valid 		= false;
			coord.stationIndex = Tools_Ensemble.isShotEnsemble(ensemble);
			
			for (it=0;!doneCorrecting && it<6;it++)
			{
				/** Step 2: get weighted averages of the delay times. */
				if (it==0 || session.recalculateEachIteration)
					calc.delaySolver().solve(ensemble);
				computeWeightedDelays(ensemble,true,false);
				
				/** Step 3: estimate geometry errors. */
				computeGeometryErrors(ensemble,it==0);
		
				/** Step 4: compute the average geometry error of the ensemble. */
				sumDX =sumDY =0.0;
				sumWeights = 1.0e-20;
				for (int tr=0;tr<ensemble.traceCount();tr++)
				{
					EnsembleTrace trace = ensemble.trace(tr);
					EnsembleTrace.GeometryError error = trace.geometryErrorData();
					if (trace.traceOkay() && error.layer>=1)
					{
						sumWeights++;
						sumDX += error.sourceShiftX;
						sumDY += error.sourceShiftY;
					}
				}
				coord.valid =sumWeights > 0.5;
		
				/** Step 5: Adjust all stations by the average geometry error. */
				sumDX /= sumWeights;
				sumDY /= sumWeights;
				rms = Math.sqrt(sumDX*sumDX+sumDY*sumDY);
				doneCorrecting = !(rms > 0.5);
				for (int tr=0;tr<ensemble.traceCount();tr++)
				{
					EnsembleTrace.GeometryError error = ensemble.trace(tr).geometryErrorData();
					error.sourceX += sumDX;
					error.sourceY += sumDY;
				}
			}
			EnsembleTrace.GeometryError error = ensemble.trace(0).geometryErrorData();
			coord.x = ensemble.trace(0).header().getDouble(headerKeys.sourceXKey);
			coord.y = ensemble.trace(0).header().getDouble(headerKeys.sourceYKey);
			coord.shiftX = error.sourceX - coord.x;
			coord.shiftY = error.sourceY - coord.y;
			if (!apply || !coord.valid)
				return;
			Table_Abstract table = session.shotTable();
			offset = Math.sqrt(coord.shiftX*coord.shiftX+coord.shiftY*coord.shiftY+0.01);
			angle  = Math.atan2(coord.shiftY, coord.shiftX);
			try
			{
				// Store the corrected header values
				session.headerStore().setDefault(names[2], names[11], 0.0);					
				session.headerStore().setDefault(names[3], names[5], 0.0);					
				session.headerStore().setValue(names[3], names[11], coord.stationIndex, offset);
				session.headerStore().setValue(names[3], names[5], coord.stationIndex, angle);
				
				// Add offset header column if needed
				if(!table.column_exists(names[11]))
					table.column_append(names[11], DataType.Double);
				
				// Add angle header column if needed
				if(!table.column_exists(names[5]))
					table.column_append(names[5], DataType.Double);
			}
			catch(Exception e)
    		{
    			throw e;
    		}
			
			// Lookup column pointers
			int offsetColumn = table.column_indexOfColumn(names[11]);
			int angleColumn = table.column_indexOfColumn(names[5]);
			
			// Get table row pointer
			int shotIndex = session.shotIndexMap().get(coord.stationIndex);
			
			// Add value
			table.putDouble(shotIndex, angleColumn, angle);//static angle correction
			table.putDouble(shotIndex, offsetColumn, offset);//update offset
		}
    	catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}	

	//============================================================================================================
	// Compute delay times for ensemble
	//============================================================================================================
	public void computeDelayTimes(boolean apply, Ensemble ensemble, String typeString)
	{
		try
		{
			long runtime = System.currentTimeMillis();
			
			//Station delays into the headers before they are read
			RefractionSession.getInstance().getDelayTimeCalculator().delaySolver().solve(ensemble);
			//Set header indexes in ensemble
			headerKeys.setIndexes(ensemble);
			
			//Stop here if the dictionary lacks the requested entry
			if(!ensemble.dictionary().containsEntry(names[4], typeString))
				return;
				
			headerKeys.pickTimeKey = ensemble.dictionary().getEntryIndex(names[6], typeString);
			
			for (int tr=0;tr<ensemble.traceCount();tr++)
			{
				EnsembleTrace trace = ensemble.trace(tr);
				Column_Abstract header = trace.header();
				EnsembleTrace.GeometryError error = trace.geometryErrorData();
				error.clear();
				error.sourceX = header.getDouble(headerKeys.sourceXKey);
				error.sourceY = header.getDouble(headerKeys.sourceYKey);
				error.receiverX = header.getDouble(headerKeys.receiverXKey);
				error.receiverY = header.getDouble(headerKeys.receiverYKey);
				error.pickTime = header.getFloat(headerKeys.pickTimeKey);
				for(int i = 0; i < 10; i++)
				{
					if(headerKeys.receiverDelayKeys[i] >= 0)
						error.receiverDelays[i] = header.getFloat(headerKeys.receiverDelayKeys[i]);
					else
						error.receiverDelays[i] = 0;
				}
				for(int i = 0; i < 10; i++)
				{
					if(headerKeys.sourceDelayKeys[i] >= 0)
						error.sourceDelays[i] = header.getFloat(headerKeys.sourceDelayKeys[i]);
					else
						error.sourceDelays[i] = 0;
				}
				error.prepOffAz();
				error.layer = RefractionSession.getInstance().getDelayTimeCalculator().getModel().getDelay(0.5 * (error.sourceX + error.receiverX), 0.5 * (error.sourceY + error.receiverY), error.offset);
			}
			
			//Shot ensemble
			int index = Tools_Ensemble.isShotEnsemble(ensemble);		
			if (index >= 1)
			{
				//handle shot ensemble
				updateShotDelays(apply, ensemble);
			}
			//Receiver Scatter
			index = Tools_Ensemble.isReceiverEnsemble(ensemble);
			if (index >= 1)
			{	
				//handle receiver scatter
				updateReceiverDelays(apply, ensemble);
			}
			runtime = System.currentTimeMillis() - runtime;
		}
    	catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	//============================================================================================================
	// Estimate geometry errors
	//============================================================================================================
	protected int computeGeometryErrors(Ensemble ensemble, boolean first)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			DelayTimeCalculator calc = session.getDelayTimeCalculator();
			int n=0;
			float dist, recvElev, sourElev, velocity, time, obsTime, offset;
			float delayS, delayR, resid, azim;
			double scaledS, scaledR, dx, dy, xS, yS, xR, yR;
		
			//record must exist
			if (ensemble == null)
				return n; 
			//rec number must be at least 1
			if (calc.delaySolver().recordCount() <1)
				return n; 
		
			//worry about delay time mode
			DelayModeChoice.getInstance().applyMode(ensemble);
			
			//look up the first header correction
			int firstCorrectionIndex = ensemble.dictionary().getEntryIndex(names[3], names[12]);
			//set shot scheme
			DelaySchemeChoice.getInstance().applyScheme(ensemble);
			//look up the second header correction
			int secondCorrectionIndex = ensemble.dictionary().getEntryIndex(names[6], names[9]);
			//prep delay time indices
			ensemble.prepDelayTimeAnalysisIndices();
		
			for (int tr = 0; tr < ensemble.traceCount(); tr++)
			{
				EnsembleTrace trace = ensemble.trace(tr);
				Column_Abstract header = trace.header();
				EnsembleTrace.GeometryError error = trace.geometryErrorData();
				error.clear();
				if(first)
				{
					error.initialSourceShiftX = 0.0;
					error.initialSourceShiftY = 0.0;	
					error.initialReceiverShiftX = 0.0;
					error.initialReceiverShiftY = 0.0;
				}
				int layer = error.layer;
				offset = error.pickTime;
				//make sure the trace should be used
				if(layer < 1 || !(offset > .1f))
					continue;
				//else estimate distance between source and receiver
				else
				{
					xS=error.sourceX;
					yS=error.sourceY;
					xR=error.receiverX;
					yR=error.receiverY;
					dx =xR-xS;
					dy =yR-yS;
					dist=(float)Math.sqrt(dx*dx+dy*dy + 1.0e-40);
		
					//surface velocity
					recvElev = header.getFloat( ensemble.receiverVelocityIndexes[layer] );
					sourElev = header.getFloat( ensemble.sourceVelocityIndexes[layer] );
					velocity = .5f * (recvElev + sourElev);
		
					//compute the model predicted time
					time = ((1000 * dist) / velocity); // time from source to receiver
		
					//stored delay times
					delayS = error.sourceDelays[layer];
					delayR = error.receiverDelays[layer];
					
					float firstCorrection, secondCorrection, obsT;
					//get header correction terms
					firstCorrection  = ensemble.trace(tr).header().getFloat(firstCorrectionIndex);
					secondCorrection  = ensemble.trace(tr).header().getFloat(secondCorrectionIndex);
		
					//final corrected time
					obsT = offset + firstCorrection + secondCorrection;
					obsTime = obsT;
					resid = obsTime - (time + delayS + delayR);
		
					//compute the line normal
					azim = header.getFloat(headerKeys.azimuthKey);
		
					//compute the source offset (normal to line)
					scaledS = 0.001 * resid * sourElev;
					error.sourceShiftX = 0.0 - scaledS * Math.cos(azim);
					error.sourceShiftY = 0.0 - scaledS * Math.sin(azim);
		
					//compute the receiver offset (normal to line)
					scaledR = 0.001 * resid * recvElev;
					error.receiverShiftX = scaledR * Math.cos(azim);
					error.receiverShiftY = scaledR * Math.sin(azim);
					if(first)
					{
						error.initialSourceShiftX = error.sourceShiftX;
						error.initialSourceShiftY = error.sourceShiftY;
						error.initialReceiverShiftX = error.receiverShiftX;
						error.initialReceiverShiftY = error.receiverShiftY;
					}
					n++;
				}
			}
			return n;
		}
    	catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return 0;
	}
	
	//============================================================================================================
	// Get weighted averages of the delay times
	//============================================================================================================
	protected int computeWeightedDelays(Ensemble ensemble, boolean isShotEnsemble, boolean isReceiverEnsemble)
	{
		try
		{
			float dist, recvElev, sourElev, velocity, time, obsTime, offsetCorr;
			float delayS, delayR, resid, a;
			double xS, yS, xR, yR, dx, dy, weight;
		
			//force option if explicitly given
			if (isShotEnsemble)
				isReceiverEnsemble = false;
		
			RefractionSession session = RefractionSession.getInstance();
			DelayTimeCalculator calc = session.getDelayTimeCalculator();
		
			//record must exist
			if (ensemble == null)
				return 0; 
			//rec number must be at least 1
			if (calc.delaySolver().recordCount() < 1)
				return 0;
		
			//zero summing vectors
			for (int i = 0; i < weightedSums.length; i++)
			{
				weightedSums[i] = 0.0;
				weightSums[i] = 1.0e-40;
			}
			
			//worry about delay time mode
			DelayModeChoice.getInstance().applyMode(ensemble);
			//look up the first header correction
			int firstCorrectionIndex = ensemble.dictionary().getEntryIndex(names[3], names[0]);
			//set shot scheme
			DelaySchemeChoice.getInstance().applyScheme(ensemble);
			//look up the second header correction
			int secondCorrectionIndex = ensemble.dictionary().getEntryIndex(names[6], names[13]);
			//prep delay time indices
			ensemble.prepDelayTimeAnalysisIndices();
		
			int tr;
		
			//compute weighted average for receiver-source combinations
			for (tr=0;tr<ensemble.traceCount();tr++)
			{
				EnsembleTrace.GeometryError error = ensemble.trace(tr).geometryErrorData();
				Column_Abstract header = ensemble.trace(tr).header();
				final int n = error.layer;
				offsetCorr = error.pickTime;
				//make sure the trace should be used
				if( n < 1 || !(offsetCorr > .1f))
				{
					continue;
				}
				//else estimate distance between source and receiver
				else
				{
					xS = error.sourceX;
					yS = error.sourceY;
					xR = error.receiverX;
					yR = error.receiverY;
					dx = xR - xS;
					dy = yR - yS;
					dist = (float)Math.sqrt(dx * dx + dy * dy + 1.0e-40);
		
					//surface velocity
					recvElev = header.getFloat( ensemble.receiverVelocityIndexes[n] );
					sourElev = header.getFloat( ensemble.sourceVelocityIndexes[n] );
					velocity = .5f * (recvElev + sourElev);
		
					//compute the model predicted time
					time = ((1000 * dist) / velocity); // time from source to receiver
		
					//stored delay times
					delayS = error.sourceDelays[n];
					delayR = error.receiverDelays[n];
					
					float firstCorrection, secondCorrection, obsT;
					secondCorrection  = ensemble.trace(tr).header().getFloat(secondCorrectionIndex);
					firstCorrection  = ensemble.trace(tr).header().getFloat(firstCorrectionIndex);
		
					//final corrected time
					obsT = offsetCorr + firstCorrection + secondCorrection;
					obsTime = obsT;
					resid = obsTime - (time + delayS + delayR); // residual after computed delay TIME corrections
		
					//compute the weight and sum for average
					a = Math.abs(resid)/this.scale;
					weight = 1.0 / (1. + a * a);
		
					float sentToDB = 0;
					if(isShotEnsemble)
					{
						sentToDB = obsTime - time - delayR;
					}
					else
						sentToDB = obsTime - time - delayS;
		
					sentToDB = Math.max(sentToDB, 0.0f);
					weightedSums[n] += sentToDB * weight;
					weightSums[n] += weight;
				}
			}
		
			//store the weighted averages in every trace
			for (tr = 0; tr < ensemble.traceCount(); tr++)
			{
				EnsembleTrace.GeometryError error = ensemble.trace(tr).geometryErrorData();
				if(isShotEnsemble)
				{
					for(int i = 0; i < weightedSums.length; i++)
					{
						error.sourceDelays[i] = (float)(weightedSums[i] / weightSums[i]);
						error.sourceDelays[i] = Math.max(error.sourceDelays[i], 0.0f);
					}
				}
				else
				{
					for(int i = 0; i < weightedSums.length; i++)
					{
						error.receiverDelays[i] = (float)(weightedSums[i] / weightSums[i]);
						error.receiverDelays[i] = Math.max(error.receiverDelays[i], 0.0f);
					}
				}
			}
			return 0;
		}
    	catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return 0;
	}
	
	private final static String names[];
	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String encoded = "";
		int limit = encoded.length();
		char chunkLength = '\u0010';
		int position = -1;
		outer:
		while (true)
		{
			int key = 60;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 86;
							break;
						case 1:
							mask = 63;
							break;
						case 2:
							mask = 54;
							break;
						case 3:
							mask = 125;
							break;
						case 4:
							mask = 18;
							break;
						case 5:
							mask = 34;
							break;
						default:
							mask = 84;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (pass)
				{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < limit)
						{
							chunkLength = encoded.charAt(position);
							break;
						}
						names = decoded;
						instance = null;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < limit)
						{
							chunkLength = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						limit = encoded.length();
						chunkLength = '\u0010';
						position = -1;
						break;
				}
				key = 114;
				position++;
				chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
				pass = 0;
			}
		}
	}
}
//************************************************************************************************************************
//************************************************************************************************************************
//************************************************************************************************************************
