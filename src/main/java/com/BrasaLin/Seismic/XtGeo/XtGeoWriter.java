package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Ensemble.Ensemble;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Writes ensembles to a binary trace file: a header (two texts, the ensemble count, the samples a trace), then per
 * ensemble its number, two values (-9999 when there are none) and its trace count, and per trace its samples,
 * traceLength floats (cut or padded with zeros).
 */
public class XtGeoWriter
{
	protected DataOutputStream out;
	protected int traceLength;

	public XtGeoWriter(String fileName, int traceLength) throws Exception
	{
		out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		this.traceLength = traceLength;
	}

	public void writeHeader(String name, String description, int ensembleCount) throws Exception
	{
		out.writeUTF(String.valueOf(name));
		out.writeUTF(String.valueOf(description));
		out.writeInt(ensembleCount);
		out.writeInt(traceLength);
	}

	public void writeEnsemble(Ensemble ensemble, int number, int first, int second) throws Exception
	{
		out.writeInt(number);
		out.writeInt(first);
		out.writeInt(second);
		out.writeInt(ensemble.traceCount());
		float[] samples = new float[traceLength];
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Arrays.fill(samples, 0f);
			ensemble.trace(t).data().copyToArray(samples);
			for (float s : samples)
				out.writeFloat(s);
		}
	}

	public void close() throws Exception
	{
		out.close();
	}
}
