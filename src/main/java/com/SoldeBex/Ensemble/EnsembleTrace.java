package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.FloatArrayWrapper;

import java.nio.ByteBuffer;
import java.util.HashMap;

/** One trace of an ensemble: its header values (slots given by the ensemble's dictionary), samples and flags. */
public class EnsembleTrace
{
	/** Paint state of the trace in the picking views: open to picking (within the chosen header range) and highlighted. */
	public static class PaintInfo
	{
		public boolean pickEnabled;
		public boolean highlighted;
	}

	/** Geometry error estimate of the trace for the delay-time analysis. */
	public static class GeometryError
	{
		public double sourceX, sourceY, receiverX, receiverY;
		public double sourceShiftX, sourceShiftY, receiverShiftX, receiverShiftY;
		public double initialSourceShiftX, initialSourceShiftY, initialReceiverShiftX, initialReceiverShiftY;
		public float[] sourceDelays = new float[maxLayers];
		public float[] receiverDelays = new float[maxLayers];
		public float pickTime;
		public int layer;
		public double offset;
		public double azimuth;

		/** Resets the estimated shifts; the trace's pick, refractor and delays stay. */
		public void clear()
		{
			sourceShiftX = sourceShiftY = receiverShiftX = receiverShiftY = 0.0;
		}

		/** Computes offset and azimuth from the shifted source and receiver positions. */
		public void prepOffAz()
		{
			double dx = (receiverX + receiverShiftX) - (sourceX + sourceShiftX);
			double dy = (receiverY + receiverShiftY) - (sourceY + sourceShiftY);
			offset = Math.sqrt(dx * dx + dy * dy);
			azimuth = Math.toDegrees(Math.atan2(dx, dy));
		}
	}

	public static final int maxLayers = 10;

	protected Column_Abstract header = new Column_Double();
	protected FloatArrayWrapper data = new FloatArrayWrapper();
	protected GeometryError geometryError;
	protected HashMap<String, FloatArrayWrapper> supplementalData;

	public int id;
	public int ensembleKey;
	public PaintInfo paintInfo = new PaintInfo();
	public ByteBuffer record;
	public boolean selected, killed, marked, flagged, excluded, disabled, noiseFlag, dcBiasFlag;

	public Column_Abstract header()
	{
		return header;
	}

	public FloatArrayWrapper data()
	{
		return data;
	}

	public boolean hasData()
	{
		return data.length() > 0;
	}

	public boolean traceOkay()
	{
		return !killed && hasData();
	}

	public GeometryError geometryErrorData()
	{
		if (geometryError == null)
		{
			geometryError = new GeometryError();
		}
		return geometryError;
	}

	/** Keeps an extra sample series with the trace under a name. */
	public void putSupplementalData(String name, float[] samples, float sampleInterval, float firstSample)
	{
		FloatArrayWrapper series = new FloatArrayWrapper();
		series.insertArray(samples, samples.length);
		series.setSampleInterval(sampleInterval);
		series.setFirstSampleCoord(firstSample);
		if (supplementalData == null)
		{
			supplementalData = new HashMap<String, FloatArrayWrapper>();
		}
		supplementalData.put(name, series);
	}
}
