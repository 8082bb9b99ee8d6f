package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/** A SEG-Y file read trace by trace: its text and binary file headers, trace headers (through a
 * Segy_Dictionary) and samples in IBM or IEEE float or integer formats. */
public class Segy implements ISeismicFile
{
	public boolean loadData = true;

	protected String fileName;
	protected boolean fileOK;
	protected long fileByteCount;
	protected int traceCount;
	protected byte[] ebcdicBytes = new byte[Segy_FileHeader.textBytes];
	protected byte[] headerBytes = new byte[Segy_FileHeader.binaryBytes];
	protected Segy_FileHeader binaryHeader = new Segy_FileHeader();
	protected Segy_Dictionary dictionary;
	protected GenericObjectListener listenerController = new GenericObjectListener();

	/** Opens the file and reads its file headers. */
	public void setFileName(String name)
	{
		fileName = name;
		fileOK = false;
		traceCount = 0;
		try (RandomAccessFile file = new RandomAccessFile(new File(name), "r"))
		{
			fileByteCount = file.length();
			file.readFully(ebcdicBytes);
			file.readFully(headerBytes);
			binaryHeader.read(headerBytes);
			if (binaryHeader.samplesPerTrace > 0)
			{
				traceCount = (int) ((fileByteCount - Segy_FileHeader.textBytes - Segy_FileHeader.binaryBytes) / bytesPerTrace());
				fileOK = true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		listenerController.broadcast(this, name);
	}

	public void setSegyDictionary(Segy_Dictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	/** Reads count traces from the first one on; see populateEnsemble(Ensemble, long[], ...). */
	public void populateEnsemble(Ensemble ensemble, int firstTrace, int count, boolean loadData, boolean append) throws Exception
	{
		long[] traces = new long[count];
		for (int i = 0; i < count; i++)
		{
			traces[i] = firstTrace + i;
		}
		populateEnsemble(ensemble, traces, count, loadData, append);
	}

	/** Adds the first count of the listed traces that are in the file to the ensemble (after clearing it
	 * unless append): headers through the dictionary, samples when loadData. */
	public void populateEnsemble(Ensemble ensemble, long[] traces, int count, boolean loadData, boolean append) throws Exception
	{
		if (!append)
		{
			ensemble.clearTraces(false);
		}
		if (dictionary != null)
		{
			dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
		}
		try (RandomAccessFile file = new RandomAccessFile(new File(fileName), "r"))
		{
			for (int i = 0; i < count && i < traces.length; i++)
			{
				if (traces[i] >= 0 && traces[i] < traceCount)
				{
					readTrace(file, traces[i], ensemble.addTrace(), loadData);
				}
			}
		}
	}

	/** Adds one trace of the file, with its samples when loadData is set, to the ensemble. */
	public void populateEnsembleWithData(Ensemble ensemble, int traceIndex) throws Exception
	{
		populateEnsemble(ensemble, new long[] { traceIndex }, 1, loadData, true);
	}

	protected void readTrace(RandomAccessFile file, long index, EnsembleTrace trace, boolean withData) throws Exception
	{
		byte[] bytes = new byte[bytesPerTrace()];
		file.seek(Segy_FileHeader.textBytes + Segy_FileHeader.binaryBytes + index * bytesPerTrace());
		file.readFully(bytes);
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(binaryHeader.byteOrder);
		if (dictionary != null)
		{
			dictionary.fillTraceHeader(buffer, 0, trace.header());
		}
		if (!withData)
		{
			return;
		}
		float[] samples = new float[binaryHeader.samplesPerTrace];
		int position = Segy_FileHeader.traceHeaderBytes;
		for (int s = 0; s < samples.length; s++)
		{
			switch (binaryHeader.formatCode)
			{
				case Segy_FileHeader.formatIbmFloat: samples[s] = Tools_ByteArray.extractFloatUsingIBM(bytes, position); break;
				case Segy_FileHeader.formatInt32: samples[s] = buffer.getInt(position); break;
				case Segy_FileHeader.formatInt16: samples[s] = buffer.getShort(position); break;
				case Segy_FileHeader.formatInt8: samples[s] = buffer.get(position); break;
				default: samples[s] = buffer.getFloat(position); break;
			}
			position += binaryHeader.bytesPerSample();
		}
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(sampleInterval());
	}

	/** Writes a new sample interval (microseconds) into the binary header and every trace header of the file. */
	public void changeSampleInterval(int microseconds) throws Exception
	{
		ByteBuffer value = ByteBuffer.allocate(2).order(binaryHeader.byteOrder).putShort(0, (short) microseconds);
		try (RandomAccessFile file = new RandomAccessFile(new File(fileName), "rw"))
		{
			file.seek(Segy_FileHeader.textBytes + 16);
			file.write(value.array());
			for (long t = 0; t < traceCount; t++)
			{
				file.seek(Segy_FileHeader.textBytes + Segy_FileHeader.binaryBytes + t * bytesPerTrace() + 116);
				file.write(value.array());
			}
		}
		setFileName(fileName);
	}

	/** Copies the file with only the traces whose 4-byte header value at headerByte lies within [start, end]. */
	public void outputHeaderFilteredVersion(String outputName, int headerByte, int start, int end) throws Exception
	{
		try (RandomAccessFile in = new RandomAccessFile(new File(fileName), "r");
			RandomAccessFile out = new RandomAccessFile(new File(outputName), "rw"))
		{
			out.setLength(0);
			out.write(ebcdicBytes);
			out.write(headerBytes);
			byte[] trace = new byte[bytesPerTrace()];
			in.seek(Segy_FileHeader.textBytes + Segy_FileHeader.binaryBytes);
			for (int t = 0; t < traceCount; t++)
			{
				in.readFully(trace);
				int value = ByteBuffer.wrap(trace).order(binaryHeader.byteOrder).getInt(headerByte);
				if (value >= start && value <= end)
				{
					out.write(trace);
				}
			}
		}
	}

	/** Writes the file's traces as a CompressedSeismicFile, blockSize samples a block (the last block padded with zeros). */
	public void outputCompressedVersion(String outputName, int blockSize) throws Exception
	{
		outputCompressed(outputName, blockSize, (samplesPerTrace() + blockSize - 1) / blockSize);
	}

	/** As outputCompressedVersion, with only the first samples of each trace, in one block. */
	public void outputWindowedCompression(String outputName, int samples) throws Exception
	{
		outputCompressed(outputName, samples, 1);
	}

	/** Per trace its largest absolute sample, then per block a scale (127 over the block's largest absolute sample)
	 * and each sample times the scale in a byte. */
	protected void outputCompressed(String outputName, int blockSize, int blockCount) throws Exception
	{
		try (RandomAccessFile out = new RandomAccessFile(new File(outputName), "rw"))
		{
			out.setLength(0);
			ByteBuffer header = ByteBuffer.allocate(CompressedSeismicFile.headerBytes);
			header.putInt(0, CompressedSeismicFile.magicNumber).putInt(4, 1).putFloat(8, sampleInterval()).putInt(12, blockSize).putInt(16, blockCount);
			out.write(header.array());
			Ensemble ensemble = new Ensemble();
			for (int t = 0; t < traceCount; t++)
			{
				populateEnsemble(ensemble, t, 1, true, false);
				float[] samples = new float[Math.max(ensemble.trace(0).data().length(), blockSize * blockCount)];
				ensemble.trace(0).data().copyToArray(samples);
				ByteBuffer record = ByteBuffer.allocate(4 + (4 + blockSize) * blockCount);
				record.putFloat(ensemble.trace(0).data().absoluteMax());
				for (int block = 0; block < blockCount; block++)
				{
					float max = 0;
					for (int s = block * blockSize; s < (block + 1) * blockSize; s++)
					{
						max = Math.max(max, Math.abs(samples[s]));
					}
					float scale = max > 0 ? 127 / max : 1;
					record.putFloat(scale);
					for (int s = block * blockSize; s < (block + 1) * blockSize; s++)
					{
						record.put((byte) Math.round(samples[s] * scale));
					}
				}
				out.write(record.array());
			}
		}
	}

	/** IEEE float to IBM System/360 single precision (read back by Tools_ByteArray.extractFloatUsingIBM). */
	public static int floatToIbm(float value)
	{
		if (value == 0f)
		{
			return 0;
		}
		int sign = value < 0 ? 0x80000000 : 0;
		double magnitude = Math.abs(value);
		int exponent = 64;
		while (magnitude >= 1.0)
		{
			magnitude /= 16.0;
			exponent++;
		}
		while (magnitude < 1.0 / 16.0)
		{
			magnitude *= 16.0;
			exponent--;
		}
		int fraction = (int) Math.round(magnitude * 0x1000000);
		if (fraction == 0x1000000)
		{
			fraction >>= 4;
			exponent++;
		}
		return sign | (exponent << 24) | fraction;
	}

	public String fileName()
	{
		return fileName;
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public int traceCount()
	{
		return traceCount;
	}

	public int samplesPerTrace()
	{
		return binaryHeader.samplesPerTrace;
	}

	/** Sample interval in milliseconds. */
	public float sampleInterval()
	{
		return binaryHeader.sampleInterval / 1000f;
	}

	public int bytesPerTrace()
	{
		return binaryHeader.traceLengthBytes;
	}

	public long fileByteCount()
	{
		return fileByteCount;
	}

	public Segy_FileHeader binaryHeader()
	{
		return binaryHeader;
	}

	public byte[] ebcdicBytes()
	{
		return ebcdicBytes;
	}

	public byte[] headerBytes()
	{
		return headerBytes;
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}
}
