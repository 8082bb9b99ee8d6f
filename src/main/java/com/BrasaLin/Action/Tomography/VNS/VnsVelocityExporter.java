package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityField;

public class VnsVelocityExporter 
	extends ActionBase
{
	//
	// State variables
	//
	
	// Corner locations (for specified line)
	public double[] cornerX;
	public double[] cornerY;
	public int[] lineIndices;
	public int[] traceIndices;
	
	public double startTime;
	public double endTime;
	
	// Output sampling interval
	public double sampleInterval;
	
	// Output filename
	public String outputPath;
	
	// Output fields
	public boolean outputSlowness;
	public boolean outputVelocity;
	
	// Output grid mode
	public boolean useInlineGrid;
	public boolean useLineGrid;
	
	// Encoded string table, decoded once when the class is loaded
	private static final String[] STRINGS;
	
	static
	{
		String[] decoded = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\t';
		int position = -1;
		
		outer:
		while (true)
		{
			int key = 125;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int mode = -1;
			
			while (true)
			{
				char[] chars = chunk.toCharArray();
				
				for (int k = 0; k < chars.length; k++)
				{
					int mask;
					
					switch (k % 7)
					{
						case 0:
							mask = 14;
							break;
						case 1:
							mask = 100;
							break;
						case 2:
							mask = 54;
							break;
						case 3:
							mask = 18;
							break;
						case 4:
							mask = 105;
							break;
						case 5:
							mask = 102;
							break;
						default:
							mask = 29;
							break;
					}
					
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				
				String value = new String(chars).intern();
				
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength)
						{
							chunkLength = encoded.charAt(position);
							break;
						}
						STRINGS = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < encodedLength)
						{
							chunkLength = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\u000e';
						position = -1;
						break;
				}
				
				key = 7;
				position++;
				chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
				mode = 0;
			}
		}
	}
	
	
	//
	// Default constructor
	//
	public VnsVelocityExporter()
	{
		RefractionSession[] undoState = state();
		
		cornerX = new double[] { 0, 0, 0 };
		cornerY = new double[] { 0, 0, 0 };
		lineIndices = new int[] { 0, 0, 0 };
		traceIndices = new int[] { 0, 0, 0 };
		
		startTime = 0;
		endTime = 0;
		
		sampleInterval = 25;
		
		outputPath = "";
		outputSlowness = false;
		outputVelocity = false;
		
		useInlineGrid = false;
		useLineGrid = false;
		
		cancelable = true;
		actionName = STRINGS[12];
		hidden = false;

		bufferSize = 512;		

		// Store an empty state when a session is active
		if (RefractionSession.getFlags() != null)
		{
			undoState = new RefractionSession[4];
			
			setState(undoState);
		}
	}
	
	
	//
	// Reset the action to its default
	//
	@Override
	protected void reset()
	{
	}

	
	//
	// Execute this action - return true if execution was successful
	//
	@Override
	public boolean execute(IProgressMonitor progress)
	{
		RefractionSession[] undoState = state();
		
		try
		{
			if (useInlineGrid)
			{
				return exportInlineGrid(progress);
			}
			else
			if (useLineGrid)
			{
				return exportLineGrid(progress);
			}
			
			// Get VNS velocity field
			RefractionSession session = RefractionSession.getInstance();
			
			VelocityField field = session.velocityField();
			
			int ns = (int) (1.5 + (startTime - endTime) / sampleInterval);
			
			// Open output file
			Segy_Exporter segy = new Segy_Exporter();
			
			segy.setUnits(session.units_feet());
			
			segy.filePath = outputPath;
			segy.sampleInterval = (float) sampleInterval;;
			segy.sampleCount = ns;
			segy.traceStepCount = 1.0f;
			
			float[] data = new float[ns];

			// Add required fields
			segy.dictionary = new Segy_Dictionary();
			
			segy.dictionary.addEntry(STRINGS[6], STRINGS[9], DataType.Int, DataType.Int, 208/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[3], DataType.Int, DataType.Int, 212/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[5], DataType.Int, DataType.Int, 200/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[18], DataType.Int, DataType.Int, 204/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[11], DataType.Int, DataType.Int, 228/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[17], DataType.Short, DataType.Short, 116/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[2], DataType.Short, DataType.Short, 114/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			
			segy.prepareFile();
			
			// Get all gridded data
			float[][][] slowness = field.slowness();
			float[][][] velocity = field.velocities();
			
			float[][] offset = field.offsets();
			
			// Output data to a wrapper array
			float[] depth = field.depthAxis();
			float[] dataIn = new float[depth.length];
			
			// Now output inlines
			for (int i = 0; i < field.inlineCount(); i++)
			{
				progress.setPercentDone(100.0 * i / field.inlineCount());
		
				// Create the ensemble
				Ensemble ensemble = new Ensemble();
				
				int iInline = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[9], DataType.Int);
				int iCrossline = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[3], DataType.Int);
				int iWorldX = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[5], DataType.Int);
				int iWorldY = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[18], DataType.Int);
				int iOffset = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[11], DataType.Float);
				
				int iSampleInterval = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[17], DataType.Short);
				int iSampleCount = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[2], DataType.Short);
				
				if (undoState != null)
				{
					return false;
				}
				
				// Loop over crossline dimension
				for (int j = 0; j < field.crosslineCount(); j++)
				{
					// Create a new trace
					EnsembleTrace trace = ensemble.addTrace();
					
					field.selectTrace(i, j);
					
					// Offset at this grid position
					float d0 = offset[i][j];
					
					// Output data to a wrapper array
					for (int k = 0; (k < dataIn.length); k++)
					{
						dataIn[k] = d0 - depth[k];
					}
					
					Field2D geom = session.getGridGeometry();

					int inlineNo = geom.inlineAt(field.worldX, field.worldY);
					int crosslineNo = geom.crosslineAt(field.worldX, field.worldY);

					trace.header().putInt(iInline, inlineNo);
					trace.header().putInt(iCrossline, crosslineNo);
					trace.header().putDouble(iWorldX, field.worldX);
					trace.header().putDouble(iWorldY, field.worldY);
					trace.header().putDouble(iOffset, d0);
					
					trace.header().putInt(iSampleInterval, (int) sampleInterval);
					trace.header().putInt(iSampleCount, ns);

					// Write velocity profile
					if (outputVelocity)
					{
						float[] vel = velocity[i][j];					
						
						// Interpolate Z at output time values
						for (int k = 0; k < ns; k++)
						{
							float t = (float)(startTime - k * sampleInterval);
							
							try
							{
								data[k] = interpolate(dataIn, vel, t);
							}
							catch (Exception ex)
							{
								throw wrapException(ex);
							}
						}				
						
						FloatArrayWrapper output = trace.data();
						
						output.setSampleInterval((float) sampleInterval);
						
						// Insert data array into trace
						output.insertArray(data, ns);
					}
												
					// Write slowness profile
					if (outputSlowness)
					{
						float[] s = slowness[i][j];					
						
						// Interpolate Z at output time values
						for (int k = 0; k < ns; k++)
						{
							float t = (float)(startTime - k * sampleInterval);
							
							try
							{
								data[k] = 1000 / interpolate(dataIn, s, t);
							}
							catch (Exception ex)
							{
								throw wrapException(ex);
							}
						}				
						
						FloatArrayWrapper output = trace.data();
						
						output.setSampleInterval((float) sampleInterval);
						
						// Insert data array into trace
						output.insertArray(data, ns);
					}
				}
				
				// Export ensemble
				segy.appendEnsemble(ensemble, false);
			}
			
			return true;			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return false;
		}
	}

	
	public boolean exportInlineGrid(IProgressMonitor progress)
	{
		RefractionSession[] undoState = state();
		
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			
			Field2D geom = session.getGridGeometry();
			
			// Assume default grid geometry
			int bin = 1;
			int inc = 1;
			
			int inlineStart = geom.inlineMin();
			int crosslineStart = geom.crosslineMin();
			int crosslineCount = geom.numCrossline();
			
			// Get VNS velocity field
			VelocityField field = session.velocityField();
			
			int ns = (int) (1.5 + (startTime - endTime) / sampleInterval);
			
			// Open output file
			Segy_Exporter segy = new Segy_Exporter();
			
			segy.setUnits(session.units_feet());
			
			segy.filePath = outputPath;
			segy.sampleInterval = (float) sampleInterval;
			segy.sampleCount = ns;
			segy.traceStepCount = 1.0f;

			float[] data = new float[ns];
			
			// Add required fields
			segy.dictionary = new Segy_Dictionary();
			
			segy.dictionary.addEntry(STRINGS[8], STRINGS[10], DataType.Int, DataType.Int, 208/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[16], DataType.Int, DataType.Int, 212/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[15], DataType.Int, DataType.Int, 20/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[1], DataType.Int, DataType.Int, 200/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[14], DataType.Int, DataType.Int, 204/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[0], DataType.Int, DataType.Int, 228/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[7], DataType.Short, DataType.Short, 116/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[13], DataType.Short, DataType.Short, 114/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			
			segy.prepareFile();

			// Output data to a wrapper array
			float[] depth = field.depthAxis();
			float[] dataIn = new float[depth.length];

			// Loop through each inline
			for (int i = geom.inlineMin(); i <= geom.inlineMax(); i++)
			{
				progress.setPercentDone(100.0 * (i - geom.inlineMin()) / geom.numInline());

				// Create the ensemble
				Ensemble ensemble = new Ensemble();
				
				int iInline = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[9], DataType.Int);
				int iCrossline = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[3], DataType.Int);
				int iTrace = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[4], DataType.Int);
				
				int iWorldX = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[5], DataType.Int);
				int iWorldY = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[18], DataType.Int);
				int iOffset = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[11], DataType.Float);
				
				int iSampleInterval = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[17], DataType.Short);
				int iSampleCount = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[2], DataType.Short);
				
				if (undoState != null)
				{
					return (geom.crosslineMin() & 1) != 0;
				}
		
				// Loop through each crossline
				for (int j = geom.crosslineMin(); j <= geom.crosslineMax(); j++)
				{
					// Create a new trace
					EnsembleTrace trace = ensemble.addTrace();

					int traceNo = 1 + (i - inlineStart) / bin * crosslineCount + (j - crosslineStart)/inc;					
					
					// Get coordinates of this CDP
					double worldX = geom.getWorldX(i, j);
					double worldY = geom.getWorldY(i, j);
					
					// Compute the section at this position
					field.computeAt(worldX, worldY, true, true, true, true);

					// Get interpolated values 
					dataIn = field.interpolatedValues;
					
					trace.header().putDouble(iWorldX, field.worldX);
					trace.header().putDouble(iWorldY, field.worldY);
					
					trace.header().putInt(iInline, i);
					trace.header().putInt(iCrossline, j);
					trace.header().putInt(iTrace, traceNo);
					
					trace.header().putDouble(iOffset, dataIn[0]);
					
					trace.header().putInt(iSampleInterval, (int) sampleInterval);
					trace.header().putInt(iSampleCount, ns);

					// Write velocity profile
					if (outputVelocity)
					{
						float[] velocity = field.velocityProfile;
						
						// Interpolate Z at output time values
						for (int k = 0; k < ns; k++)
						{
							float t = (float)(startTime - k * sampleInterval);
							
							try
							{
								data[k] = interpolate(dataIn, velocity, t);
							}
							catch (Exception ex)
							{
								throw wrapException(ex);
							}
						}				
						
						FloatArrayWrapper output = trace.data();
						
						output.setSampleInterval((float) sampleInterval);
						
						// Insert data array into trace
						output.insertArray(data, ns);
					}
												
					// Write slowness profile
					if (outputSlowness)
					{
						float[] vel = field.slownessProfile;
						
						// Interpolate Z at output time values
						for (int k = 0; k < ns; k++)
						{
							float t = (float)(startTime - k * sampleInterval);
							
							try
							{
								data[k] = 1000 / interpolate(dataIn, vel, t);
							}
							catch (Exception ex)
							{
								throw wrapException(ex);
							}
						}				
						
						FloatArrayWrapper output = trace.data();
						
						output.setSampleInterval((float) sampleInterval);
						
						// Insert data array into trace
						output.insertArray(data, ns);
					}
				}
				
				// Export ensemble
				segy.appendEnsemble(ensemble, false);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return false;
		}
			
		return true;
	}

	
	public boolean exportLineGrid(IProgressMonitor progress)
	{
		RefractionSession[] undoState = state();
		
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			
			int distance = traceIndices[1] - traceIndices[0];
			
			if (distance <= 1)
			{
				return false;
			}
			
			double deltaX = (cornerX[1] - cornerX[0]) / distance;
			double deltaY = (cornerY[1] - cornerY[0]) / distance;
			
			int lineDistance = lineIndices[2] - lineIndices[0];
			
			if (lineDistance <= 1)
			{
				return false;
			}
			
			double dX = (cornerX[2] - cornerX[0]) / lineDistance;
			double dY = (cornerY[2] - cornerY[0]) / lineDistance;
			
			// Get VNS velocity field
			VelocityField field = session.velocityField();
			
			int ns = (int) (1.5 + (startTime - endTime) / sampleInterval);
			
			// Open output file
			Segy_Exporter segy = new Segy_Exporter();
			
			segy.setUnits(session.units_feet());
			
			segy.filePath = outputPath;
			segy.sampleInterval = (float) sampleInterval;
			segy.sampleCount = ns;
			segy.traceStepCount = 1.0f;
			
			float[] data = new float[ns];

			// Add required fields
			segy.dictionary = new Segy_Dictionary();
			
			segy.dictionary.addEntry(STRINGS[6], STRINGS[9], DataType.Int, DataType.Int, 208/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[3], DataType.Int, DataType.Int, 212/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[4], DataType.Int, DataType.Int, 20/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[5], DataType.Int, DataType.Int, 200/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[18], DataType.Int, DataType.Int, 204/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[11], DataType.Int, DataType.Int, 228/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[17], DataType.Short, DataType.Short, 116/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			segy.dictionary.addEntry(STRINGS[6], STRINGS[2], DataType.Short, DataType.Short, 114/*hdrLoc*/, Segy_Dictionary.Modification.None, 1);
			
			segy.prepareFile();

			// Output data to a wrapper array
			float[] depth = field.depthAxis();
			float[] dataIn = new float[depth.length];

			// Loop through each line
			for (int i = lineIndices[0]; i <= lineIndices[2]; i++)
			{
				double baseX = cornerX[0] + (i - lineIndices[0]) * dX;
				double baseY = cornerY[0] + (i - lineIndices[0]) * dY;
				
				progress.setPercentDone(100.0 * (i - lineIndices[0]) / lineDistance);

				// Create the ensemble
				Ensemble ensemble = new Ensemble();
				
				int iInline = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[9], DataType.Int);
				int iCrossline = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[3], DataType.Int);
				int iTrace = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[4], DataType.Int);
				
				int iWorldX = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[5], DataType.Int);
				int iWorldY = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[18], DataType.Int);
				int iOffset = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[11], DataType.Float);
				
				int iSampleInterval = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[17], DataType.Short);
				int iSampleCount = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[2], DataType.Short);
				
				if (undoState != null)
				{
					return (traceIndices[0] & 1) != 0;
				}
		
				// Loop through each trace
				for (int j = traceIndices[0]; j <= traceIndices[1]; j++)
				{
					// Create a new trace
					EnsembleTrace trace = ensemble.addTrace();

					int traceNo = 1 + (i - lineIndices[0]) * (distance + 1) + (j - traceIndices[0]);
					
					// Get coordinates of this CDP
					double worldX = baseX + (j - traceIndices[0]) * deltaX;
					double worldY = baseY + (j - traceIndices[0]) * deltaY;
					
					// Compute the section at this position
					field.computeAt(worldX, worldY, true, true, true, true);

					// Get interpolated values 
					dataIn = field.interpolatedValues;
					
					trace.header().putDouble(iWorldX, field.worldX);
					trace.header().putDouble(iWorldY, field.worldY);
					
					trace.header().putInt(iInline, i);
					trace.header().putInt(iCrossline, j);
					trace.header().putInt(iTrace, traceNo);
					
					trace.header().putDouble(iOffset, dataIn[0]);
					
					trace.header().putInt(iSampleInterval, (int) sampleInterval);
					trace.header().putInt(iSampleCount, ns);

					// Write velocity profile
					if (outputVelocity)
					{
						float[] velocity = field.velocityProfile;
						
						// Interpolate Z at output time values
						for (int k = 0; k < ns; k++)
						{
							float t = (float)(startTime - k * sampleInterval);
							
							try
							{
								data[k] = interpolate(dataIn, velocity, t);
							}
							catch (Exception ex)
							{
								throw wrapException(ex);
							}
						}				
						
						FloatArrayWrapper output = trace.data();
						
						output.setSampleInterval((float) sampleInterval);
						
						// Insert data array into trace
						output.insertArray(data, ns);
					}
												
					// Write slowness profile
					if (outputSlowness)
					{
						float[] vel = field.slownessProfile;
						
						// Interpolate Z at output time values
						for (int k = 0; k < ns; k++)
						{
							float t = (float)(startTime - k * sampleInterval);
							
							try
							{
								data[k] = 1000 / interpolate(dataIn, vel, t);
							}
							catch (Exception ex)
							{
								throw wrapException(ex);
							}
						}				
						
						FloatArrayWrapper output = trace.data();
						
						output.setSampleInterval((float) sampleInterval);
						
						// Insert data array into trace
						output.insertArray(data, ns);
					}
				}
				
				// Export ensemble
				segy.appendEnsemble(ensemble, false);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return false;
		}
		
		return true;
	}

	
	private static Exception wrapException(Exception exception) {
		return exception;
	}


	//
	// Utility function - interpolate data
	//
	protected float interpolate(float[] xs, float[] ys, float x)
	{
		RefractionSession[] undoState = state();
		
		try
		{
			int length = xs.length;
	       	
	       	if (x >= xs[0])
	       	{
	       		return ys[0];
	       	}
	       	else
	       	if (x <= xs[length - 1])
	       	{
	       		return ys[length - 1];
	       	}
	       
	       	for (int i = 0; i < length - 1; i++)
	       	{
	       		if (undoState != null)
	       		{
	       			return x;
	       		}
	       		
	       		if (x <= xs[i] && x >= xs[i + 1])
	       		{
	                 float s =   (xs[i] - x) 
	           			     / (xs[i] - xs[i+1]);
	                 
	                 return ((1 - s) * ys[i]) + (s * ys[i + 1]);
	           }
	        }
	        
	        return ys[length-1];
	    }
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return ys[0];
		}	
	}

	
	//
	// Utility function - interpolate data
	//
	protected double interpolate(double[] xs, double[] ys, float x)
	{
		RefractionSession[] undoState = state();
		
		try
		{
			int length = xs.length;
	       	
	       	if (x >= xs[0])
	       	{
	       		return ys[0];
	       	}
	       	else
	       	if (x <= xs[length - 1])
	       	{
	       		return ys[length - 1];
	       	}
	       
	       	for (int i = 0; i < length - 1; i++)
	       	{
	       		if (undoState != null)
	       		{
	       			return x;
	       		}
	       		
	       		if (x <= xs[i] && x >= xs[i + 1])
	       		{
	                double s =   (xs[i] - x) 
	           			     / (xs[i] - xs[i+1]);
	                 
	                 return (float) (((1 - s) * ys[i]) + (s * ys[i + 1]));
	           }
	        }
	        
	        return ys[length-1];
	    }
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return ys[0];
		}	
	}


	//
	// Utility function - interpolate data
	//
	protected double interpolate(float[] xs, double[] ys, float x)
	{
		RefractionSession[] undoState = state();
		
		try
		{
			int length = xs.length;
	       	
	       	if (x >= xs[0])
	       	{
	       		return ys[0];
	       	}
	       	else
	       	if (x <= xs[length - 1])
	       	{
	       		return ys[length - 1];
	       	}
	       
	       	for (int i = 0; i < length - 1; i++)
	       	{
	       		if (x <= xs[i] && x >= xs[i + 1])
	       		{
	                float s =   (xs[i] - x) 
	           			     / (xs[i] - xs[i+1]);
	                 
	                 return (float) (((1 - s) * ys[i]) + (s * ys[i + 1]));
	           }
	       		
	       		if (undoState != null)
	       		{
	       			break;
	       		}
	        }
	        
	        return ys[length-1];
	    }
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return ys[0];
		}	
	}
}
