package com.SoldeBex.Map;

import java.util.HashMap;

// Maps an int key to an int value (e.g. an ID to its table row)
public class HashMap_Integer
{
	protected HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	public void put(int key, int value)
	{
		map.put(key, value);
	}

	public boolean containsKey(int key)
	{
		return map.containsKey(key);
	}

	// Returns the value of the key, -1 when the key is absent
	public int get(int key)
	{
		Integer value = map.get(key);
		return (value == null) ? -1 : value;
	}
}
