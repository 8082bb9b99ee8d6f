package com.SoldeBex.Map;

// A mutable int key for hash maps
public class HashKey_Integer
{
	public int a;

	public HashKey_Integer(int a)
	{
		this.a = a;
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof HashKey_Integer) && ((HashKey_Integer) o).a == a;
	}

	@Override
	public int hashCode()
	{
		return a;
	}
}
