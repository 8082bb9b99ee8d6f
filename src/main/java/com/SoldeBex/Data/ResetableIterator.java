package com.SoldeBex.Data;

// An iterator that can start over
public interface ResetableIterator<T>
{
	boolean hasNext() throws Exception;

	T next() throws Exception;

	void reset() throws Exception;
}
