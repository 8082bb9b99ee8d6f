package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/** The project's compressed trace file as ProjectCreator writes it: a 100-byte header (magic number, version,
 * sample interval, block size, block count), then per trace a float and, per block, a scale and one byte a sample. */
public class CompressedSeismicFile implements ISeismicFile
{
	public static final int magicNumber = 420024, headerBytes = 100;

	protected String fileName;
	protected float sampleInterval;
	protected int blockSize, blockCount, traceCount;

	public void setFileName(String name) throws Exception
	{
		fileName = name;
		try (RandomAccessFile file = new RandomAccessFile(new File(name), "r"))
		{
			byte[] header = new byte[headerBytes];
			file.readFully(header);
			ByteBuffer buffer = ByteBuffer.wrap(header);
			if (buffer.getInt(0) != magicNumber)
			{
				throw new Exception(name);
			}
			sampleInterval = buffer.getFloat(8);
			blockSize = buffer.getInt(12);
			blockCount = buffer.getInt(16);
			traceCount = (int) ((file.length() - headerBytes) / recordSize());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int samplesPerTrace()
	{
		return blockSize * blockCount;
	}

	public float sampleInterval()
	{
		return sampleInterval;
	}

	public int traceCount()
	{
		return traceCount;
	}

	protected int recordSize()
	{
		return 4 + (4 + blockSize) * blockCount;
	}

	/** Whether the file is a compressed trace file: it starts with the magic number. */
	public static boolean isCompressed(String name) throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(new File(name), "r"))
		{
			return file.length() >= headerBytes && file.readInt() == magicNumber;
		}
	}

	/** Adds the trace of the file, with its samples, to the ensemble. */
	public void populateEnsembleWithData(Ensemble ensemble, int traceIndex) throws Exception
	{
		readTrace(traceIndex, ensemble.addTrace());
	}

	/** Gives the trace the samples of the file's trace. */
	public void readTrace(int traceIndex, EnsembleTrace trace) throws Exception
	{
		byte[] record = new byte[recordSize()];
		try (RandomAccessFile file = new RandomAccessFile(new File(fileName), "r"))
		{
			file.seek(headerBytes + (long) traceIndex * recordSize());
			file.readFully(record);
		}
		ByteBuffer buffer = ByteBuffer.wrap(record);
		float[] samples = new float[samplesPerTrace()];
		int position = 4;
		for (int block = 0; block < blockCount; block++)
		{
			float scale = buffer.getFloat(position);
			position += 4;
			for (int s = 0; s < blockSize; s++)
			{
				samples[block * blockSize + s] = record[position++] / scale;
			}
		}
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(sampleInterval);
	}
}
