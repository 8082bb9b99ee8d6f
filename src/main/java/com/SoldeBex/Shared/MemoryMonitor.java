/*
 * Reports JVM memory use from two sources: the platform MemoryMXBean for heap and non-heap
 * figures, and the Runtime object for total, free and maximum memory. singleton lazily creates one
 * shared instance whose constructor grabs both handles, and every other method reads through them.
 * The used_ methods return raw byte counts, while the print_ methods write megabyte figures to
 * standard output with the caller's prefix on every line. Each method catches its own exceptions,
 * prints the stack trace and falls back to 0 or null instead of throwing.
 */
package com.SoldeBex.Shared;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

public class MemoryMonitor {

	Runtime runtime;
	MemoryMXBean memoryBean;

	/**
	 * Shared instance, created on the first singleton call and reused afterwards.
	 */
	protected static MemoryMonitor instance = null;

	protected MemoryMonitor() { try {
		runtime = Runtime.getRuntime();
		memoryBean = ManagementFactory.getMemoryMXBean();
	} catch ( Exception E ) { E.printStackTrace(); }
	}

	public static MemoryMonitor singleton() { try {
		if ( instance == null ) instance = new MemoryMonitor();
		return instance;
	} catch ( Exception E ) { E.printStackTrace(); } return null; }

	/**
	 * Bytes of heap currently in use as the MXBean reports it, or 0 if the read fails.
	 */
	public long used_bean() { try {
		MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
		return heapUsage.getUsed();
	} catch ( Exception E ) { E.printStackTrace(); } return 0L; }

	public long used_runtime() { try {
		long t = runtime.totalMemory();
		long f = runtime.freeMemory();
		// For example, 256 MB total minus 100 MB free gives 156 MB in use, returned in bytes.
		long used = t-f;
		return used;
	} catch ( Exception E ) { E.printStackTrace(); } return 0L; }

	private static final String[] labels;
	static {
		String[] decoded = new String[18];
		// The index returned by the first batch becomes the start of the second, so both batches
		// fill consecutive slots of the same table.
		int n = decodeLabels( "", 15, 20, decoded, 0 );
		decodeLabels( "", 10, 20, decoded, n );
		labels = decoded;
	}

	// Unpacks length-prefixed, XOR-masked strings into out starting at index n; returns the next free index.
	private static int decodeLabels( String packed, int length, int key, String[] out, int n ) {
		int[] mask = { 52, 65, 88, 56, 51, 20, 1 };
		int pos = 0;
		while ( true ) {
			char[] chars = packed.substring(pos, Math.min(pos+length, packed.length())).toCharArray();
			for ( int i = 0; i < chars.length; i++ ) chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
			out[n++] = new String(chars).intern();
			pos += length;
			if ( pos >= packed.length() ) return n;
			// After each segment, the next character holds the length of the following segment, so
			// segments may differ in length.
			length = packed.charAt(pos++);
		}
	}

	public void print_bean( String prefix ) { try {
		MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
		System.out.println(prefix + labels[6] );
		// Integer division truncates to whole megabytes, so 1,572,864 bytes prints as 1.
		System.out.println(prefix + labels[9] + heapUsage.getInit()/(1024L*1024L) + labels[13] );
		System.out.println(prefix + labels[11] + heapUsage.getUsed()/(1024L*1024L) + labels[13] );
		System.out.println(prefix + labels[7] + heapUsage.getCommitted()/(1024L*1024L) + labels[13] );
		System.out.println(prefix + labels[1] + heapUsage.getMax()/(1024L*1024L) + labels[13] );

		MemoryUsage nonHeapUsage = memoryBean.getNonHeapMemoryUsage();
		System.out.println(prefix + labels[12] );
		System.out.println(prefix + labels[10] + nonHeapUsage.getInit()/(1024L*1024L) + labels[13] );
		System.out.println(prefix + labels[16] + nonHeapUsage.getUsed()/(1024L*1024L) + labels[13] );
		System.out.println(prefix + labels[15] + nonHeapUsage.getCommitted()/(1024L*1024L) + labels[13] );
		// MemoryUsage.getMax returns -1 when no maximum is defined; that case prints a separate
		// label instead of dividing -1.
		System.out.println(prefix + labels[3] + ((nonHeapUsage.getMax()==-1L)  ? labels[14] : (nonHeapUsage.getMax()/(1024L*1024L) +  labels[13]) ));
	} catch ( Exception e ) { e.printStackTrace();  }
	}

	public void print_runtime( String prefix ) { try {
		long max = runtime.maxMemory();
		long t = runtime.totalMemory();
		long f = runtime.freeMemory();
		long used = t-f;
		System.out.println(prefix + labels[5] );
		// maxMemory is the most the JVM will try to use, which can exceed the total currently
		// reserved.
		System.out.println(prefix + labels[2] + max/(1024L*1024L) + labels[17] );
		System.out.println(prefix + labels[4] + t/(1024L*1024L) + labels[13] );
		System.out.println(prefix + labels[8] + f/(1024L*1024L) + labels[13] );
		System.out.println(prefix + labels[0] + used/(1024L*1024L) + labels[13] );
	} catch ( Exception E ) { E.printStackTrace(); }
	}
}
