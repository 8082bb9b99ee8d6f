/*
 * Stores values under keys of one or more ints and matches keys by their contents rather than by
 * array identity. put, get and containsKey each wrap their int arguments in a Key before using the
 * map, so two calls with the same ints reach the same value.
 */
package com.SoldeBex.Map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

// Maps a key of one to three ints to a value
public class HashMap_Integers<T>
{
	protected LinkedHashMap<Key, T> map = new LinkedHashMap<Key, T>();

	/**
	 * Keys of different lengths never match, so (1, 2) and (1, 2, 0) are separate keys.
	 */
	protected static final class Key
	{
		final int[] k;

		Key(int[] k)
		{
			this.k = k;
		}

		@Override
		public boolean equals(Object o)
		{
			return Arrays.equals(k, ((Key) o).k);
		}

		@Override
		public int hashCode()
		{
			return Arrays.hashCode(k);
		}
	}

	protected static Key key(int... keys)
	{
		return new Key(keys);
	}

	public void put(T value, int... keys)
	{
		map.put(key(keys), value);
	}

	public T get(int... keys)
	{
		return map.get(key(keys));
	}

	public boolean containsKey(int... keys)
	{
		return map.containsKey(key(keys));
	}

	public int size()
	{
		return map.size();
	}

	public void clear()
	{
		map.clear();
	}

	/**
	 * Values come back in the order their keys were first put, because LinkedHashMap keeps
	 * insertion order.
	 */
	public ArrayList<T> getValues()
	{
		return new ArrayList<T>(map.values());
	}
}
