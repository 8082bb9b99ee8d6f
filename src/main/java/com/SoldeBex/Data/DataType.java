package com.SoldeBex.Data;

// The value types a table column or header entry can hold
public enum DataType
{
	Int, Double, Text, Float, Short, Bool, Long, FloatIBM;

	public final String Description = name();

	// Returns the type with the given description, or null
	public static DataType typeFromDescription(String description)
	{
		for (DataType t : values())
		{
			if (t.Description.equals(description))
			{
				return t;
			}
		}
		return null;
	}
}
