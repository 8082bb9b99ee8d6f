package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The 400-byte binary file header of a SEG-Y file (the part of it this program uses). */
public class Segy_FileHeader
{
	public static final int textBytes = 3200;
	public static final int binaryBytes = 400;
	public static final int traceHeaderBytes = 240;

	/** Sample format codes. */
	public static final int formatIbmFloat = 1, formatInt32 = 2, formatInt16 = 3, formatIeeeFloat = 5, formatInt8 = 8;

	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	/** Sample interval in microseconds. */
	public int sampleInterval;
	public int samplesPerTrace;
	public int formatCode = formatIbmFloat;
	/** 1 metres, 2 feet. */
	public int measurementSystem = 1;
	/** Bytes of one trace: its header and samples. */
	public int traceLengthBytes;

	/** Reads the binary header; the byte order is the one in which the format code makes sense. */
	public void read(byte[] header)
	{
		ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
		int format = buffer.getShort(24);
		byteOrder = (format >= 1 && format <= 16) ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		buffer.order(byteOrder);
		sampleInterval = buffer.getShort(16) & 0xffff;
		samplesPerTrace = buffer.getShort(20) & 0xffff;
		formatCode = buffer.getShort(24);
		measurementSystem = buffer.getShort(54);
		traceLengthBytes = traceHeaderBytes + samplesPerTrace * bytesPerSample();
	}

	public void write(byte[] header)
	{
		ByteBuffer buffer = ByteBuffer.wrap(header).order(byteOrder);
		buffer.putShort(16, (short) sampleInterval);
		buffer.putShort(20, (short) samplesPerTrace);
		buffer.putShort(24, (short) formatCode);
		buffer.putShort(54, (short) measurementSystem);
	}

	public int bytesPerSample()
	{
		switch (formatCode)
		{
			case formatInt16: return 2;
			case formatInt8: return 1;
			default: return 4;
		}
	}
}
