package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** Writes ensembles to a SEG-Y file: blank text header, binary header, then each trace's header
 * (through the dictionary) and its samples as IBM floats. */
public class Segy_Exporter
{
	public Segy_Dictionary dictionary = new Segy_Dictionary();
	public String filePath;
	public int sampleCount;
	/** Sample interval in milliseconds. */
	public float sampleInterval;
	public float traceStepCount = 1.0f;
	protected Segy_FileHeader fileHeader = new Segy_FileHeader();

	public void setUnits(boolean feet)
	{
		fileHeader.measurementSystem = feet ? 2 : 1;
	}

	/** Creates the file with its file headers. */
	public void prepareFile() throws Exception
	{
		fileHeader.sampleInterval = Math.round(sampleInterval * 1000f);
		fileHeader.samplesPerTrace = sampleCount;
		fileHeader.formatCode = Segy_FileHeader.formatIbmFloat;
		byte[] text = new byte[Segy_FileHeader.textBytes];
		Arrays.fill(text, (byte) 0x40);
		byte[] binary = new byte[Segy_FileHeader.binaryBytes];
		fileHeader.write(binary);
		try (RandomAccessFile file = new RandomAccessFile(new File(filePath), "rw"))
		{
			file.setLength(0);
			file.write(text);
			file.write(binary);
		}
	}

	public void appendEnsemble(Ensemble ensemble) throws Exception
	{
		appendEnsemble(ensemble, false);
	}

	/** Appends the traces of the ensemble, leaving out the killed ones when skipKilled. */
	public void appendEnsemble(Ensemble ensemble, boolean skipKilled) throws Exception
	{
		int traceBytes = Segy_FileHeader.traceHeaderBytes + 4 * sampleCount;
		float[] samples = new float[sampleCount];
		try (RandomAccessFile file = new RandomAccessFile(new File(filePath), "rw"))
		{
			file.seek(file.length());
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (skipKilled && trace.killed)
				{
					continue;
				}
				ByteBuffer buffer = ByteBuffer.allocate(traceBytes).order(fileHeader.byteOrder);
				buffer.putShort(114, (short) sampleCount);
				buffer.putShort(116, (short) fileHeader.sampleInterval);
				dictionary.writeTraceHeader(buffer, 0, trace.header(), ensemble.dictionary());
				Arrays.fill(samples, 0f);
				trace.data().copyToArray(samples);
				for (int s = 0; s < sampleCount; s++)
				{
					buffer.putInt(Segy_FileHeader.traceHeaderBytes + 4 * s, Segy.floatToIbm(samples[s]));
				}
				file.write(buffer.array());
			}
		}
	}
}
