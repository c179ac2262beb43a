// Stand-in for the LiveSR super-resolution native library's Java wrapper (initialisation always succeeds).
package com.gataca;

public class LiveSRJavaWrapper {
	/** 0 means the library is ready. */
	public static int init() {
		return 0;
	}
}
