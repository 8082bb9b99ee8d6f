package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class StackReader {
	protected boolean loaded = false;
	protected String stackName;
	protected Field2D headerFile;
	protected Field2D geometry;
	protected String filePrefix;
	protected ParameterTree parameters = new ParameterTree();
	protected int traceCount, angleCount, sampleCount;
	protected float sampleInterval, firstSample;
	private static final String[] lookupStrings;

	// Decodes the lookup strings.
	static {
		String[] strings = new String[24];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		nextPart:
		while (true) {
			int key = 57;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 118;
							break;
						case 1:
							mask = 44;
							break;
						case 2:
							mask = 114;
							break;
						case 3:
							mask = 32;
							break;
						case 4:
							mask = 98;
							break;
						case 5:
							mask = 60;
							break;
						default:
							mask = 49;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (stage) {
					case 0:
						strings[count++] = decoded;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							break;
						}
						lookupStrings = strings;
						break nextPart;
					default:
						strings[count++] = decoded;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							continue nextPart;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\u0005';
						position = -1;
						break;
				}
				key = 107;
				position++;
				chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
				stage = 0;
			}
		}
	}

    public boolean isLoaded() {
        return loaded;
    }
    
	public void load(String stackName) {
		try {
			loaded = false;
			this.stackName = stackName;
			filePrefix = this.stackName + lookupStrings[10];
			headerFile = new Field2D(stackName + lookupStrings[0]);
			geometry = new Field2D(stackName + lookupStrings[2]);
			
			// Read the parameters file...
			parameters.read(stackName + lookupStrings[23]);
			
			// Get the parameter values...
			firstSample = (float) parameters.double_get(lookupStrings[20]);
			sampleInterval = (float) parameters.double_get(lookupStrings[3]);
			traceCount = parameters.int_get(lookupStrings[21]);
			angleCount = parameters.int_get(lookupStrings[18]);
			sampleCount = parameters.int_get(lookupStrings[9]);
			
			// Success?
			loaded = true;
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}
    
    public int addSamples(int sampleIndex, Field2D field, int inline) {
    	try {
    		int result=0;
    		if (!loaded) return result;
    		String filename = filePrefix + "" + Integer.toString(inline) + lookupStrings[19];
    		if (!Tools_FileSystem.exists_file(filename)) return result;
    		
    		// Read data...
    		int byteCount = traceCount * 4 * sampleCount;
    		ByteBuffer data = ByteBuffer_Shared.buffer(1, byteCount);
    		RandomAccessFile file = new RandomAccessFile(filename, lookupStrings[5]);
    		file.read(data.array(), 0, byteCount);
    		file.close();
    		
    		// Process...
    		for (int crossline = 0; crossline < traceCount; crossline++) {
    			int baseOffset = 4 * crossline * sampleCount;
    			baseOffset += 4 * (2 + sampleIndex);
    			
    	    	double x = geometry.getWorldX(inline,crossline + crosslineStart());
    	    	double y = geometry.getWorldY(inline,crossline + crosslineStart());
    	    	
    			float newValue = data.getFloat(baseOffset);
    			if (newValue > 1.0f) {
    				field.addPoint(x,y,newValue,1);
    				result++;
    			}
    		}
    		return result;
    	} catch (Exception e1) {
    		ExceptionMonitor.add(e1);
    	}
    	return 0;
    }
    
    public Field2D extractGrid(int sampleIndex) {
    	try {
    		RefractionContext refConext = RefractionContext.getInstance();
    		Field2D field = refConext.createField();
    		field.clear();
    		int pingCount = 0;
    		for (int inline = inlineStart(); inline <= inlineEnd(); inline++) {
    			int added = addSamples(sampleIndex,field,inline);
    			pingCount += added;
    		}
    		if (pingCount < 1) return null;
    		field.setGriddingMode(4);
    		field.computeGrid();
    		return field;
    	} catch (Exception e1) {
    		ExceptionMonitor.add(e1);
    	}
    	return null;
    	    
    }

	public void saveTraces(Ensemble ensemble, int inline) {
    	try {
    		if (!loaded) return;
    		String filename = filePrefix + "" + Integer.toString(inline) + lookupStrings[19];
    		if (!Tools_FileSystem.exists_file(filename)) return;
    		
    		// Read data...
    		int traceSize = 4 * sampleCount;
    		int byteCount = traceCount * traceSize;
    		ByteBuffer data = ByteBuffer_Shared.buffer(0, byteCount);
    		RandomAccessFile file = new RandomAccessFile(filename, lookupStrings[5]);
    		file.read(data.array(), 0, byteCount);
    		file.close();
    		
    		String horizonName;
    		int[] columns;
    		
    		// Header columns...
    		columns = new int[2 + 4];
    		columns[0] = ensemble.dictionary().addEntry(lookupStrings[8], lookupStrings[17], DataType.Double);
    		columns[1] = ensemble.dictionary().addEntry(lookupStrings[8], lookupStrings[1], DataType.Double);
    		for (int i=0; i<4; i++) {
    			horizonName = Pecos.getColNameHorizon(i+1);
    			columns[2 + i] = ensemble.dictionary().addEntry(lookupStrings[8], horizonName, DataType.Double);
    		}
    		
    		// Copy the horizon columns into each trace record...
    		for (int crossline = 0; crossline < traceCount; crossline++) {
    			EnsembleTrace trace = ensemble.trace(crossline);
    			Column_Abstract header = trace.header();
				int baseOffset = crossline * traceSize;
    			for (int i=2; i<columns.length; i++) {
    				int column = columns[i];
    				float value = header.getFloat(column);
    				data.putFloat(baseOffset + (i*4),value);
    			}
    		}
    		
    		// Save data...
    		file = new RandomAccessFile(filename, lookupStrings[5]);
    		file.write(data.array(), 0, byteCount);
    		file.close();
    	} catch (Exception e1) {
    		ExceptionMonitor.add(e1);
    	}
    	
    }

    
    public float meanAbs(float[] values) {
    	try {
    		float result = 0;
    		for (int i=0; i<values.length; i++) {
    			result += Math.abs(values[i]);
    		}
    		return result / values.length;
    	} catch (Exception e1) {
    		ExceptionMonitor.add(e1);
    	}
    	return 0;
    }
    
    public void blankInline(int sampleIndex) {
		try {
			for (int inline = inlineStart(); inline <= inlineEnd(); inline++) {
				blankSample(sampleIndex,inline);
			}
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
		
    }
    
    public void blankSample(int sampleIndex, int inline) {
    	try {
    		if (!loaded) return;
    		String filename = filePrefix + "" + Integer.toString(inline) + lookupStrings[19];
    		if (!Tools_FileSystem.exists_file(filename)) return;
    		
    		// Read data...
    		int byteCount = traceCount * 4 * sampleCount;
    		ByteBuffer data = ByteBuffer_Shared.buffer(1, byteCount);
    		RandomAccessFile file = new RandomAccessFile(filename, lookupStrings[5]);
    		file.read(data.array(), 0, byteCount);
    		file.close();
    		
    		// Process...
    		for (int crossline = 0; crossline < traceCount; crossline++) {
    			int baseOffset = 4 * crossline * sampleCount;
    			baseOffset += 4 * (2 + sampleIndex);
    			data.putFloat(baseOffset,-9999);
    		}
    		
    		// Save data...
    		file = new RandomAccessFile(filename, lookupStrings[5]);
    		file.write(data.array(), 0, byteCount);
    		file.close();

    	} catch (Exception e1) {
    		ExceptionMonitor.add(e1);
    	}
    	
    }

	public Ensemble loadEnsemble(int inline) {
    	try {
    		Ensemble ensemble = new Ensemble();
    		if (!loaded) return ensemble;
    		String azimuth_filename = filePrefix + "" + Integer.toString(inline) + lookupStrings[16];
    		String z_filename = filePrefix + "" + Integer.toString(inline) + lookupStrings[4];
    		if (!Tools_FileSystem.exists_file(azimuth_filename)) return ensemble;
    		if (!Tools_FileSystem.exists_file(z_filename)) return ensemble;
    		
    		// Read data...
    		int byteCountAzimuth = traceCount * 4 * angleCount;
    		int byteCountZ = traceCount * 4 * sampleCount;
    		ByteBuffer azimuthData = ByteBuffer_Shared.buffer(0, byteCountAzimuth);
    		ByteBuffer zData = ByteBuffer_Shared.buffer(1, byteCountZ);
    		RandomAccessFile file = new RandomAccessFile(azimuth_filename, lookupStrings[7]);
    		file.read(azimuthData.array(), 0, byteCountAzimuth);
    		file.close();
    		file = new RandomAccessFile(z_filename, lookupStrings[5]);
    		file.read(zData.array(), 0, byteCountZ);
    		file.close();
    		
    		// Process...
    		float[] values = new float[angleCount];
    		int inlineIndex = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[13], DataType.Int);
    		int xlineIndex = ensemble.dictionary().addEntry(lookupStrings[8], lookupStrings[14], DataType.Int);
    		int xColIndex = ensemble.dictionary().addEntry(lookupStrings[8], lookupStrings[12], DataType.Double);
    		int yColIndex = ensemble.dictionary().addEntry(lookupStrings[8], lookupStrings[6], DataType.Double);
    		
    		String horizonName;
    		int[] columns;
    		
    		// Header columns...
    		columns = new int[2 + 4];
    		columns[0] = ensemble.dictionary().addEntry(lookupStrings[8], lookupStrings[22], DataType.Double);
    		columns[1] = ensemble.dictionary().addEntry(lookupStrings[8], lookupStrings[11], DataType.Double);
    		for (int i=0; i<4; i++) {
    			horizonName = Pecos.getColNameHorizon(i+1);
    			columns[2 + i] = ensemble.dictionary().addEntry(lookupStrings[8], horizonName, DataType.Double);
    		}
    		
    		float meanMin = Float.MAX_VALUE;
    		float meanMax = Float.MIN_VALUE;
    		for (int crossline = 0; crossline < traceCount; crossline++) {
    			EnsembleTrace trace = ensemble.addTrace();
    			Column_Abstract header = trace.header();
    			header.putInt(inlineIndex, inline);
    			header.putInt(xlineIndex, crossline + crosslineStart());
    			double x = geometry.getWorldX(inline,crossline + crosslineStart());
    			double y = geometry.getWorldY(inline,crossline + crosslineStart());
    			header.putDouble(xColIndex, x);
    			header.putDouble(yColIndex, y);
    			int offset = 4 * crossline * angleCount;
    			for (int angleIndex = 0; angleIndex < angleCount; angleIndex++) {
    				values[angleIndex] = azimuthData.getFloat(offset + (angleIndex*4));
    			}
    			offset = 4 * crossline * sampleCount;
    			for (int i=0; i<columns.length; i++) {
    				int column = columns[i];
    				float value = zData.getFloat(offset + (i*4));
    				header.putDouble(column, value);
    			}
    			float mean = meanAbs(values);
    			meanMin = Math.min(meanMin,mean);
    			meanMax = Math.max(meanMax,mean);
    			trace.data().insertArray(values,angleCount);
    			trace.data().setFirstSampleCoord(firstSample);
    			trace.data().setSampleInterval(sampleInterval);
    		}
    		
    		ensemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare);
    		ensemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
    		ensemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare);
    		ensemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);
			return ensemble;
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
		return null;
	}
	
	public int crosslineStart() {
		return geometry.crosslineMin();
	}
	
	public int inlineStart() {
		return geometry.inlineMin();
	}
	
	public int inlineEnd() {
		return geometry.inlineMax();
	}
	
	public Field2D getGeometry() {
		return geometry;
	}
}
