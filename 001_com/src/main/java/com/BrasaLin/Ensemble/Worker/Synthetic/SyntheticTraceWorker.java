package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker extends EnsembleWorker_Base
{
	protected Ensemble outputEnsemble = null;
	protected ArrayList<Sample> evenSamples;
	protected ArrayList<Sample> oddSamples;
	protected int sampleIndex;

	protected Ensemble generatedEnsemble;

	protected LinearLayoutWidget editorLayout = null;
	protected JTextField lengthField, spacingField, velocityField,
			depthField, densityField, limitField, offsetField, rangeField;
	protected JTextField[] lowFields, highFields;

	private static final String[] lookupStrings;

	// decodes the packed string table in two parts; after each chunk the next
	// character holds the length of the following chunk, and every character
	// is XOR-masked with the part's key and a position-dependent value
	static
	{
		String[] decoded = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0007';
		int pos = -1;
		int key = 59;
		boolean secondPart = false;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 23;
						break;
					case 1:
						mask = 57;
						break;
					case 2:
						mask = 28;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 62;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 9;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\u0018';
			pos = -1;
			key = 15;
		}
		lookupStrings = decoded;
	}

	public SyntheticTraceWorker()
	{
		evenSamples = new ArrayList<Sample>();
		oddSamples = new ArrayList<Sample>();
		sampleIndex = 0;
		generatedEnsemble = new Ensemble();
		try
		{
			requiresInput = false;
			generatesData = true;
			multipleInputs = false;
			displayName = lookupStrings[33];
			category = lookupStrings[10];
			description = lookupStrings[47];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return lookupStrings[51];
	}

	protected class Sample
	{
		// for even events or odd events
		public int index;
		public double position;
		// these things all derived from position
		public double rampValue;
		public double ratio;
		public double width;
	}

	// piecewise ramp: yIntercept below 5000, rising to y2 at 6000, holding y2
	// for rampLength, falling back to yIntercept over the next 1000
	public double rampBetween(double offset, double yIntercept, double y2,
							  double rampLength)
	{
		try
		{
			double x1 = 5000;
			double x2 = 6000;
			double x3 = x2 + rampLength;
			double x4 = x3 + 1000;

			try
			{
				if (offset >= x1 && offset <= x2)
					return yIntercept + (y2 - yIntercept) * (offset - x1) / (x2 - x1);
			}
			catch (Exception e)
			{
				throw e;
			}
			try
			{
				if (offset >= x3 && offset <= x4)
					return y2 + (yIntercept - y2) * (offset - x3) / (x4 - x3);
			}
			catch (Exception e)
			{
				throw e;
			}
			try
			{
				if (offset >= x2 && offset <= x3)
					return y2;
			}
			catch (Exception e)
			{
				throw e;
			}
			return yIntercept;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 1000.0;
	}


	// 1000 * sourceWidth / v
	public double perThousandRatio(double v, double sourceWidth)
	{
		return 1000.0 * sourceWidth / v;
	}

	// generate the receiver samples every 50 m starting at 0,
	// then the shot samples every 50 m starting at 25

	@Override
	public boolean prepareSource()
	{
		String guard = LoopGuard.token();
		try
		{
			getParametersFromWidget();
			evenSamples.clear();
			oddSamples.clear();
			sampleIndex = 0;
			double dOffset = 50.0;
			double internalSrc = 25.0;
			double rangeL = parameters.double_get(lookupStrings[42], 20000);
			double sourceWidth = parameters.double_get(lookupStrings[52], 50.0);
			double v1 = parameters.double_get(lookupStrings[16], 1300.0);
			double v2 = parameters.double_get(lookupStrings[26], 1700 - 700);
			double rangeLgap = parameters.double_get(lookupStrings[4], 8000.0);
			double limit = parameters.double_get(lookupStrings[48], 2000.0);
			limit = Math.max(limit, v1 + 200);
			parameters.double_put(lookupStrings[48], limit);
			int sampleIndex = 1000;
			double offset = 0.0;
			while (true)
			{
				if (offset <= rangeL)
				{
					Sample s = new Sample();
					s.index = sampleIndex;
					s.position = offset;
					s.rampValue = rampBetween(offset, v2, v1, rangeLgap);
					s.ratio = perThousandRatio(s.rampValue, sourceWidth);
					s.width = (sourceWidth * Math.sqrt(limit * limit
							- s.rampValue * s.rampValue)) / (limit * s.rampValue);
					evenSamples.add(s);
					offset += dOffset;
					sampleIndex++;
					if (guard == null)
						break;
					if (guard != null)
						continue;
				}
				sampleIndex = 1000;
				break;
			}
			// now for the shot points
			offset = internalSrc;
			while (offset <= rangeL)
			{
				Sample s = new Sample();
				s.index = sampleIndex;
				s.position = offset;
				s.rampValue = rampBetween(offset, v2, v1, rangeLgap);
				s.ratio = perThousandRatio(s.rampValue, sourceWidth);
				s.width = (sourceWidth * Math.sqrt(limit * limit
						- s.rampValue * s.rampValue)) / (limit * s.rampValue);
				oddSamples.add(s);
				offset += dOffset;
				sampleIndex++;
				if (guard != null)
					continue;
				return true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return true;
	}

	@Override
	public boolean hasMoreEnsembles()
	{
		String guard = LoopGuard.token();
		try
		{
			if (sampleIndex >= oddSamples.size())
				return false;
			try
			{
				if (sampleIndex == oddSamples.size() / 2)
					System.out.println(lookupStrings[57]);
			}
			catch (Exception e)
			{
				throw e;
			}

			double sampleInterval = 4.0f;

			// offsetLimit = largest receiver offset that gets a trace
			double offsetLimit = parameters.double_get(lookupStrings[29], 3000.0);
			double numSeconds = parameters.double_get(lookupStrings[2], 3000.0);
			Sample currShot = oddSamples.get(sampleIndex);
			generatedEnsemble.clearTraces(false);

			int traceTypeNum = generatedEnsemble.dictionary().addEntry(lookupStrings[34], lookupStrings[36], DataType.Int);
			int sourceLineNum = generatedEnsemble.dictionary().addEntry(lookupStrings[20], lookupStrings[35], DataType.Int); // shot
			int distAlongLineNum = generatedEnsemble.dictionary().addEntry(lookupStrings[30], lookupStrings[17], DataType.Double);
			int sourceTimeNum = generatedEnsemble.dictionary().addEntry(lookupStrings[30], lookupStrings[25], DataType.Double);
			int elevNum = generatedEnsemble.dictionary().addEntry(lookupStrings[30], lookupStrings[18], DataType.Double);
			int recvLineNum = generatedEnsemble.dictionary().addEntry(lookupStrings[22], lookupStrings[43], DataType.Int);
			int offsetNum = generatedEnsemble.dictionary().addEntry(lookupStrings[41], lookupStrings[0], DataType.Double);
			int distanceNum = generatedEnsemble.dictionary().addEntry(lookupStrings[41], lookupStrings[55], DataType.Double);
			int recvDepthNum = generatedEnsemble.dictionary().addEntry(lookupStrings[41], lookupStrings[19], DataType.Double);

			double v0[] = new double[5];
			double z[] = new double[5];
			for (int i = 0; i < z.length; i++)
			{
				z[i] = parameters.double_get(lookupStrings[53] + Integer.toString(i), 500 + 200 * i);
				v0[i] = parameters.double_get(lookupStrings[45] + Integer.toString(i), 2000 + 200 * i);
				if (guard == null)
					break;
			}

			int numSamples = (int) (numSeconds / sampleInterval);
			float[] samples = new float[numSamples];
			double byteRate = parameters.double_get(lookupStrings[15], 2000.0);

			// set amplitudes for even traces
			Iterator<Sample> ie = evenSamples.iterator();
			while (ie.hasNext())
			{
				Sample currRcv = ie.next();
				double offset = Math.abs(currRcv.position - currShot.position);
				if (guard == null)
					return offset != offsetLimit;
				if (!(offset <= offsetLimit))
				{
					continue;
				}

				EnsembleTrace t = generatedEnsemble.addTrace();
				// put traceTypeNum entry
				t.header().putInt(traceTypeNum, 1);
				// put sourceNum entry
				t.header().putInt(sourceLineNum, currShot.index);
				t.header().putDouble(distAlongLineNum, currShot.position);
				t.header().putDouble(sourceTimeNum, 0.0);
				t.header().putDouble(elevNum, 1000.0);
				t.header().putInt(recvLineNum, currRcv.index);
				t.header().putDouble(offsetNum, currRcv.position);
				t.header().putDouble(distanceNum, 0.);
				t.header().putDouble(recvDepthNum, 1000.);

				for (int i = 0; i < numSamples; i++)
					samples[i] = 0.0f; // clear to zero

				for (int wave = 0; wave < z.length; wave++)
				{
					// travel time in seconds: sqrt((0.001 * z)^2 + (offset / v0)^2)
					double z_s = 0.001f * z[wave];
					double x_v = offset / v0[wave];
					double travelTime = Math.sqrt(z_s * z_s + x_v * x_v);
					// add the shot and receiver delays
					travelTime += 0.001 * (currShot.ratio + currRcv.ratio);
					int firstSample = 0;
					for (int samp = firstSample; samp < numSamples; ++samp)
					{
						float d = (float) Math.abs(travelTime - samp * 0.001
								* sampleInterval);
						float func = (float) (Math.cos(d / .007f) * Math.exp(0.0
								- d / .012f));
						float pre = 0.5f * (0.5f - (float) Math.random());
						samples[samp] += func * 3 + pre;
					}
				}
				// now add a reflection, without noise
				double reflTime = currShot.width + currRcv.width
						+ Math.abs(currRcv.position - currShot.position) / byteRate;
				double r = 0.5 * (currRcv.rampValue + currShot.rampValue);
				double rfltTime_2 = Math.abs(currRcv.position - currShot.position) / r;
				reflTime = Math.min(rfltTime_2, reflTime);
				int firstSample = 0;
				int lastSample = numSamples;
				for (int samp = firstSample; samp < lastSample; ++samp)
				{
					float d = (float) Math.abs(reflTime - samp * 0.001 * sampleInterval);
					float func = (float) (Math.cos(d / .007f) * Math.exp(0.0 - d / .012f));
					samples[samp] += func * 3;
				}
				t.data().insertArray(samples, numSamples);
				t.data().setSampleInterval((float) sampleInterval);
				t.data().setFirstSampleCoord((float) 0.0);
			}

			sampleIndex++;
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	@Override
	public double percentDone()
	{
		return 100.0 * sampleIndex / (0.01 + oddSamples.size());
	}

	@Override
	public Ensemble nextEnsemble()
	{
		return generatedEnsemble;
	}

	/**
	 * methods for EnsembleWorker
	 */

	@Override
	public void getParametersFromWidget()
	{
		String guard = LoopGuard.token();
		try
		{
			if (editorLayout == null)
				return;
			int i = 0;
			while (true)
			{
				if (i >= lowFields.length)
					break;
				try
				{
					parameters.double_put(lookupStrings[53] + Integer.toString(i),
							Tools_Widget.extractDouble(lowFields[i], 500.0, 100.0, 3000.0));
					parameters.double_put(lookupStrings[27] + Integer.toString(i),
							Tools_Widget.extractDouble(highFields[i], 2000.0, 500.0, 100000.0));
					i++;
					if (guard == null)
						return;
					if (guard != null)
						continue;
				}
				catch (Exception e)
				{
					throw e;
				}
				break;

			}
			parameters.double_put(lookupStrings[23],
					Tools_Widget.extractDouble(spacingField, 50.0, 10.0, 200.0));
			parameters.double_put(lookupStrings[46],
					Tools_Widget.extractDouble(velocityField, 1000.0, 800.0, 3000.0));
			parameters.double_put(lookupStrings[39],
					Tools_Widget.extractDouble(depthField, 1500.0, 1000.0, 4000.0));
			parameters.double_put(lookupStrings[21],
					Tools_Widget.extractDouble(densityField, 8000.0, 2000.0, 20000.0));
			parameters.double_put(lookupStrings[48],
					Tools_Widget.extractDouble(limitField, 2000.0, 4000.0, 5000.0));
			parameters.double_put(lookupStrings[9],
					Tools_Widget.extractDouble(lengthField, 40000.0, 10000.0, 100000.0));
			parameters.double_put(lookupStrings[11],
					Tools_Widget.extractDouble(offsetField, 3000.0, 500.0, 6000.0));
			parameters.double_put(lookupStrings[53],
					Tools_Widget.extractDouble(rangeField, 3000.0, 1000.0, 10000.0));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reloadEditorWidgetFromParams()
	{}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		String guard = LoopGuard.token();
		try
		{
			if (null == editorLayout)
			{
				editorLayout = LinearLayoutWidget.vert(3, null);
				spacingField = new JTextField(lookupStrings[13]);
				velocityField = new JTextField(lookupStrings[28]);
				depthField = new JTextField(lookupStrings[12]);
				densityField = new JTextField(lookupStrings[6]);
				limitField = new JTextField(lookupStrings[50]);
				lengthField = new JTextField(lookupStrings[54]);
				offsetField = new JTextField(lookupStrings[3]);
				rangeField = new JTextField(lookupStrings[24]);
				lowFields = new JTextField[5];
				highFields = new JTextField[5];

				GridLayoutWidget grid2 = editorLayout.createGridLayoutWidget(3, lookupStrings[37], 0);
				int nextCell = 0;
				grid2.addSimple(nextCell++, new JLabel(lookupStrings[7]), lengthField);
				grid2.addSimple(nextCell++, new JLabel(lookupStrings[56]), spacingField);
				grid2.addSimple(nextCell++, new JLabel(lookupStrings[44]), velocityField);
				grid2.addSimple(nextCell++, new JLabel(lookupStrings[31]), depthField);
				grid2.addSimple(nextCell++, new JLabel(lookupStrings[14]), densityField);
				grid2.addSimple(nextCell++, new JLabel(lookupStrings[5]), limitField);
				grid2.addSimple(nextCell++, new JLabel(lookupStrings[38]), offsetField);
				grid2.addSimple(nextCell++, new JLabel(lookupStrings[8]), rangeField);

				grid2 = editorLayout.createGridLayoutWidget(3, lookupStrings[40], 0);
				int i = 0;
				while (true)
				{
					if (i < lowFields.length)
					{
						try
						{
							float defaultLow = 500 + 500 * i;
							float defaultHigh = 2000 + 200 * i;
							lowFields[i] = new JTextField(Integer.toString((int) defaultLow));
							highFields[i] = new JTextField(Integer.toString((int) defaultHigh));
							grid2.addSimple(i, new JLabel(lookupStrings[49]), lowFields[i], highFields[i]);
							i++;
							if (guard == null)
								break;
							if (guard != null)
								continue;
						}
						catch (Exception e)
						{
							throw e;
						}
					}
					editorLayout.addStretch(10);
					break;
				}
				getParametersFromWidget();
			}
			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * methods for ensemble pipes
	 */

	protected void work(Ensemble inputEnsemble) throws Exception
	{
		try
		{
			outputEnsemble = inputEnsemble;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			workOk = false;
			workErrorMessage = e.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int i) throws Exception
	{
		try
		{
			if (i != 0)
				return false;
			return outputEnsemble != null;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public String outputName(int i) throws Exception
	{
		try
		{
			if (i == 0)
				return lookupStrings[1];
		}
		catch (Exception e)
		{
			throw e;
		}
		return lookupStrings[32];

	}

	@Override
	public Ensemble output(int i) throws Exception
	{
		try
		{
			if (i == 0)
				return outputEnsemble;
			return null;
		}
		catch (Exception e)
		{
			throw e;
		}
	}
}
