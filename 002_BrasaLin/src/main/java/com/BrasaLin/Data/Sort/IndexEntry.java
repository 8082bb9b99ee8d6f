package com.BrasaLin.Data.Sort;

import java.io.RandomAccessFile;

// One gather of a sorted trace file: its keys, first trace and trace count.
public class IndexEntry
{
	public int primaryKey, secondaryKey, firstTrace, traceCount;

	public IndexEntry(int primaryKey, int secondaryKey)
	{
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
	}

	public void write(RandomAccessFile file) throws Exception
	{
		file.writeInt(primaryKey);
		file.writeInt(secondaryKey);
		file.writeInt(firstTrace);
		file.writeInt(traceCount);
	}
}
