package com.SoldeBex.Map;

// A mutable int key for hash maps
public class HashKey_Integer
{
	public int value;

	public HashKey_Integer(int value)
	{
		this.value = value;
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof HashKey_Integer) && ((HashKey_Integer) o).value == value;
	}

	@Override
	public int hashCode()
	{
		return value;
	}
}
