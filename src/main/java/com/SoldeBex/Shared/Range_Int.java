/*
 * Integer counterpart of the double range. It tracks a closed interval that is empty until the
 * first expandRange call and grows to cover every value fed in. Accessors throw while the range is
 * empty, and insideRange returns false. Array and single-value updates consult
 * GenericObjectListener.getFlags() and branch on whether the result is null.
 */
package com.SoldeBex.Shared;

public class Range_Int {
	protected boolean valid = false;
	protected int min = 0;
	protected int max = 0;

	private static final String[] labels;
	static {
		String[] decoded = new String[2];
		decodeLabels( "", 15, 16, decoded, 0 );
		labels = decoded;
	}

	// Unpacks length-prefixed, XOR-masked strings into out starting at index n; returns the next free index.
	private static int decodeLabels( String packed, int length, int key, String[] out, int n ) {
		int[] mask = { 63, 77, 96, 102, 77, 40, 64 };
		int pos = 0;
		while ( true ) {
			char[] chars = packed.substring(pos, Math.min(pos+length, packed.length())).toCharArray();
			for ( int i = 0; i < chars.length; i++ ) chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
			out[n++] = new String(chars).intern();
			pos += length;
			if ( pos >= packed.length() ) return n;
			length = packed.charAt(pos++);
		}
	}

	/**
	 * Inclusive on both ends, for example 3 lies inside 3..7.
	 */
	public boolean insideRange( int d ) {if ( !valid ) return false;
		return ( ( d >= min && d<= max ) );
	}

	public void clearRange() {  valid = false; }

	public boolean rangeValid()  {  return valid; }

	public int range() throws Exception { try {
		if ( !valid ) throw new Exception ( labels[1] );
	} catch ( Exception E ) { throw wrapException(E); }
		// Subtraction wraps when the span exceeds Integer.MAX_VALUE: min -2,000,000,000 with max
		// 2,000,000,000 gives a negative result.
		return max - min;
	}

	public int rangeMin() throws Exception { try {
		if ( !valid ) throw new Exception ( labels[1] );
	} catch ( Exception E ) { throw wrapException(E); }
		return min;
	}

	public int rangeMax() throws Exception { try {
		if ( !valid ) throw new Exception ( labels[0] );
	} catch ( Exception E ) { throw wrapException(E); }
		return max;
	}

	public void expandRange( Range_Int r ) {try {
		if ( r == null ) return;
		if ( !r.rangeValid() ) return;
		// Max then min pass through expandRange(int), whose first call seeds an empty target.
		expandRange ( r.rangeMax() );
		expandRange ( r.rangeMin() );
	} catch ( Exception E ) { E.printStackTrace(); }
	}

	public void expandRange( int[] d ) { int[] s = GenericObjectListener.getFlags(); try {
		if ( d == null ) return;
		if ( d.length <  1 ) return;
		// The first element seeds an empty range so the default zeros never leak into the bounds.
		expandRange ( d[0] );
		for ( int i = 0; i < d.length; i++ ) { try {
			min = Math.min(min, d[i]);
			max = Math.max(max, d[i]);
			if ( s == null ) return;
		} catch ( Exception E ) { throw wrapException(E); }
		}
	} catch ( Exception E ) { ExceptionMonitor.add(E); }
	}

	/**
	 * Only a valid range with non-null flags widens. Otherwise the range resets to exactly d and
	 * becomes valid.
	 */
	public void expandRange( int d ) { int[] s = GenericObjectListener.getFlags(); if ( valid ) {
		min = Math.min(min,d);
		max = Math.max(max,d);
		if ( s != null ) return;
	}
		min = d;
		max = d;
		valid = true;
	}

	private static Exception wrapException( Exception e ) { return e; }
}
